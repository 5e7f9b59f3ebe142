/*
 * Holds a named layout: a key, a display name, the property items and attribute infos added to it,
 * and an optional default column order.
 */
package com.dratetro.workgroup.gui.properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.model.PropertyItem;
import net.lorrerel.GUI.model.attributes.AttributeInfo;

public class PropertyLayout
{
    private String key;
    private String displayName;
    private List<PropertyItem<?>> propertyItems = new ArrayList<PropertyItem<?>>();
    private List<AttributeInfo<?>> attributeInfos = new ArrayList<AttributeInfo<?>>();
    private List<String> defaultOrderedColumns;
    
    public PropertyLayout(String key, String displayName)
    {
        this.displayName = displayName;
        this.key = key;
    }
    
    public String getDisplayName()
    {
        return displayName;
    }
    
    public String getKey()
    {
        return key;
    }
    
    public void addPropertyItem(PropertyItem<?> item)
    {
        propertyItems.add(item);
    }
    
    public List<PropertyItem<?>> getPropertyItems()
    {
        // Returns the live list, so callers can change it, unlike getAttributeInfos, which returns
        // a read-only view.
        return propertyItems;
    }

    public void addAttributeInfo(AttributeInfo<?> attributeInfo)
    {
        attributeInfos.add(attributeInfo);
    }
    
    public List<AttributeInfo<?>> getAttributeInfos()
    {
        return Collections.unmodifiableList(attributeInfos);
    }
    
    public List<String> getDefaultOrderedColumns()
    {
        // Stays null until the setter is called, so an empty list is returned until then.
        return defaultOrderedColumns != null ? defaultOrderedColumns : Collections.<String>emptyList();
    }
    
    public void setDefaultOrderedColumns(List<String> defaultOrderedColumns)
    {
        // Copies the argument, so later changes to the caller's list have no effect here; a null
        // argument throws.
        this.defaultOrderedColumns = new ArrayList<String>(defaultOrderedColumns);
    }
}
