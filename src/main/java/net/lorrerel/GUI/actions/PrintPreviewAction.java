/*
 * Opens a print preview of the parent frame through SnapshotManager with a true second argument.
 * Before that it may show an information hint that the user can hide with a checkbox. The hint
 * logic matches PrintAction line for line; only the snapshot flag differs.
 */
package net.lorrerel.GUI.actions;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.dialogs.HiddenDialogUtilities;
import net.lorrerel.GUI.dialogs.InformationDialog;
import net.lorrerel.GUI.print.SnapshotManager;

/**
 * Print preview action.
 */
public class PrintPreviewAction extends AbstractGUIAction {

    
    /**
     * Default constructor.
     */
    public PrintPreviewAction() {
        super( "images/print_preview.png", -1 );
        setShowsDialog( false );
        setEnabled( true );
    }
        
    
        
            
    
    /**
     * Executes this action.
     *
     * @param evt   the <CODE>ActionEvent</CODE> which was performed
     */
    public void actionPerformed( ActionEvent evt ) {
        Frame frame = getParentFrame( evt );
        
        // show the hint unless the user chose to hide it
        if( !HiddenDialogUtilities.isDialogHidden(evt) ) {
            // The checkbox is created before the dialog and read only after the dialog closes, so
            // its final state is the user's choice.
            JCheckBox optionComp = HiddenDialogUtilities.createHideDialogCheckBox();
            InformationDialog dlg = new InformationDialog( frame, true );
            dlg.setDefaultIcon( JOptionPane.INFORMATION_MESSAGE );
            dlg.setTitle( GuiLocalization.getInstance().getString("net.lorrerel.UIManager.JOptionPane.InformationTitle") );
            dlg.setMessage(  GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.PrintPreviewAction.HelpMessage") );
            dlg.setOkButtonText( GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.OkButtonText") );
            dlg.addOptionComponent( optionComp );
            dlg.show();
            // The dialog is disposed right after show returns, and it is rebuilt on the next run.
            dlg.dispose();
            // The checkbox choice goes to the same helper whose isDialogHidden check gates this
            // hint.
            HiddenDialogUtilities.setDialogHidden(evt, optionComp.isSelected());
        }
        
        // The preview runs whether or not the hint was shown.
        SnapshotManager.getInstance().doSnapshot(frame, true);
    }
    
    
    
}
