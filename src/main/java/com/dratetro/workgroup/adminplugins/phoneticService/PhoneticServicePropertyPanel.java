/*
 * Builds the admin panel for a phonetic service: a table of server host/port entries with add,
 * rename and remove actions on the left, and user, password and language fields with an apply
 * action on the right. The panel keeps the configuration most recently passed to updateUI, and the
 * table model reads its rows straight from it. Every action starts disabled. setProject hands the
 * project to the actions and enables add and apply. A selection listener enables rename and remove
 * only while a project is set and a row is selected. Each updateUI call swaps in a new
 * configuration and reloads the language list in a background worker, keeping apply disabled until
 * that load ends.
 */
package com.dratetro.workgroup.adminplugins.phoneticService;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.table.TableBackgroundPainter;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.phonetic.GetPhoneticLanguagesCommand;
import net.lorrerel.JXDK.services.phonetic.ConnectionConfiguration;
import net.lorrerel.JXDK.services.phonetic.Language;
import net.lorrerel.JXDK.services.phonetic.PhoneticIntegrationServiceConfiguration;

public class PhoneticServicePropertyPanel extends JPanel {

	/**
	 * Null until setProject is called; the selection listener and the language lookup both read
	 * it.
	 */
	private ProjectNode project;

	private JTable tableURI;

	/**
	 * Starts as an empty configuration rather than null, so the table model can report rows before
	 * the first updateUI.
	 */
	private PhoneticIntegrationServiceConfiguration currentConfiguration = new PhoneticIntegrationServiceConfiguration();

	/**
	 * Component names given to the table and to the four buttons created below.
	 */
	static final String PHONETIC_SERVICE_TABLE_NAME = "serverHostnameSettings.phoneticService.tableURI";
	static final String PHONETIC_SERVICE_ADD_BUTTON_NAME = "serverHostnameSettings.phoneticService.addButton";
	static final String PHONETIC_SERVICE_REMOVE_BUTTON_NAME = "serverHostnameSettings.phoneticService.removeButton";
	static final String PHONETIC_SERVICE_RENAME_BUTTON_NAME = "serverHostnameSettings.phoneticService.renameButton";
	static final String PHONETIC_SERVICE_APPLY_BUTTON_NAME = "serverHostnameSettings.phoneticService.applyButton";

	private AddUriAction addUriAction;
	private RemoveUriAction removeAction;
	private ChangeUriAction renameAction;
	private AppyUserPasswordLanguageAction applyAction;
	private URITableModel tableModel;

	private JTextField userEdit;
	private JPasswordField passEdit;
	
	private JComboBox langCombobox;
	private DefaultComboBoxModel langComboboxModel;
	
	public PhoneticServicePropertyPanel(){
		initComponents();
	}
	
	/**
	 * Lays the panels out left to right: the URI panel, a 60-pixel-wide empty spacer, then the
	 * authentication panel.
	 */
	private void initComponents() {
		setLayout(new BorderLayout());
		setMinimumSize(new Dimension(700,30));
		setPreferredSize(new Dimension(700,100));
		
		JPanel wholePanel = new JPanel();
		
		wholePanel.setLayout(new BoxLayout(wholePanel,BoxLayout.X_AXIS));
		wholePanel.setName("wholePanel");
		
		JPanel uriPanel = createURIPanel();
		wholePanel.add(uriPanel);
		
		JPanel emptyPane = new JPanel();
		emptyPane.setPreferredSize(new Dimension(60,0));
		wholePanel.add(emptyPane);
		
		JPanel authPanel = createAuthPanel();	
		wholePanel.add(authPanel);
		add(wholePanel);
	}
	
	
	/**
	 * Uses a three-column grid. Column 0 holds the User and Password labels, column 1 their input
	 * fields, and column 2 the Language label above its combobox. The apply button fills row 2
	 * across all three columns.
	 */
	private JPanel createAuthPanel(){
		Dimension authPanelDimension = new Dimension(300,20); 
		Dimension fieldDimension = new Dimension(100,20);
		Dimension labelDimension = new Dimension(85,20);
		Dimension langComboboxDimension = new Dimension(150,20);
		
		JPanel authPanel = new JPanel();
		authPanel.setName("authPanel");
		authPanel.setLayout(new GridBagLayout());
		authPanel.setMinimumSize(authPanelDimension);
		
		JLabel lbUser = new JLabel("User");
		JLabel lbPassword = new JLabel("Password");
		JLabel lbLanguage = new JLabel("Language");
		
		lbUser.setPreferredSize(labelDimension);
		lbUser.setMinimumSize(labelDimension);
		lbPassword.setPreferredSize(labelDimension);
		lbPassword.setMinimumSize(labelDimension);
		lbLanguage.setPreferredSize(langComboboxDimension);
		lbLanguage.setMinimumSize(langComboboxDimension);
		
		userEdit = new JTextField();
		userEdit.setName("userEdit");
		passEdit = new JPasswordField();
		passEdit.setName("passEdit");
		
		langCombobox = new JComboBox();
		langComboboxModel = new DefaultComboBoxModel();
		langCombobox.setModel(langComboboxModel);
		
		// Stays disabled until setProject is called, and again while updateUI reloads the
		// languages.
		applyAction = new AppyUserPasswordLanguageAction(this);
		applyAction.setEnabled(false);
		
		JButton btnApply = new JButton(applyAction);
		btnApply.setName(PHONETIC_SERVICE_APPLY_BUTTON_NAME);
		btnApply.setOpaque(false);
		
		authPanel.add(lbUser, makeConstraintLabel(0,0));
		authPanel.add(lbPassword,makeConstraintLabel(0,1));
		
		userEdit.setPreferredSize(fieldDimension);
		userEdit.setMinimumSize(fieldDimension);
		passEdit.setPreferredSize(fieldDimension);
		passEdit.setMinimumSize(fieldDimension);
		
		authPanel.add(userEdit,makeConstraint(1,0));
		authPanel.add(passEdit,makeConstraint(1,1));
		
		GridBagConstraints gc = makeConstraintLabel(2,0);
		gc.insets = new Insets(2,2,2,2);		
		authPanel.add(lbLanguage,gc);
		
		// The 2-pixel insets replace the 15-pixel right inset that makeConstraint gives the other
		// field cells.
		GridBagConstraints gc2 = makeConstraint(2,1);
		gc2.insets = new Insets(2,2,2,2);
		langCombobox.setPreferredSize(langComboboxDimension);
		langCombobox.setMinimumSize(langComboboxDimension);
		authPanel.add(langCombobox,	gc2);

		authPanel.add(btnApply, makeConstraintApplyBtn(0,2));

		return authPanel;
	}

	
	/**
	 * Builds the constraints for an input cell. Its weightx of 0.5 is half the label weight, and
	 * its 15-pixel right inset keeps column 1 apart from the language column.
	 */
	private GridBagConstraints makeConstraint(int gridx, int gridy)
	{
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = gridx;
		gc.gridy = gridy;
		gc.weightx = 0.5;
		gc.weighty = 0.0;
		gc.insets = new Insets( 2, 1, 2, 15);
		gc.anchor = GridBagConstraints.CENTER;
		gc.fill = GridBagConstraints.NONE; 
		gc.gridheight = 1;
		gc.gridwidth = 1;
		gc.ipadx = 0;
		gc.ipady = 0;
		return gc;
	}
	
	private GridBagConstraints makeConstraintLabel(int gridx, int gridy)
	{
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = gridx;
		gc.gridy = gridy;
		gc.weightx = 1.0;
		gc.weighty = 0.0;
		gc.insets = new Insets( 2, 1, 2, 1);
		gc.anchor = GridBagConstraints.CENTER;
		gc.fill = GridBagConstraints.WEST; 
		gc.gridheight = 1;
		gc.gridwidth = 1;
		gc.ipadx = 0;
		gc.ipady = 0;
		return gc;
	}
	
	
	/**
	 * Builds constraints that span three columns and fill horizontally, so the apply button
	 * stretches under all three columns.
	 */
	private GridBagConstraints makeConstraintApplyBtn(int gridx, int gridy)
	{
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = gridx;
		gc.gridy = gridy;
		gc.weightx = 1.0;
		gc.weighty = 0.0;
		gc.insets = new Insets( 1, 1, 1, 1);
		gc.anchor = GridBagConstraints.CENTER;
		gc.fill = GridBagConstraints.HORIZONTAL; 
		gc.gridheight = 1;
		gc.gridwidth =3;
		gc.ipadx = 0;
		gc.ipady = 0;
		return gc;
	}

	/**
	 * createURITable must run before createButtonURIPane, because RemoveUriAction's constructor
	 * fetches the table from this panel and keeps it.
	 */
	private JPanel createURIPanel() {
		JPanel uriPanel = new JPanel();
		uriPanel.setName("uriPanel");
		uriPanel.setLayout(new GridBagLayout());
		uriPanel.setOpaque(false);
		
		JScrollPane scrollPane = new JScrollPane();
		tableURI = createURITable();
		TableBackgroundPainter.assign(scrollPane, tableURI);
		// this will make the panel as small as possible
		scrollPane.setPreferredSize(new Dimension(500, 50));
		uriPanel.add(scrollPane, createURITableConstraints());

		JPanel buttonsPane = createButtonURIPane();
		uriPanel.add(buttonsPane, createURIButtonsConstraints());
		return uriPanel;
	}

	/**
	 * The table cell takes all extra width and height (weights 1.0), so the scroll pane grows
	 * while the button column keeps its size.
	 */
	private GridBagConstraints createURITableConstraints() {
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		gc.insets = new Insets(4, 4, 4, 4);
		gc.anchor = GridBagConstraints.CENTER;
		gc.fill = GridBagConstraints.BOTH; // scrollpane will be maximized
		gc.gridheight = 1;
		gc.gridwidth = 1;
		gc.ipadx = 0;
		gc.ipady = 0;
		return gc;
	}

	/**
	 * Weights of 0 keep the button column at its preferred width, anchored to the top right next
	 * to the table.
	 */
	private GridBagConstraints createURIButtonsConstraints() {
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 1;
		gc.gridy = 0;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.insets = new Insets(4, 4, 4, 4);
		gc.anchor = GridBagConstraints.NORTHEAST;
		gc.fill = GridBagConstraints.NONE;
		gc.gridheight = 1;
		gc.gridwidth = 1;
		gc.ipadx = 0;
		gc.ipady = 0;
		return gc;
	}
	
	
	private JPanel createButtonURIPane() {
		// A grid of three rows and one column with 4-pixel gaps, so the add, rename and remove
		// buttons stack with equal sizes in that order.
		JPanel buttonsPane = new JPanel(new GridLayout(3, 1, 4, 4));
		buttonsPane.setOpaque(false);
		
		addUriAction = new AddUriAction(this);
		addUriAction.setEnabled(false);
		removeAction = new RemoveUriAction(this);
		removeAction.setEnabled(false);
		renameAction = new ChangeUriAction(this);
		renameAction.setEnabled(false);
		
		JButton addButton = new JButton(addUriAction);
		addButton.setName(PHONETIC_SERVICE_ADD_BUTTON_NAME);
		addButton.setOpaque(false);
		buttonsPane.add(addButton);
		
		JButton renameButton = new JButton(renameAction);
		renameButton.setName(PHONETIC_SERVICE_RENAME_BUTTON_NAME);
		renameButton.setOpaque(false);
		buttonsPane.add(renameButton);
		
		JButton removeButton = new JButton(removeAction);
		removeButton.setName(PHONETIC_SERVICE_REMOVE_BUTTON_NAME);
		removeButton.setOpaque(false);
		buttonsPane.add(removeButton);
		return buttonsPane;
	}

	private JTable createURITable() {
		tableModel = new URITableModel();
		final JTable table = new JTable(tableModel);
		table.setName(PHONETIC_SERVICE_TABLE_NAME);
		// Single selection means getSelectedRow names the one entry that getSelectedURI returns to
		// the remove action.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// getSelectedRow is -1 when no row is selected, so clearing the selection disables
				// rename and remove again.
				if(project != null && table.getSelectedRow() >= 0) {
					renameAction.setEnabled(true);
					removeAction.setEnabled(true);
				} else {
					renameAction.setEnabled(false);
					removeAction.setEnabled(false);	
				}
			}
		});
		
		// getting a bit more space for the rows.
		table.setRowHeight(table.getRowHeight() + 3);
		table.getTableHeader().setSize(new Dimension(table.getTableHeader().getWidth(), table.getTableHeader().getHeight() + 3));
		table.getTableHeader().setReorderingAllowed(false);
		
		return table;
	}
	
	/**
	 * Passes the project to the four actions. Rename and remove are enabled only if a row is
	 * already selected; otherwise they keep their current state until the selection listener
	 * changes it.
	 */
	public void setProject(ProjectNode project) {
		this.project = project;
		addUriAction.setProject(project);
		
		renameAction.setProject(project);
		removeAction.setProject(project);
		applyAction.setProject(project);
		
		addUriAction.setEnabled(true);
		applyAction.setEnabled(true);

		if(getPhoneticServicePropertiesTable().getSelectedRow() >= 0){
			renameAction.setEnabled(true);
			removeAction.setEnabled(true);
		}
	}

	public JTable getPhoneticServicePropertiesTable() {
		return tableURI;
	}

	/**
	 * The work is queued with invokeLater, so this may be called from a worker thread. The
	 * structure and data change events make the table read the new row count and cells.
	 */
	public void updateUI(final PhoneticIntegrationServiceConfiguration newConf) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				currentConfiguration = newConf;
				tableModel.fireTableStructureChanged();
				tableModel.fireTableDataChanged();
				
				userEdit.setText(newConf.getUserName());
				passEdit.setText(newConf.getPassword());
				// Apply stays disabled until the language worker finishes or fails; both paths
				// enable it again.
				applyAction.setEnabled(false);
				updateLanguagesCombobox(newConf.getLanguage());
			}
		});
	}
	
	/**
	 * Returns null when no row is selected (-1) or when the row lies past the end of the current
	 * list. For example, with two entries and row 2 selected, 2 is not less than size 2, so the
	 * result is null.
	 */
	public ConnectionConfiguration getSelectedURI(){
		int selectedRow = tableURI.getSelectedRow();
		if (selectedRow >= 0 && currentConfiguration.getServerConnectionConfigurations().size() > selectedRow) {
			return currentConfiguration.getServerConnectionConfigurations().get(selectedRow);
		} else {
			return null;
		}
	}

	public JTextField getUserEdit(){
		return this.userEdit;
	}
	
	public JPasswordField getPassEdit(){
		return this.passEdit;
	}
	
	public JComboBox getLangCombobox(){
		return this.langCombobox;
	}
	
	/**
	 * Shows one row per server connection of the current configuration: host in column 0, port in
	 * column 1.
	 */
	private class URITableModel extends AbstractTableModel {

		public int getRowCount() {
			if (currentConfiguration == null){
				return 0;
			}
			return currentConfiguration.getServerConnectionConfigurations().size();
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.PhoneticServiceConfigPlugin.hostURI");
			case 1:
				return AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.PhoneticServiceConfigPlugin.portURI");
			default:
				throw new IllegalArgumentException("Column number is greater than 1: " + column);
			}
		}

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// Reads the list by row index with no bounds check; it relies on the JTable only
			// asking for rows below getRowCount.
			ConnectionConfiguration cc = currentConfiguration.getServerConnectionConfigurations().get(rowIndex);

			switch (columnIndex) {
			case 0:
				return cc.getHost();
			case 1:
				return cc.getPort();
			default:
				throw new IllegalArgumentException("Column index is greater than 0: " + columnIndex);
			}
		}
	}

      
    /**
     * Shows a loading placeholder, and selects the current language at once so the combobox shows
     * it while the list loads. A worker then fetches the languages available to the project and
     * fills the list with their display names.
     */
    private void updateLanguagesCombobox(final String currentLanguage){
    	langComboboxModel.removeAllElements();
    	langComboboxModel.addElement(AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.adminplugins.PhoneticServiceConfigPlugin.Langues.LoadingProcess"));
		// DefaultComboBoxModel accepts a selected item that is not in its list, so the saved
		// language is shown even before the list holds it.
		langComboboxModel.setSelectedItem(currentLanguage);
    		
	    new AvidSwingWorker<GetPhoneticLanguagesCommand.Result>(){

			@Override
			public GetPhoneticLanguagesCommand.Result construct() throws Exception {
				GetPhoneticLanguagesCommand cmd = GetPhoneticLanguagesCommand.create();
				return cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, project);
			}
			
			@Override
			public void finished() {
				GetPhoneticLanguagesCommand.Result result = get();
				// Clears the loading placeholder before the fetched display names are added.
				langComboboxModel.removeAllElements();
				
				for (Language lang: result.getLanguages()){
					langComboboxModel.addElement(lang.getDisplayName());
				}
				
				// The current language is selected only when one exists, so an empty
				// or null language leaves the first entry shown.
				if(currentLanguage!=null&&!currentLanguage.isEmpty()){
					// The selection is a string, so it matches a list entry only when the saved
					// language equals one of the display names.
					langComboboxModel.setSelectedItem(currentLanguage);
				}
				applyAction.setEnabled(true);
			}
			
			@Override
			protected void handleException(Throwable ex) {
				// On failure the placeholder stays in the list, but apply is enabled again so the
				// user is not locked out.
				applyAction.setEnabled(true);
			}
	    }.start();
    }
}
