/*
 * Describes one property item: its display name, enabled and editable state, text formatter,
 * cumulator and attribute info, typed by T.
 */
package net.lorrerel.GUI.model;

import javax.swing.JFormattedTextField;

import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.cumulator.Cumulator;

public interface PropertyItem<T>
{

    boolean isEnabled();
    
    boolean isEditable();

    String getDisplayName();

    JFormattedTextField.AbstractFormatter getPropertyFormatter();

    Cumulator<T> getCumulator();

    AttributeInfo<T> getAttributeInfo();

}
