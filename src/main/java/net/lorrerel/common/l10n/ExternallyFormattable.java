package net.lorrerel.common.l10n;

/**
 * Something whose message is given as a localization key and parameters, so a receiver can format
 * it again, e.g. for another locale.
 */
public interface ExternallyFormattable {
    /** The localization the key is looked up in, or null when there is only a plain message. */
    Localization getLocalization();

    /** The key of the message, or null when there is only a plain message. */
    String getMessageKey();

    /** The parameters of the message. */
    Object[] getMessageParams();
}
