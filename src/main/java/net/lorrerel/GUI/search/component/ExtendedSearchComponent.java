package net.lorrerel.GUI.search.component;

import javax.swing.JComponent;

/**
 * Indicates that the search components provides an additional UI for the user
 * interface.
 * 
 */
public interface ExtendedSearchComponent extends SearchComponent {
 
    /**
     * Returns the extended search component.
     * 
     * @return a JComponent.
     */
    JComponent getExtendedSearchComponent();
}
