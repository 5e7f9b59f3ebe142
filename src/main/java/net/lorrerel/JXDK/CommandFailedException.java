package net.lorrerel.JXDK;

import java.util.Locale;

import net.lorrerel.common.l10n.Localization;
import net.lorrerel.common.l10n.LocalizedException;

import org.jetbrains.annotations.NonNls;

/**
 * Thrown when a JXDK command is not successful.
 */
public class CommandFailedException extends LocalizedException {

	/**
	 * Set once by initHint; stays null when no hint was given.
	 */
	private String hint;

	private boolean initHintCalled = false;

	public CommandFailedException() {
	}

	public CommandFailedException(Localization localization, String key, Object... messageParams) {
		super(localization, key, messageParams);
	}

	public CommandFailedException(@NonNls String message) {
		super(message);
	}

	public CommandFailedException(@NonNls String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The cause is both the message parameter and the chained cause.
	 */
	public CommandFailedException(Throwable cause) {
		this(JXDKLocalization.getInstance(), "net.lorrerel.JXDK.CommandFailedException.causePattern", new Object[]{cause});
		initCause(cause);
	}

	/**
	 * Creates a CommandFailedException that needs to be internationalized
	 * @param localization the localization in which the key is looked up
	 * @param key the key for the message
	 * @param objects the parameters for the key.
	 */
	public static CommandFailedException format(Localization localization, @NonNls String key, Object... objects) {
		return new CommandFailedException(localization, key, objects);
	}

	/**
	 * Throwable parameters are replaced by their messages, so they print as text rather than
	 * through toString.
	 */
	@Override public Object[] getMessageParams(Locale locale) {
		Object[] args = super.getMessageParams(locale);
		if (args != null) {
			Object[] retVal = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				if (args[i] instanceof Throwable) {
					retVal[i] = getExceptionMessage((Throwable)args[i], locale);
				} else {
					retVal[i] = args[i];
				}
			}
			return retVal;
		}
		return null;
	}

	/**
	 * The base locale gets the raw message; other locales go through JXDKUtilities.
	 */
	private static String getExceptionMessage(Throwable t, Locale locale) {
		if (locale.equals(BASE_LOCALE))
			return t.getMessage();
		else return JXDKUtilities.getExceptionMessage(t);
	}

	/**
	 * A hint may be helpful to avoid this particular error in the future.
	 * This method may only be called once per exception.
	 *
	 * @return reference to <code>this</code> object, for convenience.
	 */
	public CommandFailedException initHint(String hint) {
		// A second call throws IllegalStateException instead of silently replacing the first hint.
		if(initHintCalled) {
			throw new IllegalStateException(JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.CommandFailedException.initHint.errorMessage.hint"));
		}
		this.hint = hint;
		this.initHintCalled = true;
		return this;
	}

	/**
	 * @return a hint how to avoid this particular exception in the future.
	 */
	public String getHint() {
		return hint;
	}
}
