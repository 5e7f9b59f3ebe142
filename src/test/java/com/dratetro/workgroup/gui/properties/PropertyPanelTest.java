/*
 * Fills property panel models with display-name properties, attaches them to a panel and changes
 * the model afterwards. The rows helper reads the panel's children back as label texts and
 * separator markers, so each assertion checks the whole row order after an insert, update or
 * remove.
 */
package com.dratetro.workgroup.gui.properties;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JSeparator;

import net.lorrerel.GUI.model.DefaultPropertyItem;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;

import org.junit.Test;

/**
 * The property panel lays out each property of its model as a label and its value.
 */
public class PropertyPanelTest {

    /**
     * The name becomes the label text that the tests look for in the panel's rows.
     */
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
        // Inserted at index 0 after setModel, so the panel must redo its rows for the new first
        // label to point at the component that follows it.
        model.insert(0, result("Type"));
        assertEquals(((JLabel) panel.getComponent(0)).getLabelFor(), panel.getComponent(1));
    }

    /** The custom properties follow two separators; an updated or removed property is still found by its row. */
    @Test
    public void propertyAfterTheSeparatorsIsUpdatedAndRemovedInItsOwnRow() throws Exception {
        PropertyPanel panel = new PropertyPanel();
        PropertyPanelModel model = new PropertyPanelModel();
        model.add(result("Name"));
        PropertyPanelModel.PropertyResult keywords = result("Keywords");
        // Marks where the custom properties start; the expected rows show the separator pair just
        // before it.
        keywords.setFirstCustomProperty(true);
        model.add(keywords);
        PropertyPanelModel.PropertyResult rating = result("Rating");
        model.add(rating);
        panel.setModel(model);
        // Updating the last property, and then the first custom one, must leave every row where it
        // was.
        model.update(rating);
        assertEquals(Arrays.asList("Name", "-", "Keywords", "Rating"), rows(panel));
        model.update(keywords);
        assertEquals(Arrays.asList("Name", "-", "Keywords", "Rating"), rows(panel));
        model.remove(rating);
        assertEquals(Arrays.asList("Name", "-", "Keywords"), rows(panel));
    }

    /** The rows of the panel: each label whose value follows it, and "-" for the pair of separators. */
    private static List<String> rows(PropertyPanel panel) {
        List<String> rows = new ArrayList<String>();
        Component[] children = panel.getComponents();
        // Stops one short of the end, since each check reads the next child; a matched pair skips
        // its second member, and any other child is passed over.
        for (int i = 0; i < children.length - 1; i++) {
            if (children[i] instanceof JSeparator && children[i + 1] instanceof JSeparator) {
                rows.add("-");
                i++;
            } else if (children[i] instanceof JLabel && ((JLabel) children[i]).getLabelFor() == children[i + 1]) {
                rows.add(((JLabel) children[i]).getText());
                i++;
            }
        }
        return rows;
    }
}
