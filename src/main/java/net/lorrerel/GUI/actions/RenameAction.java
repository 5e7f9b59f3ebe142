/*
 * Renames a node, either through a dialog or from an in-place cell edit. The executor installs an
 * event visitor: for a cell-edit event it takes the trimmed editor value as the new name, and for
 * other events it clears the name. showDialog asks the user through RenameDialog, filled in with
 * the old name when exactly one node is selected, and passes the action's Document to the dialog.
 * Each node is then handed to RenameLogic, which skips null or unchanged names. Subclasses can
 * swap in different logic by overriding getRenameLogic.
 */
package net.lorrerel.GUI.actions;

import com.dratetro.workgroup.actions.ActionUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.Document;

import net.lorrerel.GUI.dialogs.commands.RenameDialog;
import net.lorrerel.GUI.events.NodeCellEditEvent;
import net.lorrerel.GUI.events.NodeDropEvent;
import net.lorrerel.GUI.util.CharacterFilterDocument;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.security.RenamePermission;
import net.lorrerel.common.Log;

public class RenameAction extends AbstractNodeAction {
    
    /** Icon resource (overwrites action framework default) */
    private static final String ICON_RESOURCE = "images/icon_rename.png";
    
    /** Large icon resource (overwrites action framework default) */
    private static final String LARGE_ICON_RESOURCE = "images/icon_rename_large.png";
    
    /**
     * Defaults to the document from CharacterFilterDocument.getFilenameDocument; the document is
     * handed to each RenameDialog when it is built, so setDocument affects later dialogs.
     */
    private Document document = CharacterFilterDocument.getFilenameDocument();
    
    public RenameAction() {
        super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
        
        // The accelerator is set only when UIManager defaults provide one under this key.
        KeyStroke defaultKey = (KeyStroke) UIManager.get("RenameAction.acceleratorKey");
        if (defaultKey != null) {
            setAcceleratorKey(defaultKey);
        }
        
        setShowsDialog(true);
    }
    
    public void setDocument(Document document) {
        this.document = document;
    }
    
    public Document getDocument() {
        return document;
    }
    
    protected String getNameLocalizationKey() {
        return "net.lorrerel.GUI.actions.RenameAction.Name";
    }
    
    protected String getMnemonicLocalizationKey() {
        return "net.lorrerel.GUI.actions.RenameAction.Mnemonic";
    }
    
    protected ActionEnableChecker createEnableChecker() {
        // we can't rename assets that have been rendered.
        NodeFilter filter = Filters.not(ActionUtils.getRenderedEffectAssetFileNodeFilter());
        return new PermissionEnableChecker(new RenamePermission(), filter, false);
    }
    
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent actionEvent) {
        return new RenameActionExecutor(actionEvent);
    }
    
    protected class RenameActionExecutor extends AsynchronousExecutor {
        
        /**
         * Null until the visitor or the dialog sets it; RenameLogic treats null as nothing to
         * rename.
         */
        private String newName;
        
        protected final RenameLogic renameLogic;
        
        public RenameActionExecutor(ActionEvent actionEvent) {
            super(actionEvent);
            // Called from this constructor, so an override of getRenameLogic in a subclass runs
            // before that subclass's own fields are initialized.
            this.renameLogic = getRenameLogic();
            ActionEventVisitor visitor = new ActionEventVisitor() {
                protected void visitActionEvent(ActionEvent actionEvent) {
                    // Plain and drop events clear any earlier name.
                    newName = null;
                }
                
                protected void visitNodeDropEvent(NodeDropEvent dropEvent) {
                    visitActionEvent(dropEvent);
                }
                
                public void visitNodeCellEditEvent(NodeCellEditEvent actionEvent) {
                    // In-place edit: the editor value becomes the name with surrounding whitespace
                    // removed, e.g. " Report.doc " becomes "Report.doc".
                    newName = (String) actionEvent.getEditorValue();
                    newName = newName.trim();
                }
                
            };
            setEventVisitor(visitor);
        }
        
        protected RenameLogic getRenameLogic() {
            return new RenameLogic();
        }
        
        protected String getOldName(DbNode node) throws CommandFailedException {
            return renameLogic.getOldName(node);
        }
        
        protected String getNewName() {
            return newName;
        }
        
        protected boolean showDialog(Component parentComponent, Object preparedResult) {
            List nodes = getWorkingNodes();
            String oldName = null;
            // With several nodes oldName stays null, so the dialog opens without a current name; a
            // failed lookup is logged and also leaves it null.
            if (nodes.size() == 1) {
                DbNode node = (DbNode) nodes.get(0);
                try {
                    oldName = getOldName(node);
                } catch (Exception ex) {
                    Log.write(ex);
                }
            }
            
            RenameDialog dialog = new RenameDialog(RenameAction.this, oldName, RenameAction.this.getDocument());
            
            // Any result other than OK_OPTION returns false before newName is changed.
            if (dialog.showDialog(parentComponent) == RenameDialog.OK_OPTION) {
                newName = dialog.getNewName();
                // Trimmed the same way as the cell-edit value, so both paths give RenameLogic the
                // same form of the name.
                newName = newName.trim();
            } else {
                return false;
            }
            
            return true;
        }
        
        protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
            // The same newName is applied to every working node.
            renameLogic.actualRename(node, newName, responseHandler);
        }
    }
}
