/*
 * Builds a search panel where a combo chooses between searching any workspace and searching
 * selected workspaces; the workspace selection panel is shown only for the second choice.
 * validateSearch rejects the selected-workspaces choice when nothing is selected.
 * toSearchModelElement writes a group named by the component id containing a "workspaceGroup"
 * group with one MediaWorkspaceCondition identified "workspace". fromSearchModelElement restores
 * the panel from that same shape.
 */
package com.dratetro.workgroup.gui.search.component;

import com.dratetro.workgroup.gui.search.MediaWorkspaceSelectionPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.component.SearchValidateException;
import net.lorrerel.GUI.search.events.SearchStateChangeSupport;
import net.lorrerel.GUI.search.events.SearchStateChangedListener;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.MediaWorkspaceCondition;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.search.model.SearchModelGroup;
import net.lorrerel.JXDK.ProjectNode;

public class MediaWorkspaceSearchComponent
  extends JPanel
  implements SearchComponent
{
  private final String id;
  private String displayName;

  static final String PANEL_NAME = "media.workspace.component.panel";
  static final String WORKSPACE_SELECTOR = "media.workspace.selector.combo.box";
  static final String SELECTION_PANEL = "media.workspace.selection.panel";
  
  private final JComboBox modeBox;
  private final MediaWorkspaceSelectionPanel workspacePanel;

  private static final String LOCALIZATION_PREFIX = MediaWorkspaceSearchComponent.class.getName();
  /**
   * Both combo entries are localized strings loaded when the class loads. The mode is identified
   * by comparing the selected item against them, so the two strings must differ for the modes to
   * be told apart.
   */
  static final String ANY_WORKSPACE = GuiLocalization.getInstance().getString(LOCALIZATION_PREFIX+".AnyWorkspace");
  static final String SELECT_WORKSPACE = GuiLocalization.getInstance().getString(LOCALIZATION_PREFIX+".SelectWorkspace");

  private static final String[] MODE_SELECTIONS = new String[] {ANY_WORKSPACE, SELECT_WORKSPACE};

  private static final String NO_WORKSPACE_ERROR = GuiLocalization.getInstance().getString(LOCALIZATION_PREFIX+".NoWorkspace.Error");
  
  public MediaWorkspaceSearchComponent(String id, ProjectNode project) {
    if(id == null) {
      throw new NullPointerException("id");
    }

    if(project == null) {
      throw new NullPointerException("project");
    }

    this.id = id;

    setName(PANEL_NAME);
    setLayout(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;
    gbc.gridx = 0;
    gbc.gridy = 0;
    // ANY_WORKSPACE is first in MODE_SELECTIONS, so it is the initial selection, which is why the
    // workspace panel below starts hidden.
    modeBox = new JComboBox(MODE_SELECTIONS);
    modeBox.setName(WORKSPACE_SELECTOR);
    modeBox.setOpaque(false);
    add(modeBox, gbc);
    gbc.gridx = 1;
    gbc.gridy = 0;

    workspacePanel = new MediaWorkspaceSelectionPanel(project);
    workspacePanel.setName(SELECTION_PANEL);
    workspacePanel.setOpaque(false);
    workspacePanel.setVisible(false);

    add(workspacePanel, gbc);

    modeBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent ievt) {
        if(ievt.getStateChange()==ItemEvent.SELECTED) {
          Object selection = ievt.getItem();
          // The item is compared by reference with SELECT_WORKSPACE; this matches because the
          // combo holds the very string objects from MODE_SELECTIONS.
          if(selection == SELECT_WORKSPACE) {
            workspacePanel.setVisible(true);
          } else {
            workspacePanel.setVisible(false);
          }
        }
      }
    });

    setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
  }

  /**
   * True only while the any-workspace entry is selected; the other entry counts as a search in
   * chosen workspaces.
   */
  private boolean isAnyWorkspaceSearch() {
    return ANY_WORKSPACE.equals(modeBox.getSelectedItem());
  }

  /**
   * Changing the combo selection fires the item listener, which also shows or hides the workspace
   * panel.
   */
  private void setAnyWorkspaceSearch(boolean anySearch) {
    modeBox.setSelectedItem(anySearch?ANY_WORKSPACE:SELECT_WORKSPACE);
  }

  public void prepareSearch() {
   
  }

  public void validateSearch()
    throws SearchValidateException
  {
    // The selection is read in either mode but only checked when specific workspaces are required.
    // For example, SELECT_WORKSPACE with an empty collection throws with NO_WORKSPACE_ERROR.
    final boolean anySearch = isAnyWorkspaceSearch();
    final Collection<String> selection = workspacePanel.getSelection();

    if(!anySearch && (selection.size() == 0)) {
      throw new SearchValidateException(this, NO_WORKSPACE_ERROR);
    }
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getIdentifier() {
    return id;
  }

  public boolean isSearchComponentEnabled() {
    return true;
  }

  /**
   * Listeners are stored in JComponent's inherited listenerList under the
   * SearchStateChangedListener type.
   */
  public void addSearchStateChangedListener(SearchStateChangedListener listener) {
    listenerList.add(SearchStateChangedListener.class, listener);
  }

  public void removeSearchStateChangedListener(SearchStateChangedListener listener) {
    listenerList.remove(SearchStateChangedListener.class, listener);
  }

  protected void fireSearchStateChanged() {
     SearchStateChangeSupport.fireSearchStateChanged(listenerList, this);
  }

  /**
   * A ClassCastException from an unexpected element type is rethrown as SearchModelException,
   * while a null element still escapes as NullPointerException.
   */
  public void fromSearchModelElement(SearchModelElement e) throws SearchModelException {
    try {
      if(e == null) {
        throw new NullPointerException("element");
      }

      if(e.getIdentifier().equals(id) == false) {
        throw new SearchModelException("Invalid identifier Element Id: "+e.getIdentifier()+" Component Id: "+id);
      }

      SearchModelGroup group = (SearchModelGroup)e;
      // Without a "workspaceGroup" child the panel keeps its current state; with one, a missing
      // "workspace" condition is rejected as an illegal model.
      if(group.findSearchModelElement("workspaceGroup", false) != null) {
        group = (SearchModelGroup)group.findSearchModelElement("workspaceGroup", false);

        MediaWorkspaceCondition condition = (MediaWorkspaceCondition)group.findSearchModelElement("workspace", false);
        if(condition == null) {
          throw new SearchModelException("Illegal model");
        }

        // The workspace list is restored before the mode, so switching to select mode reveals a
        // panel that already holds the saved selection.
        workspacePanel.setSelection(condition.getWorkspaces());
        setAnyWorkspaceSearch(condition.isAnyWorkspace());
      }
    }
    catch(ClassCastException cce) {
      throw new SearchModelException("Unexprected Type");
    }
  }

  public SearchModelElement toSearchModelElement() {
    SearchModelGroup group = new SearchModelGroup(id, GroupOperator.AND);

      SearchModelGroup userGroup = new SearchModelGroup("workspaceGroup", GroupOperator.AND);
      // The panel's selection is written whatever the mode, so an any-workspace condition can
      // still carry workspace names, and restoring it puts them back into the hidden panel.
      Collection<String> workspaces = workspacePanel.getSelection();
      userGroup.add(new MediaWorkspaceCondition(isAnyWorkspaceSearch(), workspaces, "workspace"));
      group.add(userGroup);

    return group;
  }
}
