package com.dratetro.workgroup.gui.switchpane.menu;

import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.actions.ApplyViewPresetAction;
import com.dratetro.workgroup.actions.ConfigureResolutionViewAction;
import com.dratetro.workgroup.actions.ConfigureViewPropertiesAction;
import com.dratetro.workgroup.actions.CreateViewPresetAction;
import com.dratetro.workgroup.actions.ManageViewPresetsAction;
import com.dratetro.workgroup.gui.viewpresets.ViewPresetModelEntry;
import com.dratetro.workgroup.gui.viewpresets.ViewPresetUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.components.PublicResourceCheckBox;
import net.lorrerel.GUI.menu.DynamicPopupBuilder;
import net.lorrerel.GUI.menu.MenuCreator;
import net.lorrerel.GUI.menu.SectionId;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.ProjectNode;

/**
 * This class provides the popup menu with all actions
 * to manage and apply the view presets. Furthermore it contains the
 * actions to configure the different aspects of the switchpane.
 *
 * <p>The following actions are used to build up the menu:
 * <ul>
 *   <li>{@link ApplyDefaultPresetAction}: Applies a defined default view to the switch pane.
 *   <li>{@link ConfigureViewPropertiesAction}: use to configure the different aspects of {@link NodeSwitchPane}
 *   <li>{@link ConfigureResolutionViewAction}: use to configure the resolution of {@link NodeSwitchPane}
 *   <li>{@link CreateViewPresetAction}: creates a new view preset
 *   <li>{@link ManageViewPresetsAction}: manages the existing view presets
 *   <li>{@link ApplyViewPresetAction}: provides an action for every {@link ViewPresetModelEntry}
 * </ul>
 */
public final class ViewPresetMenuBuilder extends DynamicPopupBuilder {
  private final static String VIEW_PRESET_SECTION = "GroupedTableMenuBuilder.view_presets";
  private final static String RESOLUTION_SECTION = "GroupedTableMenuBuilder.resolutions";
  private final static String APPLY_VIEW_PRESET_SECTION = "GroupedTableMenuBuilder.view_presets.apply";

  public final static String VIEW_CHANGED = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.switchpane.SwitchPaneButtonHeader.menubutton.view_presets.viewChanged");

  public final static String DEFAULT_VIEW_PRESET_NAME = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.switchpane.SwitchPaneButtonHeader.menubutton.view_presets.initialDefaultPreset");

  private MenuCreator rootMenu;
  private NodeSwitchPane switchPane;

  /**
   * Constructor to build the menu.
   *
   * @param switchPane - The switchpane which can be configured.
   */
  public ViewPresetMenuBuilder(NodeSwitchPane switchPane) {
    this.switchPane = switchPane;
  }

  /**
   * Creates the menu actions and with default properties.
   *
   * @return This instance, or null if no connected project is available.
   */
  @Override
  public DynamicPopupBuilder createMenu() throws CommandFailedException {
    rootMenu = new MenuCreator();
    SectionId section = SectionId.valueOf(RESOLUTION_SECTION);

    // Falls back to the default project when the switch pane has no current project; with neither
    // available, or when the project is not connected, createMenu returns null instead of this
    // builder.
    ProjectNode project = JXDKUtilities.getProjectNode(switchPane.getCurrentProject());
    if (project == null) {
      project = AvUtil.getDefaultProject();
    }

    if (project != null && project.isConnected()) {
      ConfigureViewPropertiesAction configureViewPropertiesAction = new ConfigureViewPropertiesAction(switchPane);
      ConfigureResolutionViewAction configureResolutionsAction = new ConfigureResolutionViewAction(switchPane);
      CreateViewPresetAction createViewPresetAction = new CreateViewPresetAction(switchPane);
      // Only actions that fire "name" events get the listener; the two configure actions do not
      // rename the menu button.
      addNameListener(createViewPresetAction);
      ManageViewPresetsAction manageViewPresetsAction = new ManageViewPresetsAction(switchPane);
      addNameListener(manageViewPresetsAction);
      ApplyDefaultPresetAction defaultAction = new ApplyDefaultPresetAction(project, switchPane);
      addNameListener(defaultAction);

      // Each action gets the same resolved project, which may be the default project rather than
      // the switch pane's own.
      configureViewPropertiesAction.setProject(project);
      configureResolutionsAction.setProject(project);
      createViewPresetAction.setProject(project);
      manageViewPresetsAction.setProject(project);

      // Menu sections appear in append order: default and configuration actions, then
      // create/manage, then one entry per preset.
      rootMenu.append(section, defaultAction, configureViewPropertiesAction, configureResolutionsAction);

      section = SectionId.valueOf(VIEW_PRESET_SECTION);
      rootMenu.append(section, createViewPresetAction, manageViewPresetsAction);

      // fill menu with view presets
      section = SectionId.valueOf(APPLY_VIEW_PRESET_SECTION);
      List<ViewPresetModelEntry> viewPresets = ViewPresetUtilities.getLightViewPreset(project);
      // Presets are sorted by display name with String.compareTo, which is case-sensitive, so
      // "Zeta" sorts before "alpha".
      Collections.sort(viewPresets, new Comparator<ViewPresetModelEntry>() {
        public int compare(ViewPresetModelEntry o1, ViewPresetModelEntry o2) {
          return o1.getDisplayName().compareTo(o2.getDisplayName());
        }
      });
      for (ViewPresetModelEntry viewPreset : viewPresets) {
        ApplyViewPresetAction action = new ApplyViewPresetAction(project, switchPane, viewPreset);
        // The icon shows whether the preset is public or private.
        action.setIcon(PublicResourceCheckBox.getResourceIcon(viewPreset.isPublic()));
        rootMenu.append(section, action);
        addNameListener(action);
      }
    } else {
      return null;
    }

    return this;
  }

  /**
   * Returns the menu built by {@link #createMenu()}.
   *
   * @param event The input event.
   */
  public MenuCreator getPopupMenu(InputEvent event) {
    // Returns null until createMenu has built a menu, and stays null after a createMenu call that
    // found no connected project.
    return rootMenu;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PropertyChangeListener getNameListener() {
    return new PropertyChangeListener() {
      public void propertyChange(final PropertyChangeEvent evt) {
        if ("name".equals(evt.getPropertyName())) {
          SwingTask.invokeLater(new Runnable() {
            public void run() {
              if (evt.getNewValue() != null) {
                // The button label follows the latest name. A cleared name shows the old name with
                // a "*" appended, for example "Edit" becomes "Edit*". When both values are null,
                // the generic VIEW_CHANGED text is shown.
                ViewPresetMenuBuilder.this.setName(evt.getNewValue() + "");
              } else if (evt.getOldValue() != null) {
                ViewPresetMenuBuilder.this.setName(evt.getOldValue() + "*");
              } else {
                ViewPresetMenuBuilder.this.setName(VIEW_CHANGED);
              }
            }
          });
        }
      }
    };
  }

  /**
   * Applies a defined default view to the switch pane.
   */
  private static final class ApplyDefaultPresetAction extends AbstractGUIAction {
    private ProjectNode project;
    private NodeSwitchPane switchPane;

    /**
     * Creates this AbstractAction.
     *
     * @param project - The current project.
     * @param switchPane - The switchpane with which is working.
     */
    public ApplyDefaultPresetAction(ProjectNode project, NodeSwitchPane switchPane) {
      // Unlike the other actions, this one passes false to the superclass constructor.
      super(false);
      setName(DEFAULT_VIEW_PRESET_NAME);
      setEnabled(true);

      this.switchPane = switchPane;
      this.project = project;
    }

    /**
     * Flushes the project properties in the background and then resets the switch pane to its default view.
     *
     * @param e The immediately reponsible event for this action call.
     */
    public void actionPerformed(ActionEvent e) {

      new AvidSwingWorker() {
        @Override
        public Object construct() throws Exception {

          // The connection is rechecked at run time because the project may have disconnected
          // since the menu was built.
          if (project != null && project.isConnected()) {
            // Project properties are flushed on the worker thread before finished() resets the
            // view on the Swing thread, so the reset follows the flush.
            project.properties().flushAll();
          }

          return null;
        }

        @Override
        public void finished() {

          // applies the default view for the currently selected project
          switchPane.setToDefault(project);
          switchPane.repaint();
          SwingTask.invokeLater(new Runnable() {
            public void run() {
              // Fires a name event with a null old value so the builder's listener relabels the
              // menu button with the default preset name after the reset.
              ApplyDefaultPresetAction.this.firePropertyChange("name", null, ApplyDefaultPresetAction.this.getName());
            }
          });
        }
      }.start();
    }
  }
}
