/*
 * Lets the user pick an SMB folder in a browse dialog and writes its UNC path into a text
 * component. A click records the parent frame, the server node and its display name. It then
 * disables the action, shows a wait cursor and starts a worker. The worker calls prepareDialog,
 * which reads the share name from the server's default project path. When it finishes, the current
 * worker restores the cursor and enabled state and opens the dialog, preselecting the folder
 * already in the text field. A newer click interrupts the older worker, and identity checks
 * against showDialogWorker keep a stale worker from restoring the UI, showing errors or opening a
 * dialog.
 */
package net.lorrerel.GUI.admin.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;
import javax.swing.text.JTextComponent;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.dialogs.BrowseForFolderDialog;
import net.lorrerel.GUI.dialogs.jcifs.JCifsFile;
import net.lorrerel.GUI.dialogs.jcifs.JCifsFileSystemView;
import net.lorrerel.GUI.dialogs.jcifs.JCifsFileView;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.common.Log;

public class SmbBrowseAction extends AbstractAction {
    private final JTextComponent pathComponent;
    private ServerNode serverNode;
    private String shareName;
    private String serverName;
    private JFrame frame;
    private boolean showLocalRoots;

    public SmbBrowseAction( JTextComponent textComponent ) {
        this(textComponent, true);
    }

    /**
     * Create a new Action.
     * @param pathComponent The component that should hold the result path
     * @param showLocalRoots <code>true</code>, if the local roots should be
     *                       displayed in the SMB Browse File Dialog.
     */
    public SmbBrowseAction( JTextComponent pathComponent, boolean showLocalRoots ) {
        if (pathComponent == null)
            throw new NullPointerException();

        this.showLocalRoots = showLocalRoots;
        putValue(NAME, AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.browseButtonText"));
        putValue(SHORT_DESCRIPTION, AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.browseButtonToolTip"));
        this.pathComponent = pathComponent;
    }

    protected JTextComponent getPathComponent() {
        return pathComponent;
    }

    /**
     * Returns the last backslash-separated token of the default project path, or null when the
     * property is absent. For example, \\srv\data\proj gives the tokens srv, data and proj and
     * yields proj. StringTokenizer skips empty tokens, so a path made only of backslashes also
     * yields null.
     */
    private String getShareName () throws CommandFailedException {
        String shareName = null;
        String projectRoot = serverNode.properties().getString(ServerNode.DEFAULT_PROJECT_PATH, null);
        if (projectRoot != null) {
            final StringTokenizer st = new StringTokenizer(projectRoot, "\\");
            while (st.hasMoreTokens())
                shareName = st.nextToken();
        }
        return shareName;
    }

    /**
     * Runs inside the worker's construct; returning false stops the dialog from opening. This base
     * version always returns true.
     */
    protected boolean prepareDialog() throws CommandFailedException, IOException, OperationVetoException {
        shareName = getShareName();
        return true;
    }

    protected JCifsFileSystemView createFileSystemView() throws IOException {
        JCifsFileSystemView fileSystemView;

        if (showLocalRoots) {
            fileSystemView = new JCifsFileSystemView();
        } else {
            fileSystemView = new JCifsFileSystemView(new File[]{new JCifsFile("smb://", new JCifsFile.OperationContext())}); //$NON-NLS-1$
        }

        // A null or empty share name adds no unhide filter.
        if ((shareName != null) && (shareName.length() > 0)) {
            fileSystemView.addUnhideFilter(shareName);
        }
        return fileSystemView;
    }

    protected void showDialog() throws IOException {
        final FileSystemView fileSystemView = createFileSystemView();
        final BrowseForFolderDialog dialog = new BrowseForFolderDialog(frame, true, fileSystemView,  new JCifsFileView());

        String currentFolderName = getPathComponent().getText();
        File currentFile = null;

        // An empty text field leaves currentFile null, so the dialog opens with no preselection.
        if (currentFolderName.length() > 0) {

            // A trailing backslash is added before conversion, so \\srv\share is passed to
            // toSMBPath as \\srv\share\.
            if (!currentFolderName.endsWith("\\")) { //$NON-NLS-1$
                currentFolderName += "\\"; //$NON-NLS-1$
            }

            currentFile = fileSystemView.createFileObject(JCifsFile.toSMBPath(currentFolderName));
        }

        if (dialog.showDialog(currentFile) == BrowseForFolderDialog.APPROVE_OPTION) {
            final File file = dialog.getSelectedFile();

            if (file != null) {

                // JCifs files are written back as UNC paths. Other files are accepted only if
                // their absolute path already starts with two backslashes; any other selection
                // shows an error and leaves the text unchanged.
                if (file instanceof JCifsFile) {
                    getPathComponent().setText(((JCifsFile) file).toUncPath());
                }
                else {

                    if (file.getAbsolutePath().startsWith("\\\\")) { //$NON-NLS-1$
                        getPathComponent().setText(file.getAbsolutePath());
                    }
                    else {
                        final Object args[] = {};

                        ShowMessageDialogInvoker.handleException(CommandFailedException.format(
                            GuiLocalization.getInstance(), "net.lorrerel.GUI.admin.actions.SmbFileBrowseAction.error1", args)); //$NON-NLS-1$
                    }
                }
            }
        }
    }

    protected JFrame getFrame() {
        return frame;
    }

    protected String getServerName() {
        return serverName;
    }

    private void setServerName( ServerNode serverNode ) {
        // With no server node the name becomes an empty string, never null.
        serverName = (serverNode != null) ? serverNode.getDisplayName() : ""; //$NON-NLS-1$
    }

    public void actionPerformed( final ActionEvent evt ) {
        // The frame is the nearest JFrame ancestor of the event source. It is later used for the
        // wait cursor and as the dialog's parent.
        frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, (Component) evt.getSource());
        serverNode = AdministrationModel.getInstance().getServerNode();
        setServerName(serverNode);
        // The action stays disabled until the current worker's finished or handleException enables
        // it again.
        setEnabled(false);

        frame.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Cancels and forgets any earlier worker before the new one is stored. The older one then
        // no longer matches showDialogWorker and leaves the UI alone.
        interrupt();

        try {
            showDialogWorker = new ShowDialogWorker();
            showDialogWorker.start();
        } catch (Throwable ex) {
            Log.write(ex);
            ShowMessageDialogInvoker.handleException(frame, ex);
        }
    }

    /**
     * The one worker allowed to restore the cursor, show its errors and open the dialog; the
     * checks below compare against it by identity.
     */
    private AvidSwingWorker showDialogWorker;

    public void interrupt() {
        if (showDialogWorker != null) {
            showDialogWorker.interrupt();
            showDialogWorker = null;
        }
    }

    private class ShowDialogWorker extends AvidSwingWorker {

        public Object construct() throws Exception {
            // The empty string is only a non-null marker meaning prepareDialog returned true; a
            // null result tells finished not to open the dialog.
            return prepareDialog() ? "" : null;
        }

        /**
         * On failure, the cursor and enabled state are restored before the base class handles the
         * exception.
         */
        protected void handleException( Throwable t ) {
            setEnabled(true);
            frame.getContentPane().setCursor(Cursor.getDefaultCursor());

            super.handleException(t);
        }

        protected void displayException( Throwable t ) {

            // Only the current worker displays its exception, so errors from an interrupted worker
            // are silently dropped.
            if (this == SmbBrowseAction.this.showDialogWorker) {
                super.displayException(t);
            }
        }

        public void finished() {

            // Busy state is cleared only when no worker is registered or this one is current; a
            // newer worker's wait cursor is left in place.
            if ((SmbBrowseAction.this.showDialogWorker == null) ||
                (SmbBrowseAction.this.showDialogWorker == this)) {
                frame.getContentPane().setCursor(Cursor.getDefaultCursor());
                setEnabled(true);
            }

            // The dialog opens only for the current worker and only when prepareDialog returned
            // true, which get() reports as a non-null result.
            if ((this == SmbBrowseAction.this.showDialogWorker) && (get() != null)) {
                try {
                    showDialog();
                } catch (IOException ex) {
                    // An IOException from building or showing the dialog goes through the same
                    // handling as a worker failure.
                    handleException(ex);
                }
            }
        }
    }
}
