/*
 * Shows an editable table of resolution items for a project: each row has a checkbox for the
 * item's enabled flag, a text field for its display name and a read-only field with its default
 * name. The rows sit in three parallel column panels inside a scroll pane, with Select All and
 * Select None buttons to the right. updateView loads the model through the worker's construct step
 * and then, in finished, clears and rebuilds the content panel from the loaded items. Until the
 * model has loaded, initContentPanel leaves the content empty. Widget listeners write each change
 * straight into the model's item objects; nothing here stores the model.
 */
package com.dratetro.workgroup.gui.dialog.resolutions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.dialogs.AbstractOkCancelDialog;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.JXDK.ProjectNode;

public class ConfigureResolutionViewDialog extends AbstractOkCancelDialog {
		
	/** For the dialog preferences */
	private static final String SETTINGS_KEY = "com.dratetro.workgroup.gui.dialog.resolutions.ConfigureResolutionViewDialog.Settings"; 

	
	/**
	 * Created empty in the constructor, so isLoading() is true until updateView's loadModel call
	 * completes.
	 */
	private ResolutionModel model;
	
	private JButton selectAllButton;
	private JButton selectNoneButton;

	private JPanel checkBoxPanel;
	private JPanel displayNamePanel;
	private JPanel originalNamePanel;
	
	/**
	 * Holds every checkbox created by createComponents, in row order; the Select All and Select
	 * None buttons walk it.
	 */
	private List checkBoxList = new ArrayList();
	
	static final String DIALOG_NAME = "configure.resolutions.view.dialog";
	static final String SELECT_NONE_BUTTON_NAME = "configure.resoultions.view.dialog.select.none.button";
	static final String SELECT_ALL_BUTTON_NAME = "configure.resolutions.view.dialog.select.all.button";
	
	
	/**
	 * Dialog size and position are restored under SETTINGS_KEY, and the resize adapter falls back
	 * to the 680 by 680 default content size.
	 */
	public ConfigureResolutionViewDialog(Frame parent, String title) {
		super(parent,title,DIALOG_NAME);
		model = new ResolutionModel();
		enableDialogRestoring(SETTINGS_KEY);
		DialogUtilities.setResizeAdapter(this, getDefaultContentSize());
	}

	public ResolutionModel getModel() {
		return model;
	}



	protected void initContentPanel(JPanel contentPanel) {
		JPanel panel = new JPanel(new GridBagLayout());
		
		
		// While the model is still loading, this returns and leaves contentPanel as it is;
		// updateView calls this method again once loading finishes.
		if(model.isLoading()) {
			return;
		}
	
		// getModelItems sorts the model's list in place by trimmed display name, so the rows
		// appear in that order.
		List items = model.getModelItems();
		
		checkBoxPanel = new JPanel(new GridBagLayout());
		displayNamePanel = new JPanel(new GridBagLayout());
		originalNamePanel = new JPanel(new GridBagLayout());
		
		// gridx 0 with the default relative gridy stacks each added component below the previous
		// one in its column.
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx=0;
		gc.anchor = GridBagConstraints.NORTH;
		gc.weightx = 1;
		gc.insets = new Insets(0,0,0,0);
		gc.fill = GridBagConstraints.HORIZONTAL;
	
		// The blank label keeps the checkbox column's first row level with the header labels of
		// the other two columns.
		checkBoxPanel.add(new JLabel(" "),gc);
		displayNamePanel.add(new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.resolutions.ConfigureResolutionViewDialog.displayNameHeader")),gc);
		originalNamePanel.add(new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.resolutions.ConfigureResolutionViewDialog.defaultNameHeader")),gc);
		
	
		
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			final ResolutionModelItem element = (ResolutionModelItem) iter.next();
			// hasNext is false only for the last item, which tells createComponents to add the
			// filler row.
			createComponents(element,iter.hasNext());
			
		}

		
		
		// The default relative gridx puts the three columns side by side; extra width goes 0.6 to
		// display names and 0.4 to default names, none to checkboxes, and weighty 1 stretches all
		// three to full height.
		GridBagConstraints  gc1 = new GridBagConstraints ();
		gc1.fill = GridBagConstraints.BOTH;
	    gc1.anchor = GridBagConstraints.NORTH;
		gc1.insets = new Insets(4,4,2,0);
		gc1.weighty = 1;
		gc1.weightx = 0;
		panel.add(checkBoxPanel,gc1);
		gc1.weightx = 0.6;
		panel.add(displayNamePanel,gc1);
		gc1.weightx = 0.4;
		panel.add(originalNamePanel,gc1);
		

		NXNScrollPane scrollPane = new NXNScrollPane(panel);
		// Each scroll arrow click moves 20 pixels; clearing the preferred size lets the scroll
		// pane compute it from its contents.
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		scrollPane.setPreferredSize(null);
		contentPanel.setLayout(new BorderLayout());
		
		contentPanel.add(scrollPane); 
		contentPanel.add(createButtonPanel(), BorderLayout.EAST);
	
	}
	
	protected Dimension getDefaultContentSize() {
		return new Dimension(680,680);
	}

	/**
	 * Adds one row to each of the three column panels; the components are named after the item's
	 * display name at the time the row is built.
	 */
	private void createComponents(final ResolutionModelItem item, boolean hasNext) {
		final JCheckBox cb = new JCheckBox();
		cb.setName(item.getDisplayName() + ".checkbox");
		cb.setSelected(item.isEnabled());		
		checkBoxList.add(cb);
		// Fires for user clicks and for Select All and Select None, so the item's enabled flag
		// always follows the checkbox.
		cb.addItemListener(new ItemListener() {
		
			public void itemStateChanged(ItemEvent e) {
				item.setEnabled(cb.isSelected());
			}
		});
		final JTextField displayNameField = new JTextField();
		displayNameField.setName(item.getDisplayName() + ".textfield");
		displayNameField.setText(item.getDisplayName());
		// Every insert, removal or attribute change copies the whole field text into the item's
		// custom name, so clearing the field sets an empty custom name rather than null.
		displayNameField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				item.setCustomName(displayNameField.getText());
			}

			public void insertUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void removeUpdate(DocumentEvent e) {
				changedUpdate(e);
			}
		});
		JTextField defaultNameField = new JTextField(item.getDefaultName());
		defaultNameField.setEditable(false);
		
		// Gives the checkbox the text field's height so rows line up across the three separately
		// laid out column panels.
		Dimension cbSize = cb.getPreferredSize();
		Dimension labelSize = displayNameField.getPreferredSize(); 
		cbSize.height = labelSize.height;
		cb.setPreferredSize(cbSize);
		
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx=0;
		gc.anchor = GridBagConstraints.NORTH;
		gc.weightx = 1;
		gc.insets = new Insets(0,0,0,0);
		gc.fill = GridBagConstraints.HORIZONTAL;
		
		checkBoxPanel.add(cb,gc);
		
		
		displayNamePanel.add(displayNameField,gc); 
		originalNamePanel.add(defaultNameField,gc);
	
		// After the last row an empty panel with weighty 1 in each column takes the leftover
		// height, keeping the rows packed at the top; with no items no filler is added.
		if(!hasNext) {
			gc.weighty = 1;
			checkBoxPanel.add(new JPanel(),gc);
			displayNamePanel.add(new JPanel(),gc);
			originalNamePanel.add(new JPanel(),gc);
		}
		
		
	}

	private Component createButtonPanel() {
		
		selectAllButton = new JButton(localize("net.lorrerel.GUI.UIManager.SelectAllButtonText"));
		selectNoneButton = new JButton(localize("net.lorrerel.GUI.UIManager.SelectNoneButtonText"));
		
		selectAllButton.setName(SELECT_ALL_BUTTON_NAME);
		selectNoneButton.setName(SELECT_NONE_BUTTON_NAME);
		
		// setSelected fires each checkbox's item listener when its state changes, which updates
		// the matching model item.
		selectAllButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				for(Iterator itr = checkBoxList.iterator(); itr.hasNext();) {
					JCheckBox box = (JCheckBox)itr.next();
					box.setSelected(true);
				}
				
			}
			
		});
		
		selectNoneButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				for(Iterator itr = checkBoxList.iterator(); itr.hasNext();) {
					JCheckBox box = (JCheckBox)itr.next();
					box.setSelected(false);
				}				
			}
			
		});
		
		JPanel panel = new JPanel(new VerticalFlowLayout(4));
		panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		// The unbounded maximum size lifts the buttons' size limit inside the vertical flow panel.
		selectAllButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
		panel.add(selectAllButton);
		selectNoneButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
		panel.add(selectNoneButton);
		return panel;
	}
	
	private static String localize(String key) {
		return GuiLocalization.getInstance().getString(key);
	}

	/**
	 * The construct step runs loadModel for the project; finished then discards the current
	 * content, rebuilds it from the loaded items, and revalidates and repaints so the new rows
	 * show.
	 */
	public void updateView(final ProjectNode project) {
		AvidSwingWorker worker = new AvidSwingWorker() {
			
			public Object construct() throws Exception {
				model.loadModel(project);
				return null;
			}
			
			public void finished() {
				getContentPanel().removeAll();
				initContentPanel(getContentPanel());
				getContentPanel().revalidate();
				repaint();
			}
		};
		
		worker.start();
	}

}
