/*
 * Adds an admin screen for editing a project's property layout: the chosen layout, its default
 * system and custom property lists for content and inspector views, which user properties are
 * enabled, and which resolutions are enabled. PropertyLayoutScreen builds three button rows, each
 * with revert and apply, and hands them to a PropertyLayoutPanel. Every apply button calls
 * storeData and every revert button calls updateView on the project last passed to updateView.
 * storeData runs the writes in an AdminSwingWorker that reports through a progress monitor and
 * flushes the project properties, then refreshes the view and reports success.
 */
package com.dratetro.workgroup.gui.admin;

import com.dratetro.workgroup.abplugins.interfaces.AvGetEnabledResolutionsCommand;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvPropertyModel;
import com.dratetro.workgroup.gui.dialog.resolutions.ResolutionModelItem;
import com.dratetro.workgroup.gui.properties.PropertyLayout;
import com.dratetro.workgroup.gui.userproperties.UserPropertyItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AbstractProjectScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.eventhandler.ProgressMonitorOperationListener;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SizedButtonFactory;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SettingsNotRegisteredException;
import net.lorrerel.JXDK.commands.SetSettingsCommand;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.common.Configuration;

public class PropertyLayoutAdminTask extends AbstractAdminMenuItem
{
    /**
     * Runs once when the class loads, so the shared Configuration holds zero for the enabled
     * resolution list cache timeout before any screen of this class is created.
     */
    static
    {
        Configuration.getInstance().put("com.dratetro.workgroup.abplugins.util.ResolutionItem.EnabledResolutionListCache.Timeout", 0L);
    }

    public PropertyLayoutAdminTask()
    {
        this(null);
    }

    public PropertyLayoutAdminTask(String name)
    {
        super(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.PropertyLayoutAdminTask.Title"));
    }

    public Icon getLargeIcon()
    {
        return AdminResources.getIcon("admin.ICON_PROJECT");
    }

    public Component createScreen()
    {
        return new PropertyLayoutScreen();
    }

    private class PropertyLayoutScreen extends AbstractProjectScreen
    {
        private JPanel contentPanel = new JPanel(new BorderLayout());
        private PropertyLayoutPanel propertyLayoutPanel;
        /**
         * Set only by updateView; the apply and revert listeners read it through getProject, so it
         * is null until a project has been shown.
         */
        private ProjectNode project;

        public PropertyLayoutScreen()
        {
            initView();
        }

        private void initView()
        {
            SizedButtonFactory sizedButtonFactory = new SizedButtonFactory();

            JPanel buttonPanelSystemProps = new JPanel(new GridBagLayout());
            JButton applyButton = sizedButtonFactory.createButton(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.apply"));
            applyButton.setToolTipText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.saveButtonToolTip"));
            applyButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    storeData(getProject());
                }
            });
            JButton revertButton = sizedButtonFactory.createButton(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.revert"));
            revertButton.setToolTipText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.revertButtonToolTip"));
            revertButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    updateView(getProject());
                }
            });

            // Revert gets weightx 1.0 and EAST anchoring, so the spare width lies to its left and
            // both buttons end up at the right edge; apply then gets weightx 0 and a 9 pixel right
            // inset. The user-property and resolution rows below repeat this layout with their own
            // constraints.
            GridBagConstraints gc = new GridBagConstraints();
            gc.fill = GridBagConstraints.NONE;
            gc.anchor = GridBagConstraints.EAST;
            gc.gridy = 0;
            gc.weightx = 1.0;
            gc.insets = new Insets(7, 7, 12, 0);
            buttonPanelSystemProps.add(revertButton, gc);
            gc.weightx = 0.0;
            gc.insets = new Insets(7, 7, 12, 9);
            buttonPanelSystemProps.add(applyButton, gc);

            JPanel buttonPanelUserProps = new JPanel(new GridBagLayout());
            JButton applyButtonUserProps = sizedButtonFactory.createButton(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.apply"));
            applyButtonUserProps.setToolTipText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.saveButtonToolTip"));
            applyButtonUserProps.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    storeData(getProject());
                }
            });
            JButton revertButtonUserProps = sizedButtonFactory.createButton(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.revert"));
            revertButtonUserProps.setToolTipText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.revertButtonToolTip"));
            revertButtonUserProps.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    updateView(getProject());
                }
            });

            GridBagConstraints gc1 = new GridBagConstraints();
            gc1.fill = GridBagConstraints.NONE;
            gc1.anchor = GridBagConstraints.EAST;
            gc1.gridy = 0;
            gc1.weightx = 1.0;
            gc1.insets = new Insets(7, 7, 12, 0);
            buttonPanelUserProps.add(revertButtonUserProps, gc1);
            gc1.weightx = 0.0;
            gc1.insets = new Insets(7, 7, 12, 9);
            buttonPanelUserProps.add(applyButtonUserProps, gc1);

            JPanel buttonPanelResolutions = new JPanel(new GridBagLayout());
            JButton applyButtonResolutions = sizedButtonFactory.createButton(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.apply"));
            applyButtonResolutions.setToolTipText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.saveButtonToolTip"));
            applyButtonResolutions.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    storeData(getProject());
                }
            });
            JButton revertButtonResolutions = sizedButtonFactory.createButton(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.revert"));
            revertButtonResolutions.setToolTipText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.revertButtonToolTip"));
            revertButtonResolutions.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    updateView(getProject());
                }
            });

            GridBagConstraints gc2 = new GridBagConstraints();
            gc2.fill = GridBagConstraints.NONE;
            gc2.anchor = GridBagConstraints.EAST;
            gc2.gridy = 0;
            gc2.weightx = 1.0;
            gc2.insets = new Insets(7, 7, 12, 0);
            buttonPanelResolutions.add(revertButtonResolutions, gc2);
            gc2.weightx = 0.0;
            gc2.insets = new Insets(7, 7, 12, 9);
            buttonPanelResolutions.add(applyButtonResolutions, gc2);

            propertyLayoutPanel = new PropertyLayoutPanel(buttonPanelSystemProps, buttonPanelUserProps, buttonPanelResolutions);
            // contentPanel is only put on screen when updateView calls setView.
            contentPanel.add(propertyLayoutPanel, BorderLayout.CENTER);
        }

        public boolean useDefaultProject()
        {
            return false;
        }

        private ProjectNode getProject()
        {
            return project;
        }

        /**
         * Stores the project before handing it to the panel, so later apply and revert clicks act
         * on it. finished also calls this after a save, passing the node that construct returned.
         */
        public void updateView(ProjectNode project)
        {
            this.project = project;
            propertyLayoutPanel.setProject(project);
            setView(contentPanel);
            contentPanel.revalidate();
            contentPanel.repaint();
        }

        /**
         * Ignores the project argument and re-applies the panel's current layout through
         * setPropertyLayout with the flag set to true.
         */
        public void resetDefaults(ProjectNode project)
        {
            propertyLayoutPanel.setPropertyLayout(propertyLayoutPanel.getPropertyLayout(), true);
        }

        private void storeData(final ProjectNode projectNode)
        {

            // Built outside the worker so that construct and both completion paths fire events on
            // the same handler; its listener drives a progress monitor over contentPanel.
            final ResponseHandler handler = new ResponseHandler();
            handler.addOperationListener(new ProgressMonitorOperationListener(
                    contentPanel,
                    AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.PropertyLayoutAdminTask.storeData.message.savingPropertyLayout")));

            new AdminSwingWorker<ProjectNode>(PropertyLayoutAdminTask.this, this) {
                protected ProjectNode construct(ResponseHandler responseHandler) throws Exception
                {
                    // Opens the progress operation; handleException or finished later fires the
                    // closing event with false.
                    handler.fireOperationEvent(project, "property layout", true);
                    PropertyLayoutPanel innerPropertyLayoutPanel = propertyLayoutPanel;
                    PropertyLayout layout = innerPropertyLayoutPanel.getPropertyLayout();
                    // The layout key is written first. Then come the layout's three default system
                    // lists, each under a persist key derived from that layout, and then the two
                    // custom lists, whose keys do not depend on the layout.
                    projectNode.properties().set(AvPropertyKeys.PROPERTY_LAYOUT_DIRECT, layout.getKey());
                    AvPropertyModel.storeDefaultProperties(projectNode, innerPropertyLayoutPanel.getDefaultSystemProperties(), AvPropertyModel.getPersistKeyDefaultProperties(layout));
                    AvPropertyModel.storeDefaultProperties(projectNode, innerPropertyLayoutPanel.getDefaultSystemPropertiesContentView(), AvPropertyModel.getPersistKeyDefaultContentView(layout));
                    AvPropertyModel.storeDefaultProperties(projectNode, innerPropertyLayoutPanel.getDefaultSystemPropertiesInspectorView(), AvPropertyModel.getPersistKeyDefaultInspectorView(layout));
                    AvPropertyModel.storeDefaultProperties(projectNode, innerPropertyLayoutPanel.getDefaultCustomPropertiesContentView(), AvPropertyModel.getPersistKeyDefaultCustomContentView());
                    AvPropertyModel.storeDefaultProperties(projectNode, innerPropertyLayoutPanel.getDefaultCustomPropertiesInspectorView(), AvPropertyModel.getPersistKeyDefaultCustomInspectorView());
                    // Enablement is written to each item's own property node rather than to
                    // projectNode.
                    updateUserProperties(innerPropertyLayoutPanel.getCurrentUserProperties(), projectNode);
                    // Resolution settings go through a settings command instead of the property
                    // set used above.
                    updateResolutionList(innerPropertyLayoutPanel.getCurrentResolutions(), innerPropertyLayoutPanel.isNewResolutionsActiveEnabled(), projectNode);

                    // The modification count is raised after every write above, and flushAll runs
                    // last.
                    AvPropertyModel.increaseInspectorViewModificationCount(projectNode);
                    projectNode.properties().flushAll();
                    return projectNode;
                }

                // Runs the base handling first and then closes the progress operation, so the
                // monitor does not stay open after a failure.
                protected void handleException(Throwable ex)
                {
                    super.handleException(ex);

                    try
                    {
                        handler.fireOperationEvent(null, null, false);
                    }
                    catch (OperationVetoException e)
                    {
                        // the operation is being ended, a veto is irrelevant here
                    }
                }

                public void finished()
                {
                    // Only a non-null result fires the node update event, but updateView runs
                    // either way and stores whatever get() returned as the screen's project.
                    ProjectNode configNode = get();
                    if (configNode != null)
                    {
                        NodeEventModel.getInstance().fireNodeUpdatedEvent(configNode, 3);
                    }
                    updateView(configNode);

                    try
                    {
                        handler.fireOperationEvent(null, null, false);
                    }
                    catch (OperationVetoException e)
                    {
                        // the operation is being ended, a veto is irrelevant here
                    }

                    // Shown after the progress operation has been closed.
                    ShowMessageDialogInvoker.handleSuccess(PropertyLayoutScreen.this,
                            AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.PropertyLayoutAdminTask.storeData.successMessage.layoutSavedSuccessfully"));
                }
            }.start();
        }
    }

    /**
     * Writes each item's enabled flag under ENABLED_KEY on that item's property node; an empty
     * list writes nothing.
     */
    private static void updateUserProperties(List<UserPropertyItem> userProperties, Node node) throws CommandFailedException
    {
        for (UserPropertyItem item : userProperties) {
            item.getPropertyNode().properties().set(
                    PropertyNode.ENABLED_KEY,
                    item.isEnabled());
        }
    }

    /**
     * Sends both resolution settings on the project in one SetSettingsCommand. If the settings are
     * not yet registered on the node, it registers the resolution properties and sends the same
     * map once more; a failure on that second try propagates to the caller.
     */
    private static void updateResolutionList(List<ResolutionModelItem> items, boolean newResolutionsActiveEnabled, final ProjectNode node) throws CommandFailedException, OperationVetoException
    {
        Map<PropertyKey, Object> map = new HashMap<PropertyKey, Object>();
        map.put(AvPropertyKeys.ENABLED_RESOLUTIONS, toDelimitedString(items));
        map.put(AvPropertyKeys.SETTING_NEW_RESOLUTIONS_AUTOMATICALLY, newResolutionsActiveEnabled);
        try
        {
            SetSettingsCommand.create(map).execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
        }
        catch (SettingsNotRegisteredException e)
        {
            AvGetEnabledResolutionsCommand.registerResolutionsProperties(node);
            SetSettingsCommand.create(map).execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
        }
    }

    /**
     * Joins the default names of enabled items with '|' in list order; for enabled A, disabled B
     * and enabled C the loop builds 'A|C|'.
     */
    private static String toDelimitedString(List<ResolutionModelItem> items)
    {
        StringBuilder buf = new StringBuilder();
        for (ResolutionModelItem item : items)
        {
            if (item.isEnabled())
            {
                buf.append(item.getDefaultName()).append("|");
            }
        }
        // Drops the trailing separator, giving 'A|C'; with no enabled items the buffer is empty
        // and the result is an empty string.
        int length = buf.length();
        if (length > 0)
        {
            buf.delete(length - 1, length);
        }
        return buf.toString();
    }
}
