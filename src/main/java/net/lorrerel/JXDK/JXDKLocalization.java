/*
 * Lazily created singleton that wraps the Localization loaded from the "net/lorrerel/JXDK/jxdk"
 * resource. The holder class is only initialized on the first getInstance call, which the JVM
 * performs once. The lookup methods delegate to the wrapped instance.
 */
package net.lorrerel.JXDK;

import java.text.MessageFormat;
import java.util.Locale;

import net.lorrerel.common.l10n.Localization;
import net.lorrerel.common.l10n.Localizations;

public class JXDKLocalization implements Localization {
	
	private final Localization localization;
	
	private JXDKLocalization(Localization localization) {
		this.localization = localization;
	}
	
	private static class LocalizationHolder {
		private static final JXDKLocalization instance = new JXDKLocalization(Localizations.fromResource("net/lorrerel/JXDK/jxdk"));
	}
	
	public static JXDKLocalization getInstance() {
		return LocalizationHolder.instance;
	}

	public String getString(String key) {
		return localization.getString(key);
	}

	public String getString(Locale locale, String key) {
		return localization.getString(locale, key);
	}

	public String formatMessage(String key, Object... arguments) {
		return localization.formatMessage(key, arguments);
	}

	/**
	 * The text of the key for the given locale, formatted by MessageFormat with the arguments.
	 */
	public String formatMessage(Locale locale, String key, Object... arguments) {
		// Formats here with the given locale rather than delegating: pattern "{0} files" with
		// argument 3 yields "3 files".
		return new MessageFormat(getString(locale, key), locale).format(arguments);
	}
}
