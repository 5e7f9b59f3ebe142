package com.dratetro.workgroup.gui.properties;

import static org.junit.Assert.assertEquals;

import javax.swing.JLabel;

import net.lorrerel.GUI.model.DefaultPropertyItem;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;

import org.junit.Test;

/**
 * The property panel lays out each property of its model as a label and its value.
 */
public class PropertyPanelTest {

    private static PropertyPanelModel.PropertyResult result(String name) {
        return PropertyPanelModel.createResult(DefaultPropertyItem.create(AttributeInfo.create(DisplayNameAttribute.getInstance(), name)));
    }

    @Test
    public void insertedPropertyKeepsItsValueNextToItsLabel() throws Exception {
        PropertyPanel panel = new PropertyPanel();
        PropertyPanelModel model = new PropertyPanelModel();
        model.add(result("Name"));
        model.add(result("Size"));
        panel.setModel(model);
        model.insert(0, result("Type"));
        assertEquals(((JLabel) panel.getComponent(0)).getLabelFor(), panel.getComponent(1));
    }
}
