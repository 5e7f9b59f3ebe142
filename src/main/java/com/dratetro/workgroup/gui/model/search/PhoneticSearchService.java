/*
 * Reports the language ids a phonetic search service offers and which one is its default.
 */
package com.dratetro.workgroup.gui.model.search;

import java.util.Collection;

public interface PhoneticSearchService
{
	Collection<String> getLanguages();
	String getDefaultLanguage();
}
