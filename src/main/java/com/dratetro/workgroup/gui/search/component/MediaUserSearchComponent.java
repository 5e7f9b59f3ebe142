/*
 * Builds a search panel that pairs a mode combo box with a user selection panel, and converts its
 * state to and from a search model tree. The user panel is shown only while the In mode is
 * selected, and validation requires at least one selected user in that mode. toSearchModelElement
 * writes a group named by the component id. That group holds a "userGroup" group with one
 * MediaUserCondition identified "user". fromSearchModelElement reads back exactly that shape, so
 * the two methods must change together.
 */
package com.dratetro.workgroup.gui.search.component;

import com.dratetro.workgroup.gui.search.MediaUserSelectionPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.component.SearchValidateException;
import net.lorrerel.GUI.search.events.SearchStateChangeSupport;
import net.lorrerel.GUI.search.events.SearchStateChangedListener;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.MediaUserCondition;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.search.model.SearchModelGroup;
import net.lorrerel.JXDK.ProjectNode;

public class MediaUserSearchComponent
  extends JPanel
  implements SearchComponent
{
  private final String id;
  private String displayName;

  /**
   * Names given through setName to the outer panel, the combo box and the selection panel; they
   * are visible within the package.
   */
  static final String PANEL_NAME = "media.search.user.panel";
  static final String USER_SELECTOR = "media.search.user.selector.combo.box";
  static final String SELECTION_PANEL = "media.search.user.selector.panel";

  private final JComboBox modeBox;
  private final MediaUserSelectionPanel userPanel;

  /**
   * The combo entries are the modes' display names, and getUserSearchMode maps the selected string
   * back through Mode.byDisplayName, so each entry must match a mode's display name.
   */
  private static final String ALL_USER = MediaUserCondition.Mode.All.getDisplayName();
  private static final String NONE_USER = MediaUserCondition.Mode.None.getDisplayName();
  private static final String ANY_USER = MediaUserCondition.Mode.Any.getDisplayName();
  private static final String IN_USER = MediaUserCondition.Mode.In.getDisplayName();

  private static final String LOCALIZATION_PREFIX = MediaUserSearchComponent.class.getName();

  /**
   * Looked up once, when the class loads, and used as the validation message when the In mode has
   * no users selected.
   */
  private static final String NO_USER_ERROR = GuiLocalization.getInstance().getString(LOCALIZATION_PREFIX+".NoUser.Error");

  public MediaUserSearchComponent(String id, ProjectNode project, boolean showFullPanel) {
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
    String[] selectList;
    // The full panel offers all four modes with Any first, so Any starts selected and the user
    // panel starts hidden. Otherwise In is the only entry, the combo is disabled because it has a
    // single item, and the user panel starts visible.
    if(showFullPanel) {
      selectList = new String[] {ANY_USER, ALL_USER, NONE_USER, IN_USER};
    } else {
      selectList = new String[] {IN_USER};
    }

    modeBox = new JComboBox(selectList);
    modeBox.setEnabled(selectList.length > 1);
    modeBox.setName(USER_SELECTOR);
    modeBox.setOpaque(false);
    add(modeBox, gbc);

    gbc.gridx = 1;
    gbc.gridy = 0;

    // The user panel's visibility is set once from the combo's initial selection, before the
    // listener below is attached, because that initial choice produces no item event.
    userPanel = new MediaUserSelectionPanel(project, !showFullPanel);
    userPanel.setName(SELECTION_PANEL);
    userPanel.setOpaque(false);

    // set initial state
    userPanel.setVisible(showUserPanel(getUserSearchMode()));

    add(userPanel, gbc);

    modeBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent ievt) {
        // Only SELECTED events act; the DESELECTED event for the previous item is ignored, so
        // visibility is recomputed once per change.
        if(ievt.getStateChange()==ItemEvent.SELECTED) {
          userPanel.setVisible(showUserPanel(getUserSearchMode()));
        }
      }
    });

    setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
  }

  /**
   * Only In uses an explicit user list; in Any, All and None the selection panel is hidden and its
   * contents are not saved.
   */
  private boolean showUserPanel(MediaUserCondition.Mode mode) {
    return mode == MediaUserCondition.Mode.In;
  }

  private MediaUserCondition.Mode getUserSearchMode() {
    return MediaUserCondition.Mode.byDisplayName((String)modeBox.getSelectedItem());
  }

  private void setUserSearchMode(MediaUserCondition.Mode m) {
    modeBox.setSelectedItem(m.getDisplayName());
  }

  public void prepareSearch() {
  }

  public void validateSearch()
    throws SearchValidateException
  {
    // Only the In mode needs names. An empty selection there raises SearchValidateException with
    // NO_USER_ERROR, while the other modes always pass.
    if(getUserSearchMode()== MediaUserCondition.Mode.In) {
      if(userPanel.getSelection().size() == 0) {
        throw new SearchValidateException(this, NO_USER_ERROR);
      }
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
   * Expects the group shape produced by toSearchModelElement. A wrong element type surfaces as a
   * ClassCastException and is rethrown as SearchModelException, while a null element escapes as
   * NullPointerException because only the cast failure is caught.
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
      // A group without a "userGroup" child leaves the current mode and selection unchanged; a
      // group that has one but lacks the "user" condition is rejected as an illegal model.
      if(group.findSearchModelElement("userGroup", false) != null) {
        group = (SearchModelGroup)group.findSearchModelElement("userGroup", false);

        MediaUserCondition condition = (MediaUserCondition)group.findSearchModelElement("user", false);
        if(condition == null) {
          throw new SearchModelException("Illegal model");
        }
        // When the selection panel reports that it selects the current user, the stored mode and
        // names are not applied. Otherwise the mode is set first, which fires the combo listener,
        // and names are restored only for In. For example, a stored Any condition clears the
        // selection to an empty set.
        if(!userPanel.isSelectCurrentUser()) {
          setUserSearchMode(condition.getMode());
          userPanel.setSelection(showUserPanel(condition.getMode())?condition.getFullNames(): Collections.<String>emptySet());
        }
      }
    }
    catch(ClassCastException cce) {
      throw new SearchModelException("Unexprected Type");
    }
  }

  public SearchModelElement toSearchModelElement() {
    SearchModelGroup group = new SearchModelGroup(id, GroupOperator.AND);

      SearchModelGroup userGroup = new SearchModelGroup("userGroup", GroupOperator.AND);
      MediaUserCondition.Mode mode = getUserSearchMode();
      // Outside the In mode the names are written as an empty set, so a saved Any, All or None
      // condition carries none of the panel's leftover selection.
      userGroup.add(new MediaUserCondition(mode, showUserPanel(mode)?userPanel.getSelection(): Collections.<String> emptySet(), "user"));
      group.add(userGroup);

    return group;
  }
}
