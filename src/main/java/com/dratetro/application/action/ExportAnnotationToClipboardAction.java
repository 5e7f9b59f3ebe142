/*
 * Exports the annotations of a selected clip, subclip or sequence node into memory and places the
 * result on the system clipboard as text, in the format given by an IExportType. The action is
 * enabled only for the five accepted MIME types. When run, it hands its event, export type and
 * optional pre/post executor to an inner asynchronous executor whose performAction does the export
 * for a node.
 */
package com.dratetro.application.action;

import com.dratetro.jxdk.ExportAnnotationsCommand;
import com.dratetro.jxdk.IExportType;
import com.dratetro.workgroup.abplugins.util.AvConstants;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.actions.PrePostAsynchronousExecutor;
import net.lorrerel.GUI.actions.PrePostNodeActionExecuter;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;

public class ExportAnnotationToClipboardAction extends AbstractNodeAction {

    /**
     * Required non-null; its description also becomes the action's name.
     */
    private IExportType type;
    
    public ExportAnnotationToClipboardAction(IExportType type) {
        super(false);
        if (type == null) {
            throw new NullPointerException("type");
        }
        this.type = type;
        String name = type.getDescription();
        setName(name);
    }

    @Override
    protected ActionEnableChecker createEnableChecker() {
        MimeTypeNodeFilter filter = new MimeTypeNodeFilter();
        filter.accept(AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP);
        filter.accept(AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE);
        filter.accept(AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP);
        filter.accept(AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_MASTERCLIP);
        filter.accept(AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_SUBCLIP);
        
        return new NodeFilterEnableChecker(filter,false);
        
    }

    /**
     * Null until setPrePostExecutor is called, and passed as it stands to each executor created
     * afterwards.
     */
    private PrePostNodeActionExecuter prePostExecutor;

    public PrePostNodeActionExecuter getPrePostExecutor() {
        return prePostExecutor;
    }

    public void setPrePostExecutor(PrePostNodeActionExecuter prePostExecutor) {
        this.prePostExecutor = prePostExecutor;
    }

    @Override
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
        return new ExportAnnotationsExecutor(getPrePostExecutor(),event,type);
    }

    private class ExportAnnotationsExecutor extends PrePostAsynchronousExecutor {

        private IExportType type;

        public ExportAnnotationsExecutor(PrePostNodeActionExecuter executer, ActionEvent e, IExportType type) {
            super(executer, e);
            this.type = type;
        }

        public String getType() {
            return type.getSuffix().toLowerCase();
        }

        @Override
        protected void performAction(Node node, ResponseHandler responseHandler)
        throws CommandFailedException, OperationVetoException {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

            // The command writes into a byte buffer rather than a file, and runs with
            // ResponseHandler.NULL_RESPONSE_HANDLER instead of the handler passed in.
            ExportAnnotationsCommand cmd = ExportAnnotationsCommand.create();
            cmd.setType(type);
            
            ByteArrayOutputStream bout = new ByteArrayOutputStream ();
            cmd.setOutStream(bout);
            try {
                try {
                    cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
                } finally {
                    // The buffer is closed whether or not the export succeeded; if execute throws,
                    // the clipboard is left unchanged.
                    bout.close();
                }
                // The bytes are turned into text with the platform default charset, and a null
                // owner means no notice is given when other content later replaces it.
                clipboard.setContents(new StringSelection(bout.toString()), null);
            }
            catch (IOException e) {
                // An IOException from closing the buffer is reported as CommandFailedException,
                // one of the two checked exceptions performAction may throw.
                throw new CommandFailedException(e);
            }
        }
    }
}
