package net.lorrerel.GUI.dialogs.jcifs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

import jcifs.smb.NtlmAuthenticator;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import net.lorrerel.GUI.util.FileViewUtilities;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.Log;

import sun.awt.shell.ShellFolder;

public class JCifsFileSystemView extends FileSystemView {
    
    /**
     * Used only by AuthenticatorHelper to log a failed credential prompt.
     */
    private static final Logger LOG = Logger.getLogger(JCifsFileSystemView.class.getName());
    /**
     * Localized folder names from UIManager; the second is a MessageFormat pattern that
     * createNewFolder fills with a counter.
     */
    private static final String newFolderString = UIManager.getString("FileChooser.other.newFolder");
    private static final String newFolderNextString = UIManager.getString("FileChooser.other.newFolder.subsequent");
    
    /**
     * getDefaultDirectory and getHomeDirectory return index 0, and isRoot compares against the
     * last element, so an empty array makes those calls throw.
     */
    private File[] roots;
    
    /**
     * Lower-case substrings; a hidden SMB entry whose lower-cased path contains one of them is
     * still listed by getFiles.
     */
    private final List<String> unhideFilters = new ArrayList<String>();
    
    /**
     * Reads the shell folder list stored under the key "fileChooserComboBoxFolders" through the
     * internal sun.awt.shell API and casts it to File[].
     */
    public static File[] getShellFolderRoots() {
        return (File[]) ShellFolder.get("fileChooserComboBoxFolders");
    }
    
    public JCifsFileSystemView() {
        // This one operation context goes to the SMB root; children made from it later take it
        // over through getOperationContext.
        JCifsFile.OperationContext opContext = new JCifsFile.OperationContext();
        ArrayList<File> rootFiles = new ArrayList<File>();
        rootFiles.addAll(Arrays.asList(getShellFolderRoots()));        
        try {
            // The SMB root is added after the shell folders, so it is the last root. Any failure
            // to create it becomes an AssertionError, so this constructor never finishes without
            // that root.
            rootFiles.add(new JCifsFile("smb://", opContext));
        } catch (Exception e) {
            throw new AssertionError();
        }
        roots = rootFiles.toArray(new File[rootFiles.size()]);
    }
    
    /**
     * Keeps the caller's array as given. Only its last element can count as an SMB root, and it
     * needs at least one entry for the default and home directory.
     */
    public JCifsFileSystemView(File[] roots) {
        this.roots = roots;
    }
    
    /**
     * SMB files get an icon picked from their SMB type; the static JCifsFileView.getIcon does not
     * cache, so each call asks the server again.
     */
    public Icon getSystemIcon(File f) {
        if (f instanceof JCifsFile)
            return JCifsFileView.getIcon((JCifsFile)f);
        return FileViewUtilities.getFileSystemView().getSystemIcon(f);
    }
    
    public File createFileObject(File dir, String filename) {
        // a JCifsFile is created when dir is one, so that a new folder can be made in it
        if(dir instanceof JCifsFile) {
        try {
                // The child shares the parent's operation context. Any failure is logged and null
                // is returned.
                return new JCifsFile((JCifsFile)dir, filename, ((JCifsFile) dir).getOperationContext());
            } catch(Exception e) {
                Log.write(e);
                return null;
            }
        } else {
            // getFileSystemView here is FileSystemView's static method, which returns the platform
            // default view.
            return getFileSystemView().createFileObject(dir, filename);
        }
    }
    
    public File createFileObject(String path) {
        JCifsFile.OperationContext opContext = null;
        
        for (int i = 0; i < this.roots.length; i++) {
            if (this.roots[i] instanceof JCifsFile)
                opContext = ((JCifsFile)this.roots[i]).getOperationContext();
        }
        // A fresh context is used when no root is an SMB file, for example roots passed to the
        // second constructor without one.
        if (opContext == null)
            opContext = new JCifsFile.OperationContext();
        
        if (path.startsWith("smb://")) {
            try {
                return new JCifsFile(new URL(path), opContext);
            }  catch (Exception e) {
                Log.write(e);
                return null;
            }
        } else if (path.startsWith("\\\\")) {
            try {
                return new JCifsFile("smb:" + path.replace('\\', '/'), opContext);
            }  catch (Exception e) {
                Log.write(e);
                return null;
            }
            
        }
        // Local paths and anything else go to the platform view.
        return getFileSystemView().createFileObject(path);
    }
    
    /**
     * Returns a child file of a parent.
     */
    public File getChild(File parent, String fileName) {
        if (parent instanceof JCifsFile) {
            try {
                // Builds the child the same way as createFileObject(File, String), but only an
                // IOException is caught here.
                return new JCifsFile((JCifsFile)parent, fileName, ((JCifsFile)parent).getOperationContext());
            } catch(IOException e) {
                Log.write(e);
                return null;
            }
        }
        return getFileSystemView().getChild(parent, fileName);
    }
    
    /**
     * Returns the default directory, which is the first root.
     */
    public File getDefaultDirectory() {
        // With the default constructor this is the first shell folder, not the SMB root.
        return this.roots[0];
    }
    
    /**
     * Returns the home directory, which is the first root.
     */
    public File getHomeDirectory() {
        
        return this.roots[0];
    }
    
    /**
     * Returns the parent directory of dir.
     */
    public File getParentDirectory(File dir) {
        if (dir instanceof JCifsFile) {
            // The SMB parent comes from JCifsFile.getParentFile, not from the platform view.
            File f = dir.getParentFile();
            return f;
        } else {
            return getFileSystemView().getParentDirectory(dir);
        }
    }
    
    public void addUnhideFilter(String s) {
        // The filter is stored lower-cased so that getFiles can match it against a lower-cased
        // path without regard to case.
        this.unhideFilters.add(s.toLowerCase());
    }
    
    /**
     * Returns an array of all the files in a particular folder. If
     * useFileHiding is true, hidden files are only included when their path
     * contains one of the unhide filters.
     */
    public File[] getFiles(File dir, boolean useFileHiding) {
        
        if (dir instanceof JCifsFile) {
            // A null listing is returned as an empty array.
            File[] files = dir.listFiles();
            if (files == null)
                return new File[0];
            
            List<File> filteredFiles = new ArrayList<File>();
            // If the loading thread is interrupted, the loop stops and returns only the entries
            // gathered so far.
            for (int i = 0; i < files.length && !Thread.currentThread().isInterrupted(); i++) {
                if (useFileHiding && files[i].isHidden()) {
                    // A hidden entry is added once for each filter its path matches, so two
                    // matching filters list it twice.
                    for (Iterator filterIterator = this.unhideFilters.iterator(); filterIterator.hasNext();) {
                        String filterString = (String) filterIterator.next();
                        if (files[i].getPath().toLowerCase().indexOf(filterString) >= 0) {
                            filteredFiles.add(files[i]);
                        }
                    }
                } else {
                    filteredFiles.add(files[i]);
                }
            }
            return filteredFiles.toArray(new File[filteredFiles.size()]);
        } else {
            return getFileSystemView().getFiles(dir, useFileHiding);
        }
    }
    
    /**
     * Returns the roots this view was created with.
     */
    public File[] getRoots() {
        // Returns the internal array itself, so changes made by a caller reach isRoot and
        // getDefaultDirectory.
        return this.roots;
    }
    
    /**
     * Create a new folder.
     */
    public File createNewFolder(File containingDir) throws IOException {
        
        if (containingDir == null)
            throw new IOException("Containing directory is null:");
        
        if (containingDir instanceof JCifsFile) {
            // Tries the plain localized name first, then names made from the pattern with counters
            // 0 to 99. For example, if the plain name and counter 0 already exist, it tries
            // counter 1. An IOException is thrown only if all 101 names are taken.
            File newFolder = createFileObject(containingDir, JCifsFileSystemView.newFolderString);
            int i = 0;
            while (i < 100 && newFolder.exists()) {
                newFolder = createFileObject(containingDir, MessageFormat.format(JCifsFileSystemView.newFolderNextString, new Object[] { new Integer(i) }));
                i++;
            }
            
            if (newFolder.exists())
                throw new IOException("Directory already exists: " + newFolder.getAbsolutePath());
            else {
                newFolder.mkdirs();
            }
            
            return newFolder;
        } else {
            return getFileSystemView().createNewFolder(containingDir);
        }
    }
    
    /**
     * Gets the name of the file.
     */
    public String getSystemDisplayName(File f) {
        if(f instanceof JCifsFile) {
            // Returns the raw SMB name, without the trailing-slash trimming that
            // JCifsFileView.getName applies.
            return f.getName();
        } else {
            return getFileSystemView().getSystemDisplayName(f);
        }
    }
    
    /**
     * Determines if the given file is a root in the navigatable tree.
     * A JCifsFile is a root only if it is the last of the roots.
     */
    public boolean isRoot(File f) {
        if (f instanceof JCifsFile) {
            return this.roots[this.roots.length-1] == f;
        } else {
            return getFileSystemView().isRoot(f);
        }
    }
    
    public boolean isFileSystem(File f) {
        if (f instanceof JCifsFile) {
            try {
                JCifsFile jcifsFile = (JCifsFile) f;
                Integer type = (Integer) jcifsFile.execute(new JCifsFile.SmbOperation() {
                    Object execute(SmbFile smbFile) throws SmbException {
                        return new Integer(smbFile.getType());
                    }
                });
                // Plain files and directories (TYPE_FILESYSTEM) and shares count as file system.
                // After an IOException the code logs it and falls through to the platform view
                // with the SMB file.
                return type != null && (type.intValue() == SmbFile.TYPE_FILESYSTEM || type.intValue() == SmbFile.TYPE_SHARE);
            } catch (IOException e) {
                Log.write(e);
            }
        }
        return getFileSystemView().isFileSystem(f);
    }
    
    /**
     * Return whether a given file is a hidden file.
     */
    public boolean isHiddenFile(File f) {
        if (f instanceof JCifsFile) {
            return f.isHidden();
        } else {
            return getFileSystemView().isHiddenFile(f);
        }
    }
    
    /**
     * Checks if dir represents a server or a domain/workgroup.
     */
    public boolean isComputerNode(File dir) {
        if (dir instanceof JCifsFile) {
            try {
                JCifsFile jcifsFile = (JCifsFile)dir;
                Integer type = (Integer) jcifsFile.execute(new JCifsFile.SmbOperation() {
                    Object execute(SmbFile smbFile) throws SmbException {
                        return new Integer(smbFile.getType());
                    }
                });
                // Servers and domains or workgroups count as computer nodes; any other SMB type
                // falls through to the platform view.
                return type != null && (type.intValue() == SmbFile.TYPE_SERVER || type.intValue() == SmbFile.TYPE_WORKGROUP);
            } catch (IOException e) {
                Log.write(e);
            }
        }
        return getFileSystemView().isComputerNode(dir);
    }
    
    /**
     * Checks if dir represents a drive; for SMB files this is a share.
     */
    public boolean isDrive(File dir) {
        if (dir instanceof JCifsFile) {
            try {
                JCifsFile jcifsFile = (JCifsFile)dir;
                Integer type = (Integer) jcifsFile.execute(new JCifsFile.SmbOperation() {
                    Object execute(SmbFile smbFile) throws SmbException {
                        return new Integer(smbFile.getType());
                    }
                });
                // Only shares count as drives.
                return type != null && type.intValue() == SmbFile.TYPE_SHARE;
            } catch (IOException e) {
                Log.write(e);
            }
        }
        return getFileSystemView().isDrive(dir);
    }
    
    /**
     * Subclasses the jcifs NtlmAuthenticator so that its protected request getters can be used;
     * one static instance serves every request.
     */
    public static class AuthenticatorHelper extends NtlmAuthenticator {
        private static final AuthenticatorHelper auth = new AuthenticatorHelper(); 
        
        /**
         * Static entry point. It writes the URL and exception into NtlmAuthenticator's private
         * fields "url" and "sae" on the shared instance by reflection, then shows the prompt. Any
         * reflection failure becomes an AssertionError.
         */
        public static NtlmPasswordAuthentication requestNtlmPasswordAuthentication(String url, SmbAuthException sae) {
            // set the private request fields of NtlmAuthenticator so the getters below can read them
            try {
                Field urlField = NtlmAuthenticator.class.getDeclaredField("url");
                urlField.setAccessible(true);
                urlField.set(AuthenticatorHelper.auth, url);
                Field saeField = NtlmAuthenticator.class.getDeclaredField("sae");
                saeField.setAccessible(true);
                saeField.set(AuthenticatorHelper.auth, sae);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return AuthenticatorHelper.auth.getNtlmPasswordAuthentication();
        }
        
        protected NtlmPasswordAuthentication getNtlmPasswordAuthentication() {
            try {
                // Reads back, through the inherited getters, the values that
                // requestNtlmPasswordAuthentication just stored.
                SmbException exception = super.getRequestingException(); 
                String url = super.getRequestingURL();
                final JCifsPasswordDialog dialog = JCifsPasswordDialog.createDialog(url + (exception != null ? " - " + exception.getMessage() : ""));
                // The modal dialog is shown on the event thread. From another thread,
                // invokeAndWait blocks until the dialog closes. On the event thread, show itself
                // blocks until the dialog closes.
                if (!SwingUtilities.isEventDispatchThread()) {
                    try {
                        SwingTask.invokeAndWait(new Runnable() {
                            public void run() {
                                dialog.show();
                            }
                        });
                    } catch (Exception e2) {
                        Log.write(e2);
                    }
                } else {
                    dialog.show();
                }
                // This is null unless OK was pressed. Any exception above is logged as a warning
                // and null is returned.
                NtlmPasswordAuthentication auth = dialog.getNtlnPasswordAuthentication(); 
                return auth;
            } catch (Exception e) {
                LOG.log(Level.WARNING, "", e);
                return null;
            }
        }
    };
    
}
