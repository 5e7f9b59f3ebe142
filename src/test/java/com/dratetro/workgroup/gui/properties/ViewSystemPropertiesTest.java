package com.dratetro.workgroup.gui.properties;

import static org.junit.Assert.assertTrue;

import com.dratetro.application.StandIn;
import com.dratetro.workgroup.abplugins.util.AvPropertyModel;

import java.util.List;

import net.lorrerel.GUI.model.DefaultPropertyItem;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Configuration;

import org.junit.Test;

/**
 * The System group of Configure view properties and Customize holds the columns of the project's
 * property layout that are system properties of the project.
 */
public class ViewSystemPropertiesTest {

    @Test
    public void layoutColumnsAreSystemProperties() throws Exception {
        // as the editor adds it at start, before the configuration is first read
        Configuration.addProductConfiguration(ViewSystemPropertiesTest.class.getResource("/net/lorrerel/GUI/gui-configuration.xml"));
        // The configuration is added first, before StandIn.project() and before the layout's
        // columns are read.
        ProjectNode project = StandIn.project();
        // as ViewPropertyModel sorts the layout's columns into its groups
        List<DefaultPropertyItem<?>> system = AvPropertyModel.getSystemProperties(project);
        int inSystem = 0;
        for (AttributeInfo<?> info : PropertyLayoutFactory.getLayoutColumnAttributes(project)) {
            // contains uses equals, so a newly created item matches only if DefaultPropertyItem's
            // equality goes by its attribute rather than by identity.
            inSystem += system.contains(DefaultPropertyItem.create(info)) ? 1 : 0;
        }
        // One layout column among the system properties is enough.
        assertTrue("no system property among the layout's columns", inSystem > 0);
    }
}
