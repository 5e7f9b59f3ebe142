package com.dratetro.workgroup.gui.components;

import static org.junit.Assert.assertNotNull;

import javax.swing.JTable;

import net.lorrerel.GUI.platf.MultiUIInit;
import net.lorrerel.common.Configuration;

import org.junit.Test;

/**
 * The custom attributes editor of the property layout's custom table.
 */
public class CustomAttributesCellEditorTest {

    @Test
    public void editsACellWithoutValues() throws Exception {
        // as the editor adds it at start, before the configuration is first read
        Configuration.addProductConfiguration(CustomAttributesCellEditorTest.class.getResource("/net/lorrerel/GUI/gui-configuration.xml"));
        // as MultiUIInit sets it up at start; it gives the nodes of the popup tree their icons
        new MultiUIInit().initUI();
        // an empty cell of the custom attributes column holds no ValueNode
        assertNotNull(new CustomAttributesCellEditor().getTableCellEditorComponent(new JTable(1, 1), null, false, 0, 0));
    }
}
