/*
 * Base panel for conditions that combine a user and a time. The panel itself holds a "by" label
 * and a user combo box. The TimePanel is built from an ArgumentListModel and exposed as the
 * extended search component rather than added here. Users are loaded only while the project is
 * connected, with ANYONE offered and selected at construction. Preparation and validation do
 * nothing, and subclasses call fireChangeEvent to notify listeners registered on this panel.
 */
package net.lorrerel.GUI.search.component;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.combobox.UserComboBox;
import net.lorrerel.GUI.search.events.SearchStateChangeSupport;
import net.lorrerel.GUI.search.events.SearchStateChangedListener;
import net.lorrerel.JXDK.ProjectNode;

abstract class AbstractTimeUserSearchComponent extends JPanel implements ExtendedSearchComponent {

    protected static final String ACTION_SEARCH = "action_search";
    protected static final String USER_SEARCH = "user_search";
    protected static final String ANYTIME_SEARCH = "anytime_search";
    protected static final String TODAY_SEARCH = "today_search";
    protected static final String BETWEEN_SEARCH = "between_search";
    protected static final String AFTER_SEARCH = "after_search";
    protected static final String BEFORE_SEARCH = "before_search";
    protected final ProjectNode project;
    protected final String id;
    protected final UserComboBox userComboBox;
    protected final TimePanel timePanel;
    private String displayName;
    static final String PANEL_NAME = "time.user.search.component.panel";
    static final String USER_CHOOSER_NAME = "time.user.search.component.user.chooser.combobox";
    static final String TIME_PANEL_NAME = "time.user.search.component.time.panel";


    /**
     * The project and identifier must be non-null. A null argModel is replaced with a new, empty
     * ArgumentListModel.
     */
    protected AbstractTimeUserSearchComponent(ProjectNode project, String identifier, ArgumentListModel argModel) {
        if (project == null) {
            throw new NullPointerException("project");
        }
        if (identifier == null) {
            throw new NullPointerException("identifier");
        }
        if (argModel == null) {
            argModel = new ArgumentListModel();
        }

        this.project = project;
        this.id = identifier;

        setName(PANEL_NAME);
        // Not added to this panel; hosts get it through getExtendedSearchComponent.
        timePanel = new TimePanel(argModel);
        timePanel.setName(TIME_PANEL_NAME);
        setLayout(new GridBagLayout());

        String by = GuiLocalization.getInstance().getString("net.lorrerel.GUI.SearchDialog.ByLabel.Text");
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 4, 0, 0);

        add(new JLabel(by), c);

        userComboBox = new UserComboBox();
        userComboBox.setName(USER_CHOOSER_NAME);
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        // REMAINDER together with weightx 1.0 gives the combo box the rest of the row and all the
        // extra width.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(0, 4, 0, 0);

        c.weightx = 1.0;
        add(userComboBox, c);

        // Preselects ANYONE. If the project is not connected, nothing is loaded, so the combo box
        // stays empty.
        selectUser(UserComboBox.ANYONE.getName());

    }

    public TimePanel getTimePanel() {
        return timePanel;
    }

    public void prepareSearch() throws InterruptedException {
    }


    public final String getIdentifier() {
        return id;
    }

    public UserComboBox getUserComboBox() {
        return userComboBox;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Reloads the users each call, adding ANYONE as a virtual entry and selecting the given name.
     * It does nothing while the project is disconnected.
     */
    public final void selectUser(String userName) {
        if (project.isConnected()) {
            userComboBox.loadUsers(project, new UserComboBox.VirtualUserNode[]{UserComboBox.ANYONE}, userName);
        }
    }

    protected void fireChangeEvent() {
        SearchStateChangeSupport.fireSearchStateChanged(listenerList, this);
    }

    public void addSearchStateChangedListener(SearchStateChangedListener l) {
        listenerList.add(SearchStateChangedListener.class, l);
    }

    public void removeSearchStateChangedListener(SearchStateChangedListener l) {
        listenerList.remove(SearchStateChangedListener.class, l);
    }


    public JComponent getExtendedSearchComponent() {
        return timePanel;
    }

    /**
     * Always enabled, so SimpleSearchPane always includes it.
     */
    public boolean isSearchComponentEnabled() {
        return true;
    }

    public void validateSearch() throws SearchValidateException {
    }

}
