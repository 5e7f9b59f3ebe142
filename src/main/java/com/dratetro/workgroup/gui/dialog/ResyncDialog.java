/*
 * Shows a modal list of workspace checkboxes and lets the user tick any number of them to resync.
 * The constructor builds the whole UI at once, and showDialog takes a caller-supplied list, blocks
 * until the dialog closes and returns whether OK was pressed. On OK, the labels of all checked
 * boxes are appended to that list.
 */
package com.dratetro.workgroup.gui.dialog;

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
import javax.swing.WindowConstants;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.JXDK.CommandFailedException;

/**
 * Dialog for picking workspaces to resync
 * 
 */
public class ResyncDialog extends JDialog
{
    /**
     * Only OkAction sets this to true, so Cancel and the window close both return false.
     */
    private boolean _bRet = false;
    private JCheckBox[] _cbs;
    /**
     * showDialog replaces this with the caller's list, and OkAction appends to that list.
     */
    private List _wsPicked;
    private JPanel panelWS;

    public ResyncDialog(Frame frameParent, String unityServer, List workSpaces) throws CommandFailedException
    {
        super(frameParent, true);

        InitComponents(frameParent, unityServer, workSpaces);
    }

    private void InitComponents(Frame frameParent, String unityServer, List workSpaces)
        throws CommandFailedException
    {
        int nWSCount = workSpaces.size();
        _wsPicked = new ArrayList();

        Container cont = getContentPane();
        cont.setLayout(new GridBagLayout());
        setTitle(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.ResyncDialog.Title"));

        Insets defaultInsets = new Insets(8, 8, 8, 8);

        JLabel labelTitle = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.ResyncDialog.Label"), JLabel.CENTER);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.gridx = 0; constraints.gridy = 0;
        constraints.insets = defaultInsets;
        cont.add(labelTitle, constraints);

        panelWS = new JPanel();
        _cbs = new JCheckBox[workSpaces.size()];
        for(int i = 0; i < nWSCount; i ++)
        {
            // Each entry is cast to String, so the list must hold strings; the boxes have no
            // shared listener, so any number can be checked.
            _cbs[i] = new JCheckBox((String )workSpaces.get(i));
            _cbs[i].setBackground(Color.WHITE);
            panelWS.add(_cbs[i]);
        }
        // At least 8 rows: fewer workspaces leave blank rows so boxes keep an even height, while
        // more make the panel taller and it scrolls.
        panelWS.setLayout(new GridLayout(nWSCount>8?nWSCount:8, 1));
        panelWS.setBackground(Color.WHITE);

        JScrollPane scrollPane = new JScrollPane(panelWS);
        // A fixed size keeps a long list inside the scroll pane instead of enlarging the dialog.
        Dimension dim = new Dimension(300, 200);
        scrollPane.setPreferredSize(dim);
        scrollPane.setMinimumSize(dim);

        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = defaultInsets;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.gridx = 0; constraints.gridy = 1;
        cont.add(scrollPane, constraints);
        
        JPanel panelBtns = new JPanel();
        JButton btnOK = new JButton(new OkAction(this));
        JButton btnCancel = new JButton(new CancelAction(this));
        
        panelBtns.add(btnOK);
        panelBtns.add(btnCancel);
        
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.gridx = 0; constraints.gridy = 2;
        cont.add(panelBtns, constraints);
        getRootPane().setDefaultButton(btnOK);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    public boolean showDialog(List wsPicked)
    {
        // The list is not cleared first, so its earlier contents stay and the picked names follow
        // them.
        _wsPicked = wsPicked;

        pack();
        DialogUtilities.setLocationRelativeTo(this, this.getOwner());
        // Modal, so this blocks until OkAction, CancelAction or the window close disposes the
        // dialog.
        show();
        return _bRet;
    }

    private class OkAction extends AbstractAction
    {
        private ResyncDialog _dialog;

        public OkAction(ResyncDialog dialog)
        {
            super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.OkButtonText"));
            _dialog = dialog;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Labels are appended in checkbox order, e.g. with A, B and C listed and A and C
            // checked, "A" then "C" are added.
            for(int i = 0; i < _cbs.length; i ++)
            {
                if(_cbs[i].isSelected())
                    _wsPicked.add(_cbs[i].getText());
            }
            _bRet = true;

            _dialog.dispose();
        }
    }

    private class CancelAction extends AbstractAction
    {
        private ResyncDialog _dialog;

        public CancelAction(ResyncDialog dialog)
        {
            super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.CancelButtonText"));

            _dialog = dialog;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Leaves the caller's list untouched.
            _bRet = false;

            _dialog.dispose();
        }
    }
}
