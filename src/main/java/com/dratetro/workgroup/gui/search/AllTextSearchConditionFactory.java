/*
 * Builds AllTextSearchConditionComponent instances that share one property list, one group
 * operator and the ignore-empty setting, and applies the inherited factory settings to each. The
 * constructors chain down to the one that checks for null, so a single property name becomes a
 * one-element list combined with AND.
 */
package com.dratetro.workgroup.gui.search;

import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.search.DefaultPropertyListProxy;
import net.lorrerel.GUI.search.PropertyListProxy;
import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.factory.AbstractSearchComponentFactory;
import net.lorrerel.GUI.search.model.GroupOperator;

public class AllTextSearchConditionFactory extends AbstractSearchComponentFactory
{
    private PropertyListProxy properties;
    private GroupOperator groupOperator;
    /**
     * Copied into each component created after it is set; components made earlier keep the value
     * they got.
     */
    private boolean ignore = false;
    
    public AllTextSearchConditionFactory(String propertyName)
    {
        this(Collections.singletonList(propertyName), GroupOperator.AND);
    }

    public AllTextSearchConditionFactory(List properties, GroupOperator groupOperator)
    {
        this(new DefaultPropertyListProxy(properties), groupOperator);
    }

    /**
     * Both arguments must be non-null; the checks run before any field is assigned.
     */
    public AllTextSearchConditionFactory(PropertyListProxy properties, GroupOperator groupOperator)
    {
        if (properties == null)
        {
            throw new NullPointerException("properties");
        }
        if (groupOperator == null)
        {
            throw new NullPointerException("groupOperator");
        }

        this.properties = properties;
        this.groupOperator = groupOperator;
    }
    
    /**
     *  Ignores if the value of this factory is an empty <code>String</code> while creating the <code>SearchModelElement</code>
     */
    public void setIgnoreIfValueEmptyString(boolean ignore)
    {
        this.ignore = ignore;
    }
    
    /**
     * @see #setIgnoreIfValueEmptyString(boolean)
     */
    public boolean getIgnoreIfValueEmptyString()
    {
        return ignore;
    }

    public SearchComponent createComponent(String key, String label)
    {
        // The key becomes the component identifier, which the component also uses to name its
        // search group.
        AllTextSearchConditionComponent c = new AllTextSearchConditionComponent(groupOperator, properties, key);
        c.setShowOperatorBox(getShowOperatorBox());
        c.setIgnoreIfValueEmptyString(ignore);
        c.setDisplayName(label);
        // Supported operators and the default argument are applied only when the factory has them,
        // so otherwise the component keeps its own defaults.
        if (getSupportedOperators() != null)
        {
            c.setSupportedOperators(getSupportedOperators());
        }
        if (getDefaultArgument() != null)
        {
            c.setDefaultArgument(getDefaultArgument());
        }
        return c;
    }
}
