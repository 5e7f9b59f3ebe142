/*
 * Shows a modal dialog that lists the given strings as check boxes and lets the user tick the ones
 * to import. The constructor builds the whole layout: a title row, a scrolling panel with one
 * check box per entry, and a row with Select All, Select None and OK buttons. The caller then
 * calls showDialog with an empty list. That call blocks until the dialog is disposed and returns
 * true only if OK was pressed. OK adds the labels of the ticked boxes to the caller's list.
 */
package com.dratetro.workgroup.adminplugins.importWG4;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.JXDK.CommandFailedException;

public class ImportSelectionDialog extends JDialog
{
	public ImportSelectionDialog (Frame frameParent,
				  String name,
				  List selections )
		throws CommandFailedException
	{
		// Passing true makes the dialog modal, so setVisible(true) in showDialog blocks until one
		// of the actions or the window close disposes it.
		super (frameParent, true);

		InitComponents (frameParent, name, selections);
	}


	private void InitComponents (Frame frameParent,
				     String name,
				     List selections )
		throws CommandFailedException
	{
		int nWSCount = selections.size();

		// This list is replaced by the caller's list in showDialog, and OK appends to whichever
		// list is current at that moment.
		itemsPicked = new ArrayList<String>();

		Container cont = getContentPane();
		cont.setLayout (new GridBagLayout());
		setTitle (AdminLocalization.getInstance()
			  .formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportSelectionDialog.InitComponents.title.selectForImport",
					 new Object[] { name}));

		Insets defaultInsets = new Insets (8,8,8,8);
		// The label repeats the same localized message as the window title.
		JLabel labelTitle =
			new JLabel (AdminLocalization.getInstance()
					.formatMessage ("com.dratetro.workgroup.adminplugins.importWG4.ImportSelectionDialog.InitComponents.title.selectForImport",
							new Object[] { name}),
				SwingConstants.CENTER);

		// GridBagLayout copies the constraints when a component is added, so one object is changed
		// and reused for all three rows.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0d;
		constraints.weighty = 0.0d;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.insets = defaultInsets;
		cont.add (labelTitle, constraints);

		panelWS = new JPanel();

		_cbs = new JCheckBox[selections.size()];

		for (int i = 0; i < nWSCount; i++)
			{
				// Each entry must be a String, or the cast throws; the box label is also the text
				// OK later reports back.
				_cbs[i] = new JCheckBox ((String)selections.get(i));
				_cbs[i].setBackground(Color.WHITE);
				panelWS.add (_cbs[i]);
			}
		// The grid has at least 15 rows. With 4 entries the panel has 15 equal rows and only the
		// top 4 are filled, so the boxes keep a normal height instead of stretching. With 20
		// entries it has 20 rows and scrolls.
		panelWS.setLayout(new GridLayout ( nWSCount>15?nWSCount:15, 1));
		panelWS.setBackground(Color.WHITE);

		JScrollPane scrollPane = new JScrollPane (panelWS);
		Dimension dim = new Dimension(300,400);
		scrollPane.setPreferredSize(dim);
		scrollPane.setMinimumSize(dim);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = defaultInsets;
		constraints.weightx = 1.0d;
		// Only this row has weighty 1.0, so it is the only row that takes extra height when the
		// dialog is resized.
		constraints.weighty = 1.0d;
		constraints.gridx = 0;
		constraints.gridy = 1;
		cont.add (scrollPane, constraints);

		JPanel panelBtns = new JPanel();
		JButton btnOK = new JButton (new OkAction (this));

		JButton selectNone = new JButton (new SelectAllAction(AdminLocalization.getInstance().getString ("net.lorrerel.GUI.UIManager.SelectNoneButtonText"), false));
		JButton selectALL = new JButton (new SelectAllAction(AdminLocalization.getInstance().getString ("net.lorrerel.GUI.UIManager.SelectAllButtonText"), true ));
		panelBtns.add(selectALL);
		panelBtns.add(selectNone);
		panelBtns.add(btnOK);

		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0d;
		constraints.weighty = 0.0d;
		constraints.gridx = 0;
		constraints.gridy = 2;		
		cont.add (panelBtns, constraints);

		// Pressing Enter triggers OK.
		getRootPane().setDefaultButton (btnOK);

		// Closing from the window frame disposes the dialog without touching userReturn, so
		// showDialog returns false.
		setDefaultCloseOperation (DISPOSE_ON_CLOSE);
	}

	public boolean showDialog (List wsPicked)
	{
		// The caller's list is not cleared, so picks are appended after anything it already holds.
		itemsPicked = wsPicked;
		pack();
		DialogUtilities.setLocationRelativeTo (this, getOwner());
		setVisible (true);

		return userReturn;
	}

	private class OkAction extends AbstractAction
	{
		public OkAction (ImportSelectionDialog dialog)
		{
			super (AdminLocalization.getInstance()
			       .getString ("net.lorrerel.GUI.UIManager.OkButtonText"));

			_dialog = dialog;
		}

		public void actionPerformed (ActionEvent e)
		{
			// Ticked labels are added in the same order as the input list.
			for (int i = 0; i < _cbs.length; i++)
				{
					if (_cbs[i].isSelected())
						itemsPicked.add (_cbs[i].getText());
				}

			userReturn = true;
			_dialog.dispose();
		}


		private ImportSelectionDialog _dialog;
	}

	/**
	 * Sets every check box to the given flag: true for Select All, false for Select None.
	 */
	private class SelectAllAction extends AbstractAction {
		final boolean flag;
		public SelectAllAction(String text, boolean flag)
		{
			super(text);
			this.flag = flag;
		}
		
		public void actionPerformed(ActionEvent e) {
			for (int i = 0; i < _cbs.length; i++)
			{
				_cbs[i].setSelected(flag);
			}
		}
	}
	/**
	 * Sets the result to false and disposes the dialog, which lets showDialog return.
	 */
	private class CancelAction extends AbstractAction
	{
		public CancelAction (ImportSelectionDialog dialog)
		{
			super (AdminLocalization.getInstance()
			       .getString ("net.lorrerel.GUI.UIManager.CancelButtonText"));

			_dialog = dialog;
		}

		public void actionPerformed (ActionEvent e)
		{
			userReturn = false;
			_dialog.dispose();
		}


		private ImportSelectionDialog _dialog;
	}

	private JCheckBox[] _cbs;
	private JPanel panelWS;
	private List itemsPicked;
	/**
	 * Stays false unless OkAction runs before the dialog closes.
	 */
	private boolean userReturn = false;
}
