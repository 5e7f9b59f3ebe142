/*
 * Runs a modal dialog in which the user resolves the merge conflicts listed in a MergeReport for a
 * FolderNode, through a MergeDialogPanel built on a MergeRootItem tree. The OK button, the Cancel
 * button, the window close button and the Escape key all lead to close(). The OK path closes only
 * when MergeUtilities reports every conflict solved; the other paths first ask the user to confirm
 * cancelling. An accepted close stores the window state and disposes the dialog, and showDialog,
 * which blocks because the dialog is modal, then returns whether it ended through OK.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.activation.ActivationUtilities;
import net.lorrerel.GUI.components.OkCancelPanel;
import net.lorrerel.GUI.dialogs.merge.MergeDialogPanel;
import net.lorrerel.GUI.dialogs.merge.MergeRootItem;
import net.lorrerel.GUI.dialogs.merge.MergeUtilities;
import net.lorrerel.GUI.events.OkCancelPanelEvent;
import net.lorrerel.GUI.events.OkCancelPanelListener;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.merge.MergeReport;

public class MergeDialog
    extends JDialog
    implements OkCancelPanelListener
{

    private MergeDialogPanel mergePanel;
    private MergeRootItem root;
    private OkCancelPanel okCancel;
    /**
     * Set to true by the OK button and reset to false when conflicts remain, so it stays true only
     * after a successful OK close.
     */
    private boolean okPressed = false;
    private CloseListener closeListener;
    private MergeReport report;

    public MergeDialog(Frame owner, FolderNode vc, MergeReport report)
        throws CommandFailedException
    {
        super(owner, true);
        this.report = report;
        JPanel content = new JPanel(new BorderLayout());
        getContentPane().add(content);
        closeListener = new CloseListener();
        // The close button must not simply dispose the window; it goes through CloseListener to
        // close() so that cancelling is confirmed.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.addWindowListener(closeListener);
        this.setTitle(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.merge.MergeDialog.Title"));
        root = new MergeRootItem(report, vc);

        mergePanel = new MergeDialogPanel(root);
        content.add(mergePanel);
        okCancel = new OkCancelPanel();
        okCancel.addOkCancelPanelListener(this);

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        JButton mimeTypeButton = new JButton(GuiLocalization.getInstance().
                                             getString(
            "net.lorrerel.GUI.actions.SettingsAction.Name"));
        // Opens a modal SettingsDialog holding the activation settings tab; show blocks until the
        // user closes it.
        mimeTypeButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                SettingsDialog dialog = new SettingsDialog(MergeDialog.this);
                dialog.setModal(true);
                dialog.addSettingsTab(ActivationUtilities.
                                      getActivationSettingsTab());
                dialog.pack();
                dialog.show();

            }
        });

        // The settings button takes all the extra width and is anchored to the west, which keeps
        // it on the left with the OK/Cancel panel to its right.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 4, 4, 4);
        c.weightx = 1;
        c.anchor = GridBagConstraints.WEST;
        buttonPanel.add(mimeTypeButton, c);

        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(4, 4, 4, 4);
        buttonPanel.add(okCancel, c);

        content.add(buttonPanel, BorderLayout.SOUTH);
        // Starts at 600x600, centred on the owner and kept on screen; restoreWindowState then gets
        // the stored-state key and the current size.
        setSize(600, 600);
        DialogUtilities.setLocationRelativeTo(this, owner);
        DialogUtilities.constrainToScreen(this);

        DialogUtilities.restoreWindowState(
            "net.lorrerel.GUI.dialogs.MergeDialog.size",
            this, this.getSize());
        // Escape takes the same route as the window close button: close() with okPressed false,
        // which means a cancel confirmation.
        content.registerKeyboardAction(closeListener,
                                       KeyStroke.getKeyStroke(
            KeyEvent.VK_ESCAPE,
            0),
                                       JComponent.WHEN_IN_FOCUSED_WINDOW);

    }

    /**
     * If OK was pressed, unsolved conflicts keep the dialog open; otherwise it closes only when
     * the user answers Yes to the cancel question.
     */
    public void close()
    {
        if(okPressed)
        {
            if(!allConflictsSolved())
            {
                // Clearing the flag means that a later Escape or window close is treated as a
                // cancel, not as OK.
                okPressed = false;
                return;
            }
        }
        else
        {
            if(!shouldCancel())
            {
                return;
            }
        }
        // The window state is stored only when the dialog really closes, never when a close
        // attempt is turned down.
        DialogUtilities.storeWindowState("net.lorrerel.GUI.dialogs.MergeDialog.size",
            this);
        setVisible(false);
        dispose();
    }

    /**
     * Passes the enabled state on to the merge panel and to both buttons.
     */
    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        mergePanel.setEnabled(b);
        okCancel.setOkButtonEnabled(b);
        okCancel.setCancelButtonEnabled(b);
    }

    public void cancelButtonPressed(OkCancelPanelEvent evt)
    {
        close();
    }

    /**
     * Is called when the ok button is pressed.
     * @param evt OkCancelPanelEvent
     */
    public void okButtonPressed(OkCancelPanelEvent evt)
    {
        okPressed = true;
        close();
    }

    public boolean showDialog()
    {
        // Blocks because the dialog was created modal, and returns after close() has hidden and
        // disposed it.
        super.show();
        return okPressed;
    }

    private boolean allConflictsSolved()
    {
        if(!MergeUtilities.allConflictsSolved(report))
        {
            String title = GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.dialogs.merge.MergeDialog.NotFinished");
            String msg = GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.dialogs.merge.MergeDialog.NotAllSolved");
            JOptionPane.showMessageDialog(this, msg, title,
                                          JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    private boolean shouldCancel()
    {
        String title = GuiLocalization.getInstance().getString(
            "net.lorrerel.GUI.dialogs.MergeDialog.CancelDialog.Title");
        String msg = GuiLocalization.getInstance().getString(
            "net.lorrerel.GUI.dialogs.MergeDialog.CancelDialog.Message");
        int selected = JOptionPane.showConfirmDialog(this, msg, title,
            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        // Closing the confirmation window without choosing returns JOptionPane.CLOSED_OPTION,
        // which counts as No and keeps the merge dialog open.
        return selected == JOptionPane.YES_OPTION;
    }

    class CloseListener
        extends WindowAdapter
        implements ActionListener
    {
        public void windowClosing(WindowEvent e)
        {
            close();
        }

        public void actionPerformed(ActionEvent e)
        {
            close();
        }
    }
}
