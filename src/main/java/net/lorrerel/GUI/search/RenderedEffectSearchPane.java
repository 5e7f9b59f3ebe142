/*
 * Subclass of ExtendedSearchPane that adds nothing; it only passes the identifier and
 * configuration to the parent constructor.
 */
package net.lorrerel.GUI.search;

import org.jetbrains.annotations.NonNls;

public class RenderedEffectSearchPane extends ExtendedSearchPane {

    public RenderedEffectSearchPane(@NonNls final String identifier, SearchPaneConfiguration searchPaneConfiguration) {
        super(identifier, searchPaneConfiguration);
    }
}
