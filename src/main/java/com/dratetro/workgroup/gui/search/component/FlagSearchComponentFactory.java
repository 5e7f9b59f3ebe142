/*
 * Builds search components for a flag property: each call creates a new chooser whose entries map
 * the two labels to 1 (set) and 0 (not set), optionally after an ignore entry. The operator is
 * fixed to IS and its selector hidden, so the user picks only the flag state. Subclasses can
 * supply a different chooser component through createSearchConditionChooserComponent.
 */
package com.dratetro.workgroup.gui.search.component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.search.component.ArgumentListElement;
import net.lorrerel.GUI.search.component.ArgumentListModel;
import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.component.SearchConditionChooserComponent;
import net.lorrerel.GUI.search.factory.SearchComponentFactory;
import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.PropertySearchType;
import net.lorrerel.GUI.search.model.argument.IgnoreArgument;

/**
 * Creates SearchConditionChooserComponent for flag field.
 */
public class FlagSearchComponentFactory implements SearchComponentFactory {
    private final String property;
    private final String flagIsSetName;
    private final String flagIsNotSetName;
    private final boolean showIgnoreElement;

    /**
     * Creates a new instance of FlagSearchComponentFactory
     *
     * @param property
     * @param flagIsSetName
     * @param flagIsNotSetName
     * @param showIgnoreElement
     */
    public FlagSearchComponentFactory(final String property, final String flagIsSetName,
                                      final String flagIsNotSetName, final boolean showIgnoreElement) {
        // The property and both labels are required and checked when the factory is built;
        // showIgnoreElement is a primitive and needs no check.
        if (property == null) {
            throw new NullPointerException("property");
        }
        if (flagIsSetName == null) {
            throw new NullPointerException("flagIsSetName");
        }
        if (flagIsNotSetName == null) {
            throw new NullPointerException("flagIsNotSetName");
        }
        this.property = property;
        this.flagIsSetName = flagIsSetName;
        this.flagIsNotSetName = flagIsNotSetName;
        this.showIgnoreElement = showIgnoreElement;
    }


    public final SearchComponent createComponent(final String identifier, final String displayName) {
        // A new list and model are made on each call, so components from one factory never share a
        // model.
        List elements = new ArrayList(3);
        ArgumentListElement isSet = new ArgumentListElement(flagIsSetName, new Integer(1));
        ArgumentListElement isNotSet = new ArgumentListElement(flagIsNotSetName, new Integer(0));

        // Entries come in this order: ignore (when shown), then set with 1, then not set with 0.
        // The capacity of 3 covers the largest case.
        if (showIgnoreElement) {
            elements.add(new ArgumentListElement(GuiLocalization.getInstance().getString(
                    "com.dratetro.workgroup.gui.search.SimpleSearch.InUse.Ignore"), IgnoreArgument.getInstance()));
        }

        elements.add(isSet);
        elements.add(isNotSet);

        ArgumentListModel model = new ArgumentListModel(elements);
        model.setSearchType(PropertySearchType.FLAG);
        SearchConditionChooserComponent component = createSearchConditionChooserComponent(property,
                                                                                          model,
                                                                                          identifier);
        component.setDefaultArgument(IgnoreArgument.getInstance());

        // With the operator box hidden and IS as the only supported operator, every condition
        // built uses IS with the chosen value.
        component.setShowOperatorBox(false);
        component.setDisplayName(displayName);
        component.setSupportedOperators(Arrays.asList(new Object[]{ConditionOperator.IS}));

        return component;
    }

    /**
     * Called once for each createComponent call; an override must return a component for the given
     * property, model and identifier, which createComponent then configures.
     */
    protected SearchConditionChooserComponent createSearchConditionChooserComponent(final String property, final
                                                                                    ArgumentListModel model,
                                                                                    final String identifier) {
        return new SearchConditionChooserComponent(property, model, identifier);
    }
}
