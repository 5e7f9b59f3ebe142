/*
 * Provides an admin menu entry whose screen lets an administrator switch the synced project
 * feature on or off for the project passed to updateView. isValid decides whether the entry is
 * offered, based on a server capability. createScreen builds a screen that wraps a ContentPanel of
 * two radio buttons above revert and apply buttons. When a project is shown, ContentPanel reads
 * its current state on a background queue and selects the matching button. Apply reads the
 * selection and runs a keyed worker that changes the setting, fires a node update and reports
 * success. Revert simply reads the state again.
 */
package com.dratetro.workgroup.gui.admin.settings;

import com.dratetro.workgroup.gui.admin.AvAdminUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AbstractProjectScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.GUI.admin.VetoableAdminTask;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.components.InfoTextField;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SizedButtonFactory;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.syncedproject.SyncedProjectUtilities;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.common.job.Dispatchers;

/**
 * AdminMenuItem to enable or disable the synced project feature
 */
public class SyncedProjectSettingsMenuItem implements AdminMenuItem, VetoableAdminTask
{

    /**
     * Written to only by enabledState, when reading the feature state fails.
     */
    private static final Logger LOG = Logger.getLogger(SyncedProjectSettingsMenuItem.class.getName());

    /**
     * {@inheritDoc}
     */
    @Override
    public Icon getLargeIcon()
    {
        // Also passed to the apply worker in executeCommand, so its progress dialog carries the
        // same icon as the menu entry.
        return AdminResources.getIcon("admin.ICON_PROJECT");

    }

    @Override
    public boolean isValid()
    {
        try
        {
            // Queries the server on every call, so the entry is offered only while the server
            // reports the 64-bit capability.
            return AvAdminUtil.serverHasCapability(CapabilityType.X64_BIT_CAPABLE);
        }
        catch (CommandFailedException e)
        {
            // A failed capability query is shown to the user and hides the entry instead of
            // propagating the exception.
            ShowMessageDialogInvoker.handleException(e);
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayName()
    {
        // The same text is used as the title of the apply worker's progress dialog.
        return AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.syncedproject.SyncedProjectSettingsMenuItem.Title");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getShortDescription()
    {
        // Uses the same localisation key as getDisplayName, so the short description equals the
        // title.
        return AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.syncedproject.SyncedProjectSettingsMenuItem.Title");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component createScreen()
    {
        return new SyncedProjectSettingsAdminScreen();
    }

    /**
     * Creates the titled border of a settings section.
     *
     * @param title
     *            The title.
     * @return The section border.
     */
    public static Border createBorder(String title)
    {
        // Outer empty margin is 5 top, 5 left, 2 bottom and 12 right around the titled line, and
        // the content inside the title is padded by 5 on each side.
        return BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5, 5, 2, 12),
                BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(title),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)
                        )
        );
    }

    /**
     * AdminComponent for the configuration of the synced project feature.
     */
    private class SyncedProjectSettingsAdminScreen extends AbstractProjectScreen
    {

        /**
         * Gives the revert and apply buttons sizes from the same factory.
         */
        private final SizedButtonFactory sizedButtonFactory = new SizedButtonFactory();

        /**
         * Root view of the screen: settings in the centre, buttons along the bottom, and the
         * component the apply worker is given.
         */
        private JPanel contentPanel = new JPanel(new BorderLayout());

        private JPanel buttonPanel = new JPanel(new GridBagLayout());

        /**
         * The last project given to updateView, or null until then; both button listeners read it
         * when clicked, so apply and revert always act on the project currently shown.
         */
        private ProjectNode project;

        /**
         * Kept as a field because addNotify makes it the root pane's default button.
         */
        private JButton applyButton;

        /**
         * Built by the field initializer, which runs before the constructor body, so it already
         * exists when initView adds it to contentPanel.
         */
        private ContentPanel contentComponent = new ContentPanel();

        /**
         * Constructor.
         */
        public SyncedProjectSettingsAdminScreen()
        {
            initView();
        }

        /**
         * Initializes the view.
         */
        private void initView()
        {
            applyButton = sizedButtonFactory.createButton(
                    AdminLocalization.getInstance().getString(
                            "com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.apply"));
            applyButton.setToolTipText(AdminLocalization.getInstance().getString(
                    "com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.apply.tooltip"));
            applyButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // The project is read at click time, not when the listener is created.
                    executeCommand(getProject());
                }
            });

            JButton revertButton = sizedButtonFactory.createButton(
                    AdminLocalization.getInstance().getString(
                            "com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.revert"));
            revertButton.setToolTipText(AdminLocalization.getInstance().getString(
                    "com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.revert.tooltip"));
            revertButton.addActionListener(new ActionListener()
            {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Revert does not restore a cached value; it loads the state again through
                    // ContentPanel.setProject, so the radio buttons change only after that
                    // background lookup finishes.
                    updateView(getProject());
                }
            });


            // Both buttons go on row 0 with the default relative column, so apply follows revert.
            GridBagConstraints gc = new GridBagConstraints();
            gc.fill = GridBagConstraints.NONE;
            gc.anchor = GridBagConstraints.EAST;
            gc.gridy = 0;
            // Revert takes all extra width and, being anchored EAST, is pushed right against
            // apply; apply has weight 0 and a 12-pixel right inset, so both sit at the right edge.
            gc.weightx = 1.0;
            gc.insets = new Insets(12, 12, 12, 0);
            buttonPanel.add(revertButton, gc);
            gc.weightx = 0.0;
            gc.insets = new Insets(12, 7, 12, 12);
            buttonPanel.add(applyButton, gc);

            contentPanel.add(contentComponent, BorderLayout.CENTER);
            contentPanel.add(buttonPanel, BorderLayout.SOUTH);
            setView(contentPanel);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addNotify()
        {
            // The root pane exists only once the component is in a window hierarchy, so the
            // default button cannot be set in the constructor.
            super.addNotify();
            // set the default button if Enter is pressed
            getRootPane().setDefaultButton(applyButton);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void removeNotify()
        {
            // Workers started through startWorker are cancelled before the screen leaves the
            // hierarchy.
            cancelAllWorkers();
            super.removeNotify();

        }
        /**
         * @return the currently shown project
         */
        private ProjectNode getProject()
        {
            return project;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void updateView(ProjectNode project)
        {
            // Stored before delegating, so the button listeners see the new project; ContentPanel
            // ignores null, but this field still becomes null.
            this.project = project;
            contentComponent.setProject(project);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean useDefaultProject()
        {
            return false;
        }

        /**
         * Performs the save steps.
         *
         * @param project
         */
        private void executeCommand(final ProjectNode project)
        {

            // The selection is captured on the calling thread before the worker starts, so
            // construct never reads the Swing component.
            final boolean enableFeature = contentComponent.radioButtonEnableFeature.isSelected();
            // Each apply run uses the same key, so finished can check with isCurrentWorker whether
            // a later run has replaced this one.
            final String key = "SetSyncedProjectSettingsWorker";
            startWorker(
                    key,
                    new AdminSwingWorker<Boolean>(SyncedProjectSettingsMenuItem.this.getDisplayName(), contentPanel,
                            SyncedProjectSettingsMenuItem.this.getLargeIcon())
                    {
                        /**
                         * {@inheritDoc}
                         */
                        @Override
                        protected Boolean construct(final ResponseHandler responseHandler) throws Exception
                        {
                            // most typical scenario - disabling feature and no folder present - no problem
                            // otherwise
                            // trying to enable feature - UI ok
                            // trying to disable feature and there are folders present. Folders need to be deleted before they are distributed to client... running additional check
                            if (!enableFeature && !SyncedProjectUtilities.syncedProjectFoldersExists(project))
                            {
                                // Example: the disable button is selected and the project has no
                                // synced folders; the result is FALSE without changing anything,
                                // and finished then shows no message and leaves the info text as
                                // it is.
                                return Boolean.FALSE;
                            }
                            // The flag is !enableFeature, so it is true when disabling and false
                            // when enabling; the result decides whether the update event fires and
                            // whether success is reported.
                            boolean operationOK = SettingsUtilities
                                    .doDisableSyncedProjectFeature(project, responseHandler, !enableFeature);
                            if (operationOK)
                            {
                                // Listeners on the project are notified only after the change
                                // succeeded.
                                NodeEventModel.getInstance().fireNodeUpdatedEvent(project, 3);
                            }
                            return operationOK;
                        }


                        // Produces no output unless construct returned true.
                        @Override
                        public void finished()
                        {
                            // update the current worker information to make sure that I am not
                            // the old worker instance (in case the user selected another item in
                            // the menu)
                            if (!isCurrentWorker(key, this))
                            {
                                return;
                            }

                            // A false result, whether from the early exit in construct or from a
                            // failed operation, ends here with no success message.
                            if (!get())
                            {
                                return;
                            }

                            // Always true at this point, because the false case returned above.
                            if (get())
                            {
                                if (enableFeature)
                                {
                                    ShowMessageDialogInvoker
                                            .handleSuccess(SyncedProjectSettingsAdminScreen.this,
                                                    AdminLocalization.getInstance()
                                                            .getString("com.dratetro.workgroup.gui.admin.syncedproject.SyncedProjectSettingsMenuItem.Enabled.SuccessMessage"));
                                }
                                else
                                {
                                    ShowMessageDialogInvoker
                                            .handleSuccess(SyncedProjectSettingsAdminScreen.this,
                                                    AdminLocalization.getInstance()
                                                            .getString("com.dratetro.workgroup.gui.admin.syncedproject.SyncedProjectSettingsMenuItem.Disabled.SuccessMessage"));
                                }
                                // Only the info text changes here; the radio buttons already show
                                // what the user chose.
                                contentComponent.enableFeatureFixInfoLabel(enableFeature);
                            }

                        }

                    });
        }

    }

    /**
     *
     * Panel to be embedded into Admin Menu. Contains controls to turn on/off Synced Project feature
     *         function
     *
     */
    private static final class ContentPanel extends JPanel
    {
        /**
         * Starts with the formatted info text for the value false and is later replaced by the
         * enabled or disabled text.
         */
        private InfoTextField featureStateLabel;

        /**
         * One static queue is shared by all ContentPanel instances, and every setProject lookup
         * runs on it.
         */
        private static final ExecutorService QUEUE_ID = Dispatchers.createQueue();

        /**
         * Holds the state text and both radio buttons under the titled section border.
         */
        private final JPanel commonSettingsContentPane = new JPanel(new GridBagLayout());

        /**
         * Both buttons are read by the outer screen: the enable button's selection decides what
         * apply does.
         */
        private JRadioButton radioButtonDisableFeature;
        private JRadioButton radioButtonEnableFeature;

        public ContentPanel()
        {
            // A BorderLayout lets the single scroller added at the end fill the whole panel.
            super(new BorderLayout());

            // Common settings section
            commonSettingsContentPane
                    .setBorder(SyncedProjectSettingsMenuItem
                            .createBorder(AdminLocalization
                                    .getInstance()
                                    .getString("com.dratetro.workgroup.gui.admin.syncedproject.SyncedProjectSettingsMenuItem.ContentPanel.CommonSettings.borderTitle")));
            initCommonSettingsContentPane();

            // scrolling handling
            JPanel contentPanel = new JPanel(new GridBagLayout());

            // Both cells use gridx 0 and the default relative row, so the filler panel sits under
            // the settings section.
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1.0;
            gbc.anchor = GridBagConstraints.NORTH;
            contentPanel.add(commonSettingsContentPane, gbc);
            // Only the empty filler gets vertical weight, so it takes the spare height and the
            // settings section stays at the top.
            gbc.weighty = 1.0;
            contentPanel.add(new JPanel(), gbc);

            // Scrolls vertically only, 20 pixels per step; horizontal scrolling is off, so the
            // content must fit the width.
            JScrollPane scroller = new NXNScrollPane(contentPanel);
            scroller.setViewportBorder(null);
            scroller.setBorder(BorderFactory.createEmptyBorder());
            scroller.setOpaque(false);
            scroller.getVerticalScrollBar().setUnitIncrement(20);
            scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            add(scroller);
        }

        /**
         * Initializes the common settings panel.
         */
        private void initCommonSettingsContentPane()
        {
            // The group makes the two buttons mutually exclusive; disable is selected and enable
            // is not until a project's state is loaded.
            ButtonGroup group = new ButtonGroup();
            radioButtonDisableFeature = new JRadioButton(
                    AdminLocalization
                            .getInstance()
                            .getString("com.dratetro.workgroup.gui.admin.syncedproject.SyncedProjectSettingsMenuItem.ContentPanel.Option.Disable"),
                    true);

            radioButtonEnableFeature = new JRadioButton(
                    AdminLocalization
                            .getInstance()
                            .getString("com.dratetro.workgroup.gui.admin.syncedproject.SyncedProjectSettingsMenuItem.ContentPanel.Option.Enable"),
                    false);

            radioButtonDisableFeature
                    .setToolTipText(AdminLocalization
                            .getInstance()
                            .getString("com.dratetro.workgroup.gui.admin.syncedproject.SyncedProjectSettingsMenuItem.ContentPanel.Option.Disable.tooltip"));
            radioButtonEnableFeature
                    .setToolTipText(AdminLocalization
                            .getInstance()
                            .getString("com.dratetro.workgroup.gui.admin.syncedproject.SyncedProjectSettingsMenuItem.ContentPanel.Option.Enable.tooltip"));

            group.add(radioButtonDisableFeature);
            group.add(radioButtonEnableFeature);

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.anchor = GridBagConstraints.WEST;
            // Placed in row 0 above the buttons and later overwritten by
            // enableFeatureFixInfoLabel.
            featureStateLabel = new InfoTextField(
                    AdminLocalization
                            .getInstance()
                            .formatMessage(
                                    "com.dratetro.workgroup.gui.admin.syncedproject.SyncedProjectSettingsMenuItem.ContentPanel.CommonSettings.infoText",
                                    new Object[] { Boolean.valueOf(false) }),
                    true);

            commonSettingsContentPane.add(featureStateLabel, gbc);
            gbc.anchor = GridBagConstraints.WEST;

            // Each radio button gets its own row under the state text, with the same fill and
            // insets.
            gbc.gridy++;
            commonSettingsContentPane.add(radioButtonDisableFeature, gbc);

            gbc.gridy++;
            commonSettingsContentPane.add(radioButtonEnableFeature, gbc);

        }

        /**
         * Selects the radio button matching the feature state.
         *
         * @param feature
         *            whether the feature is enabled
         */
        private void changeFeatureEnabledState(boolean feature)
        {
            // Because both buttons are in one group, selecting one deselects the other, so only
            // the button for the new state needs setting.
            if (feature)
            {
                radioButtonEnableFeature.setSelected(true);
            }
            else
            {
                radioButtonDisableFeature.setSelected(true);
            }
            // Keeps the state text in step with the radio buttons after each lookup.
            enableFeatureFixInfoLabel(feature);
        }

        /**
         * Sets only the descriptive text, using the enabled or disabled key; the radio buttons are
         * left as they are.
         */
        private void enableFeatureFixInfoLabel(boolean feature)
        {
            if (feature)
            {
                featureStateLabel.setText(AdminLocalization
                        .getInstance()
                        .getString("com.dratetro.workgroup.gui.admin.syncedproject.SyncedProjectSettingsMenuItem.ContentPanel.CommonSettings.infoText.enabled"));
            }
            else
            {
                featureStateLabel
                        .setText(AdminLocalization
                                .getInstance()
                                .getString("com.dratetro.workgroup.gui.admin.syncedproject.SyncedProjectSettingsMenuItem.ContentPanel.CommonSettings.infoText.disabled"));
            }
        }

        /**
         * Sets the project
         *
         * @param project
         *            the project
         */
        public void setProject(ProjectNode project)
        {
            // A null project is ignored, so the panel keeps showing the previous state.
            if (project == null)
            {
                return;
            }

            final ProjectNode finalProject = project;
            // The lookup runs on the shared queue; finished then applies the result to the radio
            // buttons and the state text.
            new AvidSwingWorker<Boolean>(QUEUE_ID)
            {
                @Override
                public Boolean construct() throws Exception
                {
                    return enabledState(finalProject);
                }

                @Override
                public void finished()
                {
                    changeFeatureEnabledState(get());
                }
            }.start();
        }
    }

    /**
     * Reads the project's current setting for ContentPanel; any CommandFailedException is shown,
     * logged and treated as disabled.
     */
    private static boolean enabledState(ProjectNode project)
    {
        try
        {
            return SyncedProjectUtilities.syncedProjectFeatureEnabled(project);
        }
        catch (CommandFailedException e)
        {
            ShowMessageDialogInvoker.handleException(e);
            LOG.severe("Property 'SyncedProjectsDisabled' has incorrect value:");
            // A failed read therefore makes the panel select the disable button.
            return false;
        }
    }
}
