/*
 * Builds the form for adding a project-based host, with a server chooser, a project combo box
 * whose list follows the chosen server, and an optional nickname. Every change to these inputs
 * calls mainPanel.updateButtons, so the OK button can follow checkInputFields. Pressing Enter in
 * the nickname field calls mainPanel.addAndCreateHostItem. createHostItem passes the selection to
 * AddHostJob, which logs in and adds the host in the background and then calls resetInputFields
 * back on this panel. The components are added as label/field pairs, because makeCompactGrid
 * arranges the children row by row into a 3x2 grid.
 */
package com.dratetro.workgroup.gui.search.config;

import com.dratetro.workgroup.gui.search.RemoteHostListPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.components.ServerChooser;
import net.lorrerel.GUI.layout.SpringUtilities;
import net.lorrerel.JXDK.Project;

/**
 * The default remote host panel.
 * 
 */
public final class DefaultRemoteHostPanel
	extends JPanel
	implements CreateHostItemSupport {
    private ServerChooser serverChooser;
    private ProjectListComboboxModel projectModel;
    private JComboBox projectBox;
    /**
     * The nickname may stay empty, because AddHostJob then builds one from the server and project
     * names.
     */
    private JTextField nickNameField = new JTextField(10);
    private CreateHostParam mainPanel;

    /**
     * The key under which the server chooser keeps its list of recent servers.
     */
    private static final String SERVER_CHOOSER_KEY = "RemoteHostListPanel.SearcherChooser";

    /**
     *	Creates a new instance of <code>DefaultRemoteHostPanel</code>.
     */
    public DefaultRemoteHostPanel(final CreateHostParam mainPanel) {
    	// The SpringLayout is set here because makeCompactGrid at the end of the constructor needs
    	// it.
    	super(new SpringLayout());
    	
    	this.mainPanel = mainPanel;

        this.projectModel = new ProjectListComboboxModel();
        this.projectBox = new JComboBox(projectModel);
        
        serverChooser = new ServerChooser();
        serverChooser.setRecentServersKey(SERVER_CHOOSER_KEY);
        // On every server change, the project list is reloaded for the new server and the box is
        // enabled. The selection is cleared so that no project from the previous server stays
        // selected, and the buttons are refreshed.
        serverChooser.getSelectionModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                projectModel.setServer(serverChooser.getSelectionModel().getSelectedServer());
                projectBox.setEnabled(true);
                projectBox.setSelectedItem(null);
    			mainPanel.updateButtons();
            }
        });
        
    	JLabel hostNameLabel = new JLabel(GuiLocalization.getInstance().getString(
    		"com.dratetro.workgroup.gui.search.ConfigureUnifiedSearchDialog.HostnameLabel"));
    	hostNameLabel.setLabelFor(serverChooser);
   		AbstractAdminScreen.setFixedPreferredWidth(hostNameLabel);
    	
    	add(hostNameLabel);
    	add(serverChooser);
        
    	JLabel projectNameLabel = new JLabel(GuiLocalization.getInstance().getString(
    		"com.dratetro.workgroup.gui.search.ConfigureUnifiedSearchDialog.ProjectNameLabel"));
    	projectNameLabel.setLabelFor(projectBox);
   		AbstractAdminScreen.setFixedPreferredWidth(projectNameLabel);
    	
    	add(projectNameLabel);
    	
        projectBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
    			mainPanel.updateButtons();
            }
        });
    
        // set the model if server is already set
        if (serverChooser.getSelectionModel().getSelectedServer() != null) {
            projectModel.setServer(serverChooser.getSelectionModel().getSelectedServer());
        } else {
            projectBox.setEnabled(false);
        }

        // The project box is added only here, after its label, so that it takes the second cell of
        // row two in the grid.
        add(projectBox);
        
    	JLabel nickNameLabel = new JLabel(GuiLocalization.getInstance().getString(
    		"com.dratetro.workgroup.gui.search.ConfigureUnifiedSearchDialog.NicknameLabel"));
    	nickNameLabel.setLabelFor(nickNameField);
   		AbstractAdminScreen.setFixedPreferredWidth(nickNameLabel);
    	
    	add(nickNameLabel);

        // Edits to the nickname text refresh the buttons in the same way as the other inputs.
        final DocumentListener buttonUpdateDocListener = new UpdateButtonsDocListener(this.mainPanel); 
        nickNameField.getDocument().addDocumentListener(buttonUpdateDocListener);
        // Enter in the nickname field starts the same add action as the main panel.
        nickNameField.addActionListener(new ActionListener() {
		        public void actionPerformed(ActionEvent event) {
		            mainPanel.addAndCreateHostItem();
		        }
		    });
        
        add(nickNameField);

		// adjusts the components in the panel:
		SpringUtilities.makeCompactGrid(this,
		                    3, 2, // 3 rows, 2 cols
		                    0, 0,  // initX, initY
		                    AbstractAdminScreen.STANDARD_COMPONENT_INSET.left, AbstractAdminScreen.STANDARD_COMPONENT_INSET.top);  // xPad, yPad
    }

    public Component getComponent() {
    	return this;
    }
    
    public void notifySelection() {
    	// nothing to do
    }

    @Override
    public String toString() {
    	// This is the same label that HostTableModel shows for INTERPLAY_1x hosts.
    	return RemoteHostListPanel.ALIENBRAIN_TYPE_LABEL;
    }

	public boolean checkInputFields() {
        // Requires a server and a real project selection, which excludes null and the
        // NO_DB_SELECTED placeholder. The nickname is not checked because it is optional.
        return serverChooser.getServer() != null && projectBox.getSelectedItem() != null
        	&& projectBox.getSelectedItem() != ProjectListComboboxModel.NO_DB_SELECTED;
	}
	
	public List<String> getLabels() {
		// Returns a one-element list holding this panel's type label.
		return Arrays.asList(new String [] { toString() });
	}
	
	public void createHostItem() {
        // The cast relies on checkInputFields having passed, so the selected item is a Project and
        // not null or the placeholder.
        final Project project = (Project)projectBox.getSelectedItem();
        // This panel is passed both as the item support that gets reset and as the parent
        // component for dialogs. The nickname is trimmed, so a blank entry becomes empty and then
        // takes the default.
        new AddHostJob(this, this, mainPanel.getHostModel(), 
        		project, nickNameField.getText().trim()).start();
	}
	
	public void resetInputFields() {	
		// The main panel's model is reloaded first, then the nickname and the project selection
		// are cleared. The chosen server is kept.
		mainPanel.reloadModel();
		nickNameField.setText("");
		projectBox.setSelectedItem(null);
	}
}
