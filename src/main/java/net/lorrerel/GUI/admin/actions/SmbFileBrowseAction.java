/*
 * Extends the SMB browse action to pick a single file, ending in .pro, instead of a folder. Its
 * prepareDialog first runs the inherited share-name step. It then lists the server's SMB root
 * under a wait cursor, where an authentication failure becomes an OperationVetoException. After
 * that it builds a file chooser with a filter for directories and .pro files, starting at that
 * root. showDialog opens the prepared chooser and writes the chosen file's UNC path into the text
 * component, with the same rules as the folder dialog.
 */
package net.lorrerel.GUI.admin.actions;

import java.awt.Cursor;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.dialogs.jcifs.JCifsFile;
import net.lorrerel.GUI.dialogs.jcifs.JCifsFileChooser;
import net.lorrerel.GUI.dialogs.jcifs.JCifsFileSystemView;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.common.Log;

public class SmbFileBrowseAction extends SmbBrowseAction {
    private JCifsFileChooser chooser;

    /**
     * Create a new Action.
     *
     * @param pathComponent The component that should hold the result path
     */
    public SmbFileBrowseAction( JTextComponent pathComponent ) {
        super(pathComponent);
    }

    protected boolean prepareDialog() throws CommandFailedException, IOException, OperationVetoException {
        super.prepareDialog();

        final JCifsFileSystemView fileSystemView = createFileSystemView();
        final JCifsFile directory = new JCifsFile("smb://" + getServerName(), new JCifsFile.OperationContext());

        // List the current directory here, while the busy cursor is shown,
        // instead of leaving the potentially slow listing to the chooser.
        try {
            showCursorInThread(Cursor.WAIT_CURSOR);
            // An authentication failure is wrapped as the cause of an OperationVetoException and
            // thrown out of prepareDialog, so the chooser is not built.
            directory.listFilesOrThrow();
        } catch (JCifsFile.JCifsAuthException e) {
            OperationVetoException ove = new OperationVetoException();
            ove.initCause(e);
            throw ove;
        } finally {
            // restore the cursor even if listing fails
            showCursorInThread(Cursor.DEFAULT_CURSOR);
        }

        chooser = new JCifsFileChooser(fileSystemView);

        final FileFilter nxnFileFilter = new FileFilter() {
            public boolean accept( File f ) {
                // Directories stay visible so the user can navigate down to a project. Files pass
                // only if their path ends with .pro; the test is case-sensitive, so x.pro is shown
                // and x.PRO is not.
                return (f.isDirectory() ||              // Enable the user to browse to his projects
                    f.getPath().endsWith(".pro")); //$NON-NLS-1$
            }

            public String getDescription() {
                return AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectActivationScreen.filterDescription"); //$NON-NLS-1$
            }
        };

        chooser.addChoosableFileFilter(nxnFileFilter);
        chooser.setCurrentDirectory(directory);
        return true;
    }

    /**
     * Sets the cursor on the frame itself through invokeAndWait and blocks until the change is
     * made; any exception from invokeAndWait becomes an AssertionError.
     */
    private void showCursorInThread(final int cursorType) {
        try {
            SwingTask.invokeAndWait(new Runnable() {
                public void run() {
                    Cursor cursor = Cursor.getPredefinedCursor(cursorType);
                    getFrame().setCursor( cursor );
                }
            });
        } catch (Exception e) {
            throw new AssertionError();
        }
    }

    protected void showDialog() throws IOException {
        // Without a chooser from prepareDialog, the problem is logged and no dialog is shown.
        if (chooser == null) {
            Log.write(new NullPointerException("JCifsFileChooser"));
            return;
        }

        if (chooser.showOpenDialog(super.getFrame()) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();

            // Same write-back rule as the folder dialog: JCifs files become UNC paths, other paths
            // must start with two backslashes, and anything else shows an error without changing
            // the text.
            if (file != null) {
                if (file instanceof JCifsFile) {
                    getPathComponent().setText(((JCifsFile) file).toUncPath());
                } else {
                    if (file.getAbsolutePath().startsWith("\\\\")) { //$NON-NLS-1$
                        getPathComponent().setText(file.getAbsolutePath());
                    } else {
                        final Object[] args = {};
                        ShowMessageDialogInvoker.handleException(CommandFailedException.format(GuiLocalization.getInstance(), "net.lorrerel.GUI.admin.actions.SmbFileBrowseAction.error1", args)); //$NON-NLS-1$
                    }
                }
            }
        }
    }
}
