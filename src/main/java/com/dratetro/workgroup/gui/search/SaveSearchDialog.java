/*
 * Modal dialog for naming, describing and choosing a stored search to overwrite. Workers fill in
 * the window title and the list of saved searches. Selecting a row starts a LoadDetailsJob that
 * locks the input fields, then fills them from that node. Each button records an option code and
 * disposes the dialog, and showDialog returns that code. Save is enabled only while a row is
 * selected, and Save as new only while the trimmed name is not empty.
 */
package com.dratetro.workgroup.gui.search;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.components.PublicResourceCheckBox;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.list.ListUtilities;
import net.lorrerel.GUI.model.EmptyNodeProducer;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.SortableTableModel;
import net.lorrerel.GUI.platf.TextComponentFocusManager;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.CharacterFilterDocument;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;

class SaveSearchDialog extends JDialog {

    /**
     * SaveSearchAction compares the value returned by showDialog against these three codes.
     */
    public static final int SAVE_AS_OPTION = 5;

    public static final int SAVE_OPTION = 0;

    public static final int CANCEL_OPTION = 2;
    
    // States
    private JTextField nameField;

    private JTextArea descriptionField;

    private JCheckBox publicResourceBox;

    private JList searchList;

    private JButton save;

    private JButton saveAsNew;
    
    private JButton cancel;

    // Misc
    private ProjectNode project;

    private DbNode searchNode;

    /**
     * Stays CANCEL_OPTION unless a button handler overwrites it, so closing the window counts as
     * cancel.
     */
    private int resultOption = CANCEL_OPTION;

    /**
     * Remembers the caller's permission, so that setInputFieldsEditable(true) cannot re-enable a
     * box the caller disabled.
     */
    private boolean publicBoxEnabled = true;

    private NodeProducer producer;

    /**
     * The most recently started details job; LoadDetailsJob.finished compares itself to this field
     * to drop stale results.
     */
    private LoadDetailsJob detailsJob;
    
    // Names
    static final String DIALOG_NAME = "save.search.dialog";

    /**
     * Each name gets the dialog prefix, e.g. "save.search.dialog.name.textfield", and is passed to
     * setName on its component.
     */
    static final String NAME_FIELD_NAME = DIALOG_NAME + ".name.textfield";

    static final String DESCRIPTION_FIELD_NAME = DIALOG_NAME + ".description.textfield";

    static final String SEARCHES_LIST_NAME = DIALOG_NAME + ".saved.searches.list";

    static final String IS_PUBLIC_CHECKBOX = DIALOG_NAME + ".is.public.resource.checkbox";

    static final String SAVE_AND_CLOSE_BUTTON_NAME = DIALOG_NAME + ".save.and.close.button";

    static final String SAVE_AS_NEW_BUTTON_NAME = DIALOG_NAME + ".save.as.new.button";

    static final String CANCEL_BUTTON_NAME = DIALOG_NAME + ".cancel.button";
    
    
    /**
     * searchNode and project are assigned before initContent, because the list worker started
     * there reads both fields.
     */
    public SaveSearchDialog(Frame owner, ProjectNode project, DbNode searchNode) {
	super(owner, true);
	setName(DIALOG_NAME);
	this.searchNode = searchNode;
	setProject(project);
	initContent();
    }

    private void setProject(ProjectNode project) {
	this.project = project;
	if (project != null) {
	    new SetProjectJob(this, project).start();
	}
    }

    private static final class SetProjectJob extends AvidSwingWorker<String> {

	private final SaveSearchDialog dialog;

	private final ProjectNode project;

	public SetProjectJob(SaveSearchDialog dialog, ProjectNode project) {
	    this.dialog = dialog;
	    this.project = project;
	}
	@Override
	public String construct() throws Exception {
	    // For a project "Alpha" on server "srv1" this yields "Alpha - srv1"; with no server name
	    // it is just "Alpha".
	    String serverName = project.getServerName();
	    if (serverName != null) {
		return project.getName() + " - " + serverName;
	    }
	    return project.getName();
	}

	@Override
	public void finished() {
	    // Replaces the plain title set in initContent with a localized one that includes the
	    // project text.
	    String title = GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.gui.search.SaveSearchDialog.Title", get());
	    dialog.setTitle(title);
	}



    }

    private void initContent() {
        setTitle(localize("com.dratetro.workgroup.gui.search.SaveSearchAction.Name"));

	Container cp = getContentPane();
	cp.setLayout(new BorderLayout());
	JPanel centerPanel = new JPanel(new GridLayout(1, 0));
	centerPanel.add(createSavedSearchPane());
	centerPanel.add(createDetailsPane());
	cp.add(centerPanel, BorderLayout.CENTER);
	cp.add(createButtonPane(), BorderLayout.EAST);
	// Sets the starting button state: no row is selected and the name is empty, so both save
	// buttons begin disabled.
	updateButton();

	addWindowListener(new WindowAdapter() {
	    @Override
	    public void windowOpened(WindowEvent e) {
		nameField.requestFocus();
	    }
	});
    }

    private Component createButtonPane() {
        save = new JButton(localize("net.lorrerel.GUI.UIManager.SaveButtonText"));
        saveAsNew = new JButton(localize("net.lorrerel.GUI.UIManager.SaveAsNewButtonText"));
        cancel = new JButton(localize("net.lorrerel.GUI.UIManager.CancelButtonText"));
        save.setName(SAVE_AND_CLOSE_BUTTON_NAME);
        saveAsNew.setName(SAVE_AS_NEW_BUTTON_NAME);
        cancel.setName(CANCEL_BUTTON_NAME);
        // Caps Save and Cancel at the Save as new button's maximum size.
        save.setMaximumSize(saveAsNew.getMaximumSize());
        cancel.setMaximumSize(saveAsNew.getMaximumSize());

	save.addActionListener(new CloseActionListener(this, SAVE_OPTION));
	saveAsNew.addActionListener(new CloseActionListener(this, SAVE_AS_OPTION));
	cancel.addActionListener(new CloseActionListener(this, CANCEL_OPTION));

	JPanel panel = new JPanel(new VerticalFlowLayout(4));
	panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
	panel.add(save);
	panel.add(saveAsNew);
	panel.add(cancel);

	// Keeps the Enter-key default on Save when it is enabled, otherwise on Save as new. If both
	// are disabled, the previous default is left in place.
	PropertyChangeListener prop = new PropertyChangeListener() {

	    public void propertyChange(PropertyChangeEvent evt) {
		if (save.isEnabled()) {
		    getRootPane().setDefaultButton(save);
		} else if (saveAsNew.isEnabled()) {
		    getRootPane().setDefaultButton(saveAsNew);
		}

	    }
	};
	save.addPropertyChangeListener("enabled", prop);
	saveAsNew.addPropertyChangeListener("enabled", prop);
	return panel;
    }

    private Component createSavedSearchPane() {
        // Starts with an empty producer so the list has a model before the saved searches are
        // loaded.
        searchList = new JList(ListUtilities
		.createDefaultModel(new EmptyNodeProducer(), Arrays.asList(ListUtilities.defaultNodeAttributes)));
	searchList.setName(SEARCHES_LIST_NAME);
	searchList.setCellRenderer(new ListUtilities.DefaultRenderer());
	searchList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	// construct creates the producer for the project's saved searches. finished installs a model
	// over it, keeps the producer so showDialog can dispose it, and selects searchNode.
	new AvidSwingWorker() {
	    @Override
	    public Object construct() throws Exception {
		return SearchUtilities.createSavedSearchesNodeProducer(project, true);
	    }

	    @Override
	    public void finished() {
		NodeProducer producer = (NodeProducer) get();
		SortableTableModel listModel = ListUtilities.createDefaultModel(producer, Arrays.asList(ListUtilities.defaultNodeAttributes));
		SaveSearchDialog.this.producer = producer;
		searchList.setModel(listModel);
		ListUtilities.setSelectedNodes(searchList, Collections.singletonList(searchNode));
	    }
	}.start();

	searchList.addListSelectionListener(new ListSelectionListener() {

	    public void valueChanged(ListSelectionEvent e) {
		// Skips intermediate events while a selection is still changing, so only one details job
		// starts per selection.
		if (e.getValueIsAdjusting()) {
		    return;
		}
		updateButton();
		// Fields stay read-only until the new job finishes. Clearing the selection starts no job
		// and leaves the fields as they are.
		if (getSearchNode() != null) {
		    setInputFieldsEditable(false);
		    detailsJob = new LoadDetailsJob(getSearchNode());
		    detailsJob.start();
		}
	    }
	});

	JPanel panel = new JPanel(new BorderLayout());
	panel.add(new NXNScrollPane(searchList));
	panel.setBorder(BorderFactory.createTitledBorder(localize("com.dratetro.workgroup.gui.search.SaveSearchDialog.SavedSearchListBorder.Title")));
	return panel;
    }

    private Component createDetailsPane() {
	JPanel panel = new JPanel(new GridBagLayout());
	panel.setBorder(BorderFactory.createTitledBorder(
	    localize("com.dratetro.workgroup.gui.search.SaveSearchDialog.DetailsBorder.Title")));
	GridBagConstraints gc;
	JLabel nameLabel = new JLabel(localize("com.dratetro.workgroup.gui.search.SaveSearchDialog.Name"));
	nameLabel.setBackground(Color.RED);
	gc = gc();
	gc.gridwidth = GridBagConstraints.RELATIVE;
	panel.add(nameLabel, gc);

	nameField = new JTextField(20);
	nameField.setName(NAME_FIELD_NAME);
	// Name text goes through a CharacterFilterDocument built from these characters.
	String forbiddenChars = "\"*?/\\|";
	nameField.setDocument(new CharacterFilterDocument(forbiddenChars.toCharArray(), false));
	// Every edit of the name re-runs updateButton, so Save as new follows whether the name is
	// blank.
	nameField.getDocument().addDocumentListener(new ButtonUpdater());
	gc = gc();
	gc.gridwidth = GridBagConstraints.REMAINDER;
	gc.fill = GridBagConstraints.HORIZONTAL;
	panel.add(nameField, gc);

	JLabel descriptionLabel = new JLabel(localize("com.dratetro.workgroup.gui.search.SaveSearchDialog.Description"));
	gc = gc();
	gc.gridwidth = GridBagConstraints.RELATIVE;
	panel.add(descriptionLabel, gc);

	descriptionField = new JTextArea(10, 20);
	descriptionField.setName(DESCRIPTION_FIELD_NAME);
	TextComponentFocusManager.installDefaultTabBehavior(descriptionField);
	// Tab handling is installed again whenever editability flips, which setInputFieldsEditable
	// does around each details load.
	descriptionField.addPropertyChangeListener("editable", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent evt) {
		TextComponentFocusManager.installDefaultTabBehavior(descriptionField);
	    }
	});
	gc = gc();
	gc.gridwidth = GridBagConstraints.REMAINDER;
	gc.fill = GridBagConstraints.BOTH;
	gc.weightx = 1;
	gc.weighty = 1;
	panel.add(new JScrollPane(descriptionField), gc);

	// The public resouce checkbox
	gc = gc();
	gc.gridwidth = GridBagConstraints.RELATIVE;
	panel.add(Box.createHorizontalGlue(), gc);
	publicResourceBox =  new PublicResourceCheckBox();
	publicResourceBox.setName(IS_PUBLIC_CHECKBOX);
	// Checked by default; SaveSearchAction overrides this through setPublicResourceSelected.
	publicResourceBox.setSelected(true);
	gc = gc();
	gc.gridwidth = GridBagConstraints.REMAINDER;
	panel.add(publicResourceBox, gc);
	return panel;
    }

    /**
     * A fresh constraints object per component avoids carrying grid width or fill over from the
     * previous add.
     */
    private GridBagConstraints gc() {
	GridBagConstraints gc = new GridBagConstraints();
	gc.anchor = GridBagConstraints.NORTHWEST;
	gc.insets = new Insets(4, 4, 4, 4);
	return gc;
    }

    public void setSearchName(String name) {
	// Trims the name; a null name throws NullPointerException.
	nameField.setText(name.trim());
    }

    public String getSearchName() {
	// Trimmed, so "  report " is returned as "report".
	return nameField.getText().trim();
    }

    public String getDescription() {
	return descriptionField.getText();
    }

    public void setDescription(String description) {
	descriptionField.setText(description);
    }

    public boolean isPublicResourceSelected() {
	return publicResourceBox.isSelected();
    }

    public void setPublicResourceSelected(boolean selected) {
	publicResourceBox.setSelected(selected);
    }

    public void setPublicResourceEnabled(boolean enabled) {
	publicBoxEnabled = enabled;
	publicResourceBox.setEnabled(enabled);
    }

    public boolean isPublicResourceEnabled() {
	return publicResourceBox.isEnabled();
    }

    public DbNode getSearchNode() {
	// With single selection this is the one selected node, or null when nothing is selected.
	List nodes = ListUtilities.getSelectedNodes(searchList);
	if (nodes.size() > 0) {
	    return (DbNode) nodes.get(0);
	}
	return null;
    }

    private static String localize(String key, Object... arguments) {
	return net.lorrerel.GUI.GuiLocalization.getInstance().formatMessage(key, arguments);
    }

    class LoadDetailsJob extends AvidSwingWorker {
	private DbNode node;

	private boolean publicRes = false;

	private String name;

	private String desc;

	public LoadDetailsJob(DbNode node) {
	    if (node == null) {
		throw new NullPointerException("node");
	    }
	    this.node = node;
	}

        @Override
	public Object construct() throws Exception {
	    name = SearchUtilities.getDisplayName(node);
	    publicRes = SearchUtilities.isPublicSearchNode(node);
	    // An empty string is used when the node has no description.
	    desc = node.properties().getString(PropertyKey.DESCRIPTION_DIRECT, "");
	    return Boolean.TRUE;
	}

        @Override
	public void finished() {
	    // Only the most recently started job may touch the fields.
	    if (detailsJob != this) {
		return;
	    }
	    // Unlocks the fields even when the values are not applied, so the user is not left with
	    // read-only inputs.
	    setInputFieldsEditable(true);

	    // construct returns TRUE only after reading all three values. Otherwise the fields keep
	    // their current text.
	    if (getValue() == Boolean.TRUE) {
		nameField.setText(name);
		publicResourceBox.setSelected(publicRes);
		descriptionField.setText(desc);
	    }
	}
    }

    public void setInputFieldsEditable(boolean edit) {
	nameField.setEditable(edit);
	descriptionField.setEditable(edit);
	// When the caller disabled the public box it stays disabled, whatever edit is.
	if (!publicBoxEnabled) {
	    publicResourceBox.setEnabled(false);
	} else {
	    publicResourceBox.setEnabled(edit);
	}
    }

    /**
     * The result is reset before show(), which on a modal dialog returns only after the dialog is
     * hidden. The list's producer is disposed afterwards.
     */
    public int showDialog() {
	resultOption = CANCEL_OPTION;
	super.show();
	if (producer != null) {
	    producer.dispose();
	}
	return resultOption;
    }

    private void updateButton() {
        boolean saveEnabeld = getSearchNode() != null;
        // A name of only spaces trims to length 0, which disables Save as new.
        boolean saveAsEnabeld = nameField.getText().trim().length() > 0;
        save.setEnabled(saveEnabeld);
        saveAsNew.setEnabled(saveAsEnabeld);
    }

    // The save button is enabled if a row in the list is selected
    // and the New button is enabled if the name field contains at least one character
    class ButtonUpdater implements DocumentListener {
	public void changedUpdate(DocumentEvent e) {
	    updateButton();
	}

	public void insertUpdate(DocumentEvent e) {
	    updateButton();
	}

	public void removeUpdate(DocumentEvent e) {
	    updateButton();
	}
    }
    private class CloseActionListener implements ActionListener {

	private int closeOption;

	private JDialog dialog;

	public CloseActionListener(JDialog dialog, int closeOption) {
	    this.dialog = dialog;
	    this.closeOption = closeOption;
	}

	public void actionPerformed(ActionEvent e) {
	    // The option is stored before dispose, so showDialog returns it once show() unblocks.
	    resultOption = this.closeOption;
	    dialog.dispose();
	}
    }
}
