package net.lorrerel.GUI.actions;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import net.lorrerel.GUI.dialogs.PageSetupDialog;
import net.lorrerel.GUI.dialogs.SettingsDialog;
import net.lorrerel.GUI.print.PrintPreviewDialog;

/**
 * Action for the page setup dialog.
 */
public class PageSetupAction extends AbstractGUIAction {
        
    
    
    /**
     * Default constructor.
     */
    public PageSetupAction() {
        super("images/page_setup.png", -1);
        setShowsDialog(true);
        setEnabled(true);
    }
            
    
    
    /**
     * Returns the localization key for the name of this action.
     */
    protected String getNameLocalizationKey() {
        return "net.lorrerel.GUI.actions.PageSetupAction.Name";
    }
        
        
            
    /**
     * Returns the localization key for the letter which symbolizes the mnemonic of this action.
     */
    protected String getMnemonicLocalizationKey() {
        return "net.lorrerel.GUI.actions.PageSetupAction.Mnemonic";
    }
            
        
        
    /**
     * Executes this action.
     *
     * @param evt   the <CODE>ActionEvent</CODE> which was performed
     */
    public void actionPerformed(ActionEvent evt) {
        // The dialog is modal-shown before the check below, so the print setup is reloaded only
        // after the user has closed it; a plain frame gets no reload.
        Frame frame = getParentFrame(evt);
        SettingsDialog dlg = new PageSetupDialog(frame);
        // Blocks until the user closes the dialog when it is modal, which the reload below relies
        // on.
        dlg.show();
        // inform frame to reload print setup
        if( frame instanceof PrintPreviewDialog ) {
            ((PrintPreviewDialog)frame).reloadPrintSetup();
        }
    }
        
    
}
