package net.lorrerel.GUI.search.factory;

import net.lorrerel.GUI.search.component.SearchComponent;

/**
 * Creates search components on demand; each call should return a new instance.
 */
public interface SearchComponentFactory {
	/**
	 * Creates a search component with the specified identifier.
	 *
	 * @param identifier the identifier of the search component that shall be created
	 * @param displayName the name to show for the search component
	 * @return a SearchComponent instance with the specified identifier.
	 */
	SearchComponent createComponent(String identifier, String displayName);
}
