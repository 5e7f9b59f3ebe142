/*
 * Loads the shared Localization from a resource path lazily, when getInstance first touches the
 * nested holder class.
 */
package net.lorrerel.common;

import net.lorrerel.common.l10n.Localization;
import net.lorrerel.common.l10n.Localizations;

public class CommonsLocalization {
	private CommonsLocalization() {
	}

	private static class LocalizationHolder {
		private static final Localization instance = Localizations.fromResource("net/lorrerel/core");
	}

	public static Localization getInstance() {
		return LocalizationHolder.instance;
	}

}
