package com.dratetro.workgroup.gui.switchpane.menu;

import com.dratetro.workgroup.abplugins.util.AvNodeFilter;
import com.dratetro.workgroup.gui.switchpane.DefaultFilterModel;
import com.dratetro.workgroup.gui.switchpane.FilterElement;
import com.dratetro.workgroup.gui.switchpane.FilterModel;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.menu.DynamicPopupBuilder;
import net.lorrerel.GUI.menu.MenuCreator;
import net.lorrerel.GUI.menu.SectionId;
import net.lorrerel.GUI.model.filters.DefaultViewNodeFilter;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Lists;
import net.lorrerel.common.ResourceUtilities;

/**
 * This class returns the popup menu for all the available filter modifiers.
 * The following list describes the classes used to build up the menu:
 *
 * <ul>
 *   <li> {@link SetFilterAction}: One instance of this action per filter element performs the change of the current filter.
 *   <li> {@link com.dratetro.workgroup.gui.switchpane.FilterElement} and {@link com.dratetro.workgroup.gui.switchpane.FilterModel}
 *       are the back-end classes to manage and store the infos of the filter elements .
 * </ul>
 */

public final class FilterMenuBuilder extends DynamicPopupBuilder {

  /**
   * Matches nodes that are Node instances but not FolderNode instances, so folders are excluded
   * from the asset-only filters built below.
   */
  private static final NodeFilter fileFilter = new ClassNodeFilter() {
    {
      accept(Node.class);
      reject(FolderNode.class);
    }
  };

  private MenuCreator rootMenu;
  private NodeSwitchPane switchPane;
  private FilterModel model;

  public FilterMenuBuilder(NodeSwitchPane switchPane, FilterModel model) {
    // Both arguments are required; each null check throws with the argument's name so the failing
    // one is identifiable.
    if (model == null) {
      throw new NullPointerException("model");
    }

    if (switchPane == null) {
      throw new NullPointerException("switchPane");
    }

    this.model = model;
    this.switchPane = switchPane;
  }


  /**
   * Creates a filter element.
   * @param nameKey - The name key of the filter element.
   * @param iconResource - A string to a icon where the FilterElement has.
   * @param filter - A filter for the FilterElement.
   * @return - A filter element with the parameters.
   */
  private static FilterElement createElement(String nameKey, String iconResource, NodeFilter filter) {
    return new FilterElement(filter, GuiLocalization.getInstance().getString(nameKey), ResourceUtilities.loadIconResource(iconResource));
  }

  /**
   * Creates a default filter model.
   * @param baseNodeFilter - The base filter against which is filtered.
   * @return - Default filter model with an element set to the given base filter.
   */
  public static FilterModel createDefaultFilterModel(NodeFilter baseNodeFilter) {
    // A null base filter falls back to the shared default view filter, so the model always
    // receives three elements with a non-null base.
    if (baseNodeFilter == null) {
      baseNodeFilter = DefaultViewNodeFilter.getDefaultInstance();
    }

    DefaultFilterModel model = new DefaultFilterModel();
    model.setContent(createDefaultFilterModelElements(baseNodeFilter));

    return model;
  }

  /**
   * Creates a default filter model elements.
   * @param baseNodeFilter - The base filter against which is filtered.
   * @return - A list of filter elements.
   */
  public static List<FilterElement> createDefaultFilterModelElements(NodeFilter baseNodeFilter) {
    // Avid assets are non-folder nodes accepted by AvNodeFilter, further restricted by the base
    // filter.
    NodeFilter onlyAvidAssetFilter = Filters.and(baseNodeFilter, Filters.and(new AvNodeFilter(), fileFilter));
    // File assets are the complement within non-folder nodes: accepted by fileFilter but rejected
    // by AvNodeFilter. Together with the Avid filter this splits files into two disjoint sets,
    // while folders appear only under "show all".
    NodeFilter onlyFileAssetFilter = Filters.and(baseNodeFilter, Filters.and(fileFilter, Filters.not(new AvNodeFilter())));

    List<FilterElement> elements = Lists.newArrayList();

    // Order here is the menu order: the unrestricted base filter first, then Avid assets, then
    // file assets.
    elements.add(createElement("com.dratetro.workgroup.gui.switchpane.menu.FilterMenuBuilder.FilterElement.ShowAllAssets", "com/dratetro/workgroup/resources/images/buttons/filter_all.png", baseNodeFilter));
    elements.add(createElement("com.dratetro.workgroup.gui.switchpane.menu.FilterMenuBuilder.FilterElement.ShowAvidAssets", "com/dratetro/workgroup/resources/images/buttons/filter_avid_assets.png", onlyAvidAssetFilter));
    elements.add(createElement("com.dratetro.workgroup.gui.switchpane.menu.FilterMenuBuilder.FilterElement.ShowFileAssets", "com/dratetro/workgroup/resources/images/buttons/filter_file_assets.png", onlyFileAssetFilter));

    return elements;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DynamicPopupBuilder createMenu() throws CommandFailedException {
    // A fresh MenuCreator is built on every call, so the menu reflects the model's current
    // elements; getPopupMenu throws until this has run once.
    rootMenu = new MenuCreator();
    SectionId section = SectionId.valueOf("section");

    for (FilterElement element : model) {
      SetFilterAction action = new SetFilterAction(switchPane, element);
      action.setIcon(element.getIcon());
      // The name listener replaces this builder's action whenever the action fires a non-null
      // name, which makes the chosen filter the button's current action.
      addNameListener(action);

      rootMenu.append(section, action);
    }
    return this;
  }

  /**
   * {@inheritDoc}
   */
  public MenuCreator getPopupMenu(InputEvent event) {
    // getPopupMenu is only valid after createMenu.
    if (rootMenu == null) {
      throw new NullPointerException("rootMenu");
    }

    return rootMenu;
  }

  /**
   * Implements the action which set the selected filter as the one used for the switchpane.
   */
  private final class SetFilterAction extends AbstractGUIAction {

    private NodeSwitchPane switchPane;
    private FilterElement filterElement;

    public SetFilterAction(NodeSwitchPane switchPane, FilterElement filterElement) {
      setName(filterElement.getDisplayName());
      setEnabled(true);

      this.switchPane = switchPane;
      this.filterElement = filterElement;
    }

    public void actionPerformed(ActionEvent e) {
      // The switch pane filter is applied before the model selection is updated, so listeners on
      // the model see the filter already in effect.
      switchPane.setViewModifierFilter(filterElement.getFilter());
      model.setSelectedItem(filterElement);

      // The old value is always null so the change event always fires, even when the name is
      // unchanged.
      firePropertyChange("name", null, filterElement.getDisplayName());
    }
  }

  /**
   * Listens to the name property and invokes setAction for every change to a non-null name.
   */
  @Override
  public PropertyChangeListener getNameListener(final AbstractGUIAction action) {
    return new PropertyChangeListener() {
      public void propertyChange(final PropertyChangeEvent evt) {
        // Only "name" events matter; the update is deferred to the Swing event thread, and a null
        // new value is ignored.
        if ("name".equals(evt.getPropertyName())) {
          SwingTask.invokeLater(new Runnable() {
            public void run() {
              if (evt.getNewValue() != null) {
                FilterMenuBuilder.this.setAction(action);
              }
            }
          });
        }
      }
    };
  }

}
