package net.lorrerel.JXDK;

import net.lorrerel.common.l10n.Localization;
import net.lorrerel.common.l10n.Localizations;

public class JXDKLocalization {
	
	private JXDKLocalization() {}
	
	/**
	 * The holder class defers loading the resource until getInstance() is first called, and class
	 * initialization makes that load thread-safe.
	 */
	private static class LocalizationHolder {
		private static final Localization instance = Localizations.fromResource("net/lorrerel/JXDK/jxdk");
	}
	
	public static Localization getInstance() {
		return LocalizationHolder.instance;
	}
}
