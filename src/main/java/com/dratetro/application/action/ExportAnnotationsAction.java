/*
 * Exports the annotations of a clip, subclip or sequence node to a file that the user picks in a
 * save dialog, in the format given by an ExportType. The action creates an inner executor for each
 * event. That executor's showDialog only stores the parent component, and its performAction opens
 * the file chooser through SwingTask.invokeAndWait, waits for the chosen file, and streams the
 * export command's output into it. Cancelling the chooser or declining to overwrite becomes an
 * OperationVetoException, and a veto during the export deletes the file unless it replaced one the
 * user agreed to overwrite.
 */
package com.dratetro.application.action;

import com.dratetro.jxdk.ExportAnnotationsCommand;
import com.dratetro.jxdk.ExportType;
import com.dratetro.jxdk.IExportType;
import com.dratetro.workgroup.abplugins.util.AvConstants;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.actions.PrePostAsynchronousExecutor;
import net.lorrerel.GUI.actions.PrePostNodeActionExecuter;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;

public class ExportAnnotationsAction extends AbstractNodeAction {
    private IExportType type;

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

    /**
     * The name is the localized submenu label, a space, the type's description and "...". A null
     * type fails here with a NullPointerException from getDescription.
     */
    public ExportAnnotationsAction(ExportType type) {
        super(false);
        this.type = type;
        String name = GuiLocalization.getInstance().getString("com.dratetro.jxdk.ExportAnnotationsAction.SubMenu.Label") + " " + type.getDescription() + "...";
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

    private class ExportAnnotationsExecutor extends PrePostAsynchronousExecutor {
        private IExportType type;
        /**
         * Set by checkOverwrite, and true only when the user confirmed overwriting an existing
         * file; it decides whether a vetoed export deletes the file.
         */
        private boolean replacedFile;
        /**
         * Parent for the save dialog, stored by showDialog; while it is null the chooser is shown
         * without a parent.
         */
        private Component component;


        /**
         * The export type's suffix in lower case, used for the suggested name, the appended
         * extension and the file filter.
         */
        public String getType() {
            return type.getSuffix().toLowerCase();
        }

        /**
         * Constructor of an asynchronous executer which performs a specific action
         * for nodes.
         *
         * @param executer The preparator (pre/post executer) instance.
         */
        public ExportAnnotationsExecutor(PrePostNodeActionExecuter executer,ActionEvent e,IExportType type) {
            super(executer,e);
            this.type = type;
            replacedFile = false;

        }

        @Override
        protected void performAction(Node node, ResponseHandler responseHandler)
        throws CommandFailedException, OperationVetoException {

            // The node's display name becomes the suggested file name.
            GetFileTask fileTask = new GetFileTask(component, DisplayNameAttribute.getInstance().get(node));
            File exportFile = getOutputFile(fileTask);


            ExportAnnotationsCommand cmd = ExportAnnotationsCommand.create();
            cmd.setType(type);

            try {
                // Opening the stream creates the file, or empties an existing one, before any
                // export runs.
                cmd.setOutStream(new FileOutputStream (exportFile));
            } catch (FileNotFoundException e) {
                throw new CommandFailedException(e);
            }
            try {
                try {
                    cmd.execute(responseHandler, node);
                } finally {
                // The stream is closed even when execute fails, so the file is not left open
                // afterwards.
                cmd.getOutStream().close();
                }
            }
            catch (OperationVetoException e) {
                // Only a veto removes the file; a CommandFailedException from execute leaves the
                // file in place.
                if (!replacedFile) {
                    // The file was newly created for this export, so remove it
                    // when the export was vetoed.
                    exportFile.delete();
                }
                throw e;
            }
            catch (IOException e) {
                // An IOException from closing the stream is reported as CommandFailedException.
                throw new CommandFailedException(e);
            }

        }

        /**
         * Blocks until the chooser task returns; a failure inside the task becomes
         * CommandFailedException, and an interrupt while waiting becomes
         * InterruptedCommandException.
         */
        private File getOutputFile(GetFileTask fileTask) throws CommandFailedException, OperationVetoException {
            File exportFile;
            try {
                exportFile = SwingTask.invokeAndWait(fileTask);
            } catch (InvocationTargetException e) {
                throw new CommandFailedException(e);
            } catch (InterruptedException e) {
                throw new InterruptedCommandException(e);
            }
            // A null from the task means the user cancelled or refused the overwrite, which is
            // reported as a veto so nothing is written.
            if (exportFile != null) {
                return exportFile;
            }
            else {
                // If no file name get, throw operation vetoed.
                throw new OperationVetoException();
            }
        }

        @Override
        protected boolean showDialog(Component component, Object preparedValue) throws Exception {
            // Shows nothing itself and always returns true; it only keeps the component for the
            // save dialog opened later in performAction.
            this.component = component;
            return true;
        }

        private boolean checkOverwrite()
        {
            String DIALOG_TITLE = GuiLocalization.getInstance().getString("com.dratetro.jxdk.ExportAnnotationsAction.confirmOverwriteTitle");
            String dialogText = GuiLocalization.getInstance().getString("com.dratetro.jxdk.ExportAnnotationsAction.confirmOverwrite");

            // Any answer other than Yes, including closing the dialog, counts as a refusal.
            replacedFile = JOptionPane.showConfirmDialog(getParentFrame(), dialogText, DIALOG_TITLE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;

            return replacedFile;
        }

        class GetFileTask implements Callable<File> {
            final Component component;
            final String fileName;

            /**
             * Preselects the display name plus the suffix in the default directory: display name
             * "Interview" with suffix "XML" gives "Interview.xml".
             */
            public File call() throws Exception {
                JFileChooser fd = new JFileChooser();
                FileSystemView fileSystemView = FileSystemView.getFileSystemView();
                String suffix = "." + getType();
                File selected  = fileSystemView.createFileObject(fileSystemView.getDefaultDirectory(), fileName + suffix);
                fd.setSelectedFile(selected);
                fd.setDialogType(JFileChooser.SAVE_DIALOG);
                fd.setFileFilter(new FileFilter() {

                    @Override
                    public boolean accept(File f) {
                        // Directories stay listed so the user can move between folders.
                        return f.isDirectory() || f.getName().toLowerCase().endsWith(getType());
                    }

                    @Override
                    public String getDescription() {
                        return getType();
                    }
                });

                int returnVal = fd.showSaveDialog(component);

                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    File exportFile;

                    // Just in case the chooser does not append the suffix, do it manually
                    String fileName = fd.getSelectedFile().getName();
                    // A typed name "notes" becomes "notes.xml", while a name already ending in
                    // ".xml" is kept as it is.
                    if (fileName.endsWith(suffix)) {
                        exportFile = fd.getSelectedFile();
                    }
                    else {
                        exportFile = new File(fd.getSelectedFile().getAbsolutePath() + suffix);
                    }

                    // A file that does not exist is returned at once; an existing one is returned
                    // only after the user agrees to overwrite it, and null otherwise.
                    if (!exportFile.exists() || checkOverwrite()) {
                        return exportFile;
                    }
                }
                return null;
            }

            GetFileTask(Component comp, String fileName) {
                this.component = comp;
                this.fileName = fileName;
            }
        }

    }
}
