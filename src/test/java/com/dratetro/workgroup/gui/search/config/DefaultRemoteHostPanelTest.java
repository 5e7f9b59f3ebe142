/*
 * Builds the remote host panel on the event thread with a callback that only counts updateButtons
 * calls, then picks a project through the project combo box's model. Results are copied into final
 * holders so the assertions can run after invokeAndWait returns.
 */
package com.dratetro.workgroup.gui.search.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import com.dratetro.workgroup.gui.model.remotehost.RemoteHostModel;

import org.junit.Test;

/** The Remote search part of Configure unified search: a server, one of its projects and a nickname. */
public class DefaultRemoteHostPanelTest {

    /** A project selected in the project list's model reaches the combo box, whose listener updates the Add button. */
    @Test
    public void projectSelectedInTheModelUpdatesTheAddButton() throws Exception {
        final AtomicInteger updates = new AtomicInteger();
        final String[] shown = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                DefaultRemoteHostPanel panel = new DefaultRemoteHostPanel(new CreateHostParam() {
                    public void updateButtons() {
                        updates.incrementAndGet();
                    }
                    public void reloadModel() {
                    }
                    public RemoteHostModel getHostModel() {
                        return null;
                    }
                    public void addAndCreateHostItem() {
                    }
                });
                for (Component c : panel.getComponents()) {
                    // Only the combo box backed by ProjectListComboboxModel is the project list;
                    // any other combo box is skipped.
                    if (c instanceof JComboBox && ((JComboBox) c).getModel() instanceof ProjectListComboboxModel) {
                        JComboBox box = (JComboBox) c;
                        // Reset so that only updates caused by the selection below are counted,
                        // not any made while the panel was built.
                        updates.set(0);
                        ((ComboBoxModel) box.getModel()).setSelectedItem("Workgroup");
                        shown[0] = String.valueOf(box.getSelectedItem());
                    }
                }
            }
        });
        // Holds only if the model's selection is what the combo box reports as selected.
        assertEquals("Workgroup", shown[0]);
        assertTrue(updates.get() > 0);
    }
}
