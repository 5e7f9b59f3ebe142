package net.lorrerel.common.l10n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * An exception whose message is a localization key with parameters: getMessage gives the text of
 * the base bundle, getLocalizedMessage the text for the default locale.
 */
public class LocalizedException extends Exception implements ExternallyFormattable {
    /** The locale of the base bundles. */
    public static final Locale BASE_LOCALE = Locale.ROOT;

    private final Localization localization;
    private final String messageKey;
    private final Object[] messageParams;

    public LocalizedException() {
        this(null, null, null);
    }

    public LocalizedException(Localization localization, String key, Object[] messageParams) {
        // no cause is set here, so subclasses can still call initCause
        this.localization = localization;
        this.messageKey = key;
        // The array is copied so changes to the caller's array after construction do not alter the
        // message; the parameters themselves are shared.
        this.messageParams = messageParams == null ? null : messageParams.clone();
    }

    public LocalizedException(String message) {
        this(message, null);
    }

    public LocalizedException(String message, Throwable cause) {
        super(message, cause);
        this.localization = null;
        this.messageKey = null;
        this.messageParams = null;
    }

    public Localization getLocalization() {
        return localization;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public Object[] getMessageParams() {
        return getMessageParams(Locale.getDefault());
    }

    /** The parameters of the message as they are formatted for the locale. */
    public Object[] getMessageParams(Locale locale) {
        // getMessage passes its own locale here, so an override can give locale-specific
        // parameters; this one ignores the locale and returns a copy.
        return messageParams == null ? null : messageParams.clone();
    }

    public String getMessage() {
        // The root locale gives the base bundle's text, independent of the user's locale.
        return getMessage(BASE_LOCALE);
    }

    public String getLocalizedMessage() {
        return getMessage(Locale.getDefault());
    }

    private String getMessage(Locale locale) {
        if (messageKey == null || localization == null) {
            return super.getMessage();
        }
        String pattern;
        try {
            pattern = localization.getString(locale, messageKey);
        } catch (MissingResourceException e) {
            // without its text the key itself tells what went wrong
            pattern = messageKey;
        }
        Object[] params = getMessageParams(locale);
        // Without parameters the pattern is returned as is, not through MessageFormat, so quotes
        // and placeholders stay as written.
        return params == null ? pattern : new MessageFormat(pattern, locale).format(params);
    }
}
