/*
 * Expands one text search condition into a group holding the inherited condition plus, for
 * contains and does-not-contain, two anonymous conditions on annotations and restrictions with the
 * same operator and argument. fromSearchModelElement reverses this by looking up the element that
 * carries this component's identifier inside such a group before passing it to the inherited
 * restore.
 */
package com.dratetro.workgroup.gui.search;

import java.util.List;

import net.lorrerel.GUI.search.PropertyListProxy;
import net.lorrerel.GUI.search.component.SearchConditionComponent;
import net.lorrerel.GUI.search.model.AnonymousPropertySearchCondition;
import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.search.model.SearchModelGroup;

import org.jetbrains.annotations.NonNls;

public class AllTextSearchConditionComponent extends SearchConditionComponent
{
    public AllTextSearchConditionComponent(GroupOperator operator, List properties, @NonNls String componentId)
    {
        super(operator, properties, componentId);
    }

    public AllTextSearchConditionComponent(GroupOperator operator, PropertyListProxy properties,
                                           @NonNls String componentId)
    {
        super(operator, properties, componentId);
    }

    public AllTextSearchConditionComponent(@NonNls String label, @NonNls String componentId)
    {
        super(label, componentId);
    }

    @Override
    public void fromSearchModelElement(SearchModelElement el) throws SearchModelException
    {
        // A group is what toSearchModelElement produces, so the nested element with this
        // component's identifier is searched for recursively and restored; any other element is
        // passed on unchanged.
        if (el instanceof SearchModelGroup)
        {
            SearchModelGroup group = (SearchModelGroup)el;
            SearchModelElement sub = group.findSearchModelElement(getIdentifier(), true);
            super.fromSearchModelElement(sub);
        }
        else
        {
            super.fromSearchModelElement(el);
        }
    }

    @Override
    public SearchModelElement toSearchModelElement()
    {
        GroupOperator groupOperator = getGroupOperator(); // This only makes a difference if we
                                                          // have more
                                                          // than one argument

        // negation
        if (getSelectedOperator().isNegative())
        {
            if (getGroupOperator() == GroupOperator.AND)
            {
                groupOperator = GroupOperator.OR;
            }
            else
            {
                groupOperator = GroupOperator.AND;
            }
        }

        SearchModelGroup group = new SearchModelGroup(getIdentifier(), groupOperator);
        group.add(super.toSearchModelElement());

        // Only the two contains operators get the extra conditions; other operators produce a
        // group that holds just the inherited element.
        if (getSelectedOperator() == ConditionOperator.CONTAINS
            || getSelectedOperator() == ConditionOperator.CONTAINS_NOT)
        {
            // Search in annotations
            group.add(new AnonymousPropertySearchCondition("annontations", 0, getSelectedOperator(), getArgument()));

            // Search in restrictions
            group.add(new AnonymousPropertySearchCondition("restrictions", 1, getSelectedOperator(), getArgument()));
        }

        return group;
    }
}
