/*
 * Adds an admin menu entry whose screen shows the server's current exclusive access lock: the
 * hosts it allows, who holds it, when it ends and its comment. The values come from
 * AdministrationModel's exclusive access state. That state is read once when the screen is built,
 * so the fields are not refreshed while the screen is shown. When the screen leaves the component
 * hierarchy, its workers are cancelled and the model's lock release watcher is switched back on.
 */
package net.lorrerel.GUI.admin.server;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.components.GroupHeaderLabel;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.JXDK.commands.ExclusiveAccessInfo;

/**
 * A screen displaying information about the server's exclusive access mode.
 */
public class ServerInExclusiveAccessModeMenuItem extends AbstractAdminMenuItem {
    public ServerInExclusiveAccessModeMenuItem() {
        super("    " + AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ServerInExclusiveAccessModeScreen.MenuString"));
    }

    public Component createScreen() {
        return new ServerInExclusiveAccessModeScreen();
    }

    public Icon getLargeIcon() {
        return AdminResources.getIcon("admin.ICON_UNLOCK_SERVER");
    }

    private class ServerInExclusiveAccessModeScreen extends AbstractAdminScreen {
        private ServerInExclusiveAccessModeScreen() {
            initComponents();
        }

        /**
         * Runs when the screen is removed from its container. Besides cancelling workers, it
         * re-enables the model's exclusive access lock release watcher before Swing's own
         * teardown.
         */
        public void removeNotify() {
            cancelAllWorkers();
            AdministrationModel.getInstance().setExclusiveAccessLockReleaseWatcherEnabled(true);
            super.removeNotify();
        }

        private void initComponents() {
            final JPanel panel = new JPanel();
            panel.setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            // Layout starts from the shared group-header constraints, widened with weightx 1.0 and
            // anchored to the top left.
            gc = AbstractAdminScreen.getGroupHeaderGridBagConstraints();
            gc.weightx = 1.0;
            gc.anchor = GridBagConstraints.NORTHWEST;

            final JLabel itemLabel = new GroupHeaderLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ServerInExclusiveAccessModeScreen.headerLabelText"));
            panel.add(itemLabel, gc);

            // The same constraints object is changed and reused for the info panel. GridBagLayout
            // keeps its own copy of the constraints on each add, so the header keeps its settings.
            // weighty 1 lets the info panel take the spare height, which keeps both rows at the
            // top.
            gc.fill = GridBagConstraints.NONE;
            gc.weighty = 1;
            panel.add(getExclusiveAccessInfoPanel(), gc);

            setLayout(new GridBagLayout());
            gc = new GridBagConstraints();
            gc.gridwidth = GridBagConstraints.REMAINDER;
            gc.fill = GridBagConstraints.BOTH;
            gc.anchor = GridBagConstraints.NORTH;
            gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gc.weighty = 1.0;
            gc.weightx = 1.0;
            add(panel, gc);
        }

        /*
         * Get a panel containing the information about exclusive access mode.
         */
        private JPanel getExclusiveAccessInfoPanel() {
            // A null state yields an empty panel with no rows.
            final ExclusiveAccessInfo exclusiveAccessState = AdministrationModel.getInstance().getExclusiveAccessState();
            final JPanel panel = new JPanel(new GridBagLayout());
            final JTextField timeValue = new JTextField();

            // Each row is a label followed by a read-only value field; the field ends the row with
            // gridwidth REMAINDER and fills horizontally.
            if (exclusiveAccessState != null) {
                GridBagConstraints gbConstraints = AbstractAdminScreen.getStandardLabelGridBagConstraints();
                JLabel itemLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ExclusiveAccessInfoPanel.accessibleForLabelText"));
                panel.add(itemLabel, gbConstraints);

                GridBagConstraints textfieldGBC = new GridBagConstraints();
                textfieldGBC.gridwidth = GridBagConstraints.REMAINDER;
                textfieldGBC.anchor = GridBagConstraints.WEST;
                textfieldGBC.fill = GridBagConstraints.HORIZONTAL;
                JTextField accessibleForValue = new JTextField(exclusiveAccessState.getHosts());
                accessibleForValue.setEditable(false);
                panel.add(accessibleForValue, textfieldGBC);

                gbConstraints = AbstractAdminScreen.getStandardLabelGridBagConstraints();
                itemLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ExclusiveAccessInfoPanel.lockedByLabelText"));
                panel.add(itemLabel, gbConstraints);

                textfieldGBC = new GridBagConstraints();
                textfieldGBC.gridwidth = GridBagConstraints.REMAINDER;
                textfieldGBC.anchor = GridBagConstraints.WEST;
                textfieldGBC.fill = GridBagConstraints.HORIZONTAL;
                JTextField byValue = new JTextField(exclusiveAccessState.getUserName());
                byValue.setEditable(false);
                panel.add(byValue, textfieldGBC);

                // The third and fourth rows reuse the label and field constraints of the second
                // row, which hold the same settings.
                itemLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ExclusiveAccessInfoPanel.willUnlockAtLabelText"));
                panel.add(itemLabel, gbConstraints);

                // Dates use MEDIUM style and times use SHORT style, always in English whatever the
                // default locale is.
                final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.ENGLISH);
                timeValue.setEditable(false);
                panel.add(timeValue, textfieldGBC);

                // The timeout is treated as milliseconds remaining from now, so a value of 600000
                // shows a time ten minutes after the panel was built. Zero or negative values show
                // the localized locked-indefinitely text instead.
                final long timeoutMillis = exclusiveAccessState.getTimeout();
                if (timeoutMillis > 0) {
                    final Date timeoutDate = new Date(System.currentTimeMillis() + timeoutMillis);
                    timeValue.setText(dateFormat.format(timeoutDate));
                } else {
                    timeValue.setText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ExclusiveAccessInfoPanel.lockedIndefinitely"));
                }

                itemLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ExclusiveAccessInfoPanel.lockCommentLabelText"));
                panel.add(itemLabel, gbConstraints);

                JTextField commentValue = new JTextField(exclusiveAccessState.getComment());
                commentValue.setEditable(false);
                panel.add(commentValue, textfieldGBC);
            }
            return panel;
        }
    }
}
