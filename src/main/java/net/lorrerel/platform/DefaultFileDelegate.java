/*
 * Performs moves, copies and recursive deletes on PlatformFile objects, and converts paths,
 * through one lazily created shared instance. moveFile tries a rename first and falls back to copy
 * then delete. Directory copies record each folder creation and each child copy as an undoable
 * FileOperation, so a failed copy can be rolled back newest first. recursiveDelete walks depth
 * first, deleting children before their parent, and reports each step to an optional handler. Both
 * copy and move refuse a destination that already exists.
 */
package net.lorrerel.platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.common.CommonsLocalization;
import net.lorrerel.common.ToStringHelper;

public class DefaultFileDelegate implements Serializable {
    private static final long serialVersionUID = 1152706723167871031L;

    private static final Logger LOG = Logger.getLogger(DefaultFileDelegate.class.getName());

    /**
     * Size of the direct buffer that copyFileContent allocates for each file copy, 32 KiB.
     */
    private static final int BUFFER_SIZE = 32 * 1024;

    private static DefaultFileDelegate instance;

    private DefaultFileDelegate() {
    }

    /**
     * Synchronised so that concurrent first calls still create only one instance.
     */
    public synchronized static DefaultFileDelegate getInstance() {
        if (instance == null) {
            instance = new DefaultFileDelegate();
        }
        return instance;
    }

    /**
     * Converts the absolute path to backslash separators; for example, "/data/a.txt" becomes
     * "\data\a.txt" where the separator is '/', and paths are unchanged where it is already '\'.
     */
    public String toServerPath(PlatformFile platformFile) {
        String serverPath = platformFile.getAbsolutePath();
        if (File.separatorChar != '\\') {
            serverPath = serverPath.replace(File.separatorChar, '\\');
        }
        return serverPath;
    }

    /**
     * Move a file
     *
     * @param org  the file that is to be moved
     * @param dest where to move the file to
     * @throws IOException if anything goes wrong during the move operation
     */
    public void moveFile(PlatformFile org, PlatformFile dest) throws IOException {
        if (!org.exists()) {
            throw new FileNotFoundException(org.getPath());
        }

        // An existing target is rejected, never overwritten or merged into.
        if (dest.exists()) {
            final String message = CommonsLocalization.getInstance().getString("net.lorrerel.platform.TargetAlreadyExistsException.message");
            throw new IOException(message);
        }

        // The copy-and-delete fallback runs only when renameFile throws IOException.
        try {
            // Try to rename first
            org.renameFile(dest);
        } catch (IOException renameEx) {
            assert !dest.exists();
            // Rename failed, copy / delete
            if (org.isDirectory()) {
                // Records each completed step of the directory copy so that a failure can undo
                // them.
                List<FileOperation> operations = new ArrayList<FileOperation>();
                try {
                    recursiveCopyFile(org, dest, operations);
                } catch (IOException copyEx) {
                    undoOperations(operations);
                    throw copyEx;
                }
                // The source tree is deleted only after the whole copy succeeded.
                recursiveDelete(org);
            } else {
                try {
                    org.copyFile(dest);
                } catch (IOException copyEx) {
                    // Removes a partial target before rethrowing the copy error. A missing target
                    // is ignored and other delete errors are only logged, so the caller always
                    // sees copyEx.
                    if (dest.exists()) {
                        try {
                            dest.deleteFile();
                        } catch (FileNotFoundException deleteEx) {
                            // Ignore
                        } catch (IOException deleteEx) {
                            LOG.log(Level.SEVERE, "Failed to delete " + dest + " after failed copy", deleteEx);
                        }
                    }
                    throw copyEx;
                }

                // If this delete fails, both files exist and the IOException reaches the caller.
                org.deleteFile();
            }
        }
    }

    /**
     * Without a handler, the first file that cannot be deleted aborts the walk with
     * CouldNotDeleteFileException.
     */
    public void recursiveDelete(PlatformFile f) throws IOException {
        recursiveDelete(f, null);
    }

    public void recursiveDelete(PlatformFile f, RecursiveDeletionHandler handler) throws IOException {
        recursiveDeleteImpl(f, handler);
    }

    /**
     * For a folder d holding file x, the calls are before(d), before(x), fileWillBeDeleted(x),
     * fileDeleted(x), after(x), fileWillBeDeleted(d), fileDeleted(d), after(d). after runs in
     * finally, even when an exception escapes.
     */
    private void recursiveDeleteImpl(PlatformFile f, RecursiveDeletionHandler handler) throws IOException {
        try {
            if (handler != null) {
                handler.before(f);
            }

            if (f.isDirectory()) {
                PlatformFile[] files = f.listPlatformFiles();

                // A null listing is treated as a folder with no children.
                if (files != null) {
                    for (PlatformFile child : files) {
                        recursiveDeleteImpl(child, handler);
                    }
                }
            }

            try {
                if (handler != null) {
                    handler.fileWillBeDeleted(f);
                }

                f.deleteFile();

                if (handler != null) {
                    handler.fileDeleted(f);
                }
            } catch (IOException ex) {
                // Only failures of deleteFile are caught here. A handler may swallow them to
                // continue the walk or rethrow from fileDeletionFailed; without one, the exception
                // propagates through every parent call.
                if (handler == null) {
                    throw new CouldNotDeleteFileException(ex.getMessage(), f.getAbsolutePath(), ex);
                } else {
                    handler.fileDeletionFailed(f, ex);
                }
            }
        } finally {
            if (handler != null) {
                handler.after(f);
            }
        }
    }

    /**
     * Copy a file to another location
     *
     * @param org  the file that is to be copied
     * @param dest where to copy the file to
     * @throws IOException if anything goes wrong during the copy operation
     */
    public void copyFile(PlatformFile org, PlatformFile dest) throws IOException {
        // Files get their content and then their times copied. Folders are copied with undo
        // tracking so that a failure leaves no partial tree behind, as far as the undo steps
        // succeed.
        if (!org.exists()) {
            throw new FileNotFoundException(org.getPath());
        }

        if (dest.exists()) {
            final String message = CommonsLocalization.getInstance().getString("net.lorrerel.platform.TargetAlreadyExistsException.message");
            throw new IOException(message);
        }

        if (org.isFile()) {
            try {
                copyFileContent(org, dest);

                // Here a failure to copy times also counts as a failed copy and removes the
                // target, unlike recursiveCopyFile, which only logs it.
                copyTimes(org, dest);
            } catch (IOException ex) {
                try {
                    dest.deleteFile();
                } catch (FileNotFoundException deleteEx) {
                    // Ignore
                } catch (IOException deleteEx) {
                    LOG.log(Level.SEVERE, "Failed to delete " + dest + " after failed copy", deleteEx);
                }
                throw ex;
            }
        } else {
            List<FileOperation> operations = new ArrayList<FileOperation>();
            try {
                recursiveCopyFile(org, dest, operations);
            } catch (IOException ex) {
                undoOperations(operations);
                throw ex;
            }
        }
    }

    /**
     * Copies through channels with one direct buffer: read until -1, flip to drain into the
     * output, clear for the next read. The nested finally blocks close the output before the
     * input.
     */
    private void copyFileContent(PlatformFile org, PlatformFile dest) throws IOException {
        final FileInputStream in = new FileInputStream(org.toFile());
        try {
            final FileOutputStream out = new FileOutputStream(dest.toFile());
            try {
                final FileChannel inChannel = in.getChannel();
                final FileChannel outChannel = out.getChannel();
                final ByteBuffer buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
                while (inChannel.read(buffer) != -1) {
                    buffer.flip();
                    outChannel.write(buffer);
                    buffer.clear();
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Creates the target folder and then copies each direct child with PlatformFile.copyFile.
     * Every step is added to operations right after it succeeds, so the caller's undo covers
     * exactly the completed work.
     */
    private void recursiveCopyFile(PlatformFile org, PlatformFile dest, List<FileOperation> operations) throws IOException {
        if (!org.exists()) {
            throw new FileNotFoundException(org.getPath());
        }

        if (dest.exists()) {
            final String message = CommonsLocalization.getInstance().getString("net.lorrerel.platform.TargetAlreadyExistsException.message");
            throw new IOException(message);
        }

        if (!dest.exists() && org.isDirectory()) {
            final MkDirsOperation mkdir = new MkDirsOperation(dest);
            mkdir.perform();
            operations.add(mkdir);
        }

        // Each child name is resolved against both the source and target paths through
        // PlatformManager.
        final String[] children = org.list();
        for (String fileName : children) {
            final PlatformFile destFile = PlatformManager.fileFromLocalPath(dest.getPath(), fileName);
            final PlatformFile sourceFile = PlatformManager.fileFromLocalPath(org.getPath(), fileName);
            final CopyFileOperation op = new CopyFileOperation(sourceFile, destFile);
            op.perform();
            operations.add(op);
        }

        // Failing to copy times does not fail a folder copy; it is logged at FINE only.
        try {
            copyTimes(org, dest);
        } catch (IOException ex) {
            LOG.log(Level.FINE, "Failed to copy file times from " + org + " to " + dest, ex);
        }
    }

    /**
     * The modification time is always passed on; the creation time is set only when the source
     * reports one.
     */
    private void copyTimes(PlatformFile org, PlatformFile dest) throws IOException {
        final Date modTime = org.getMetaData(PlatformFile.MetaDataKey.MODIFICATION_TIME);
        dest.setMetaData(PlatformFile.MetaDataKey.MODIFICATION_TIME, modTime);

        final Date creationTime = org.getMetaData(PlatformFile.MetaDataKey.CREATION_TIME);
        if (creationTime != null) {
            dest.setMetaData(PlatformFile.MetaDataKey.CREATION_TIME, creationTime);
        }
    }

    /**
     * Reverse order deletes copied children before the folder that holds them. An undo failure is
     * logged and the loop continues with the remaining steps.
     */
    private void undoOperations(List<? extends FileOperation> operations) {
        // Undo in reverse order of execution
        for (int i = operations.size() - 1; i >= 0; i--) {
            FileOperation op = operations.get(i);
            try {
                op.undo();
            } catch (IOException ex) {
                LOG.log(Level.WARNING, "Failed to undo file operation " + op, ex);
            }
        }
    }

    /**
     * Callbacks for recursiveDelete; fileDeletionFailed may throw to abort the walk or return to
     * skip the file and go on.
     */
    public interface RecursiveDeletionHandler {
        void before(PlatformFile file);
        void after(PlatformFile file);
        void fileWillBeDeleted(PlatformFile file);
        void fileDeleted(PlatformFile file);
        void fileDeletionFailed(PlatformFile file, IOException cause) throws IOException;
    }

    /**
     * Undo removes the target that perform created.
     */
    private static class CopyFileOperation implements FileOperation {
        private PlatformFile from;
        private PlatformFile to;
        public CopyFileOperation(PlatformFile from, PlatformFile to) {
            this.from = from;
            this.to = to;
        }

        public void perform() throws IOException {
            from.copyFile(to);
        }

        public void undo() throws IOException {
            to.deleteFile();
        }

        @Override
        public String toString() {
            return new ToStringHelper(this).
                    append("from", from).
                    append("to", to).
                    toString();
        }
    }

    /**
     * Undo deletes the folder, which is expected to be empty by then because the child copies are
     * undone first.
     */
    private static class MkDirsOperation implements FileOperation {
        private PlatformFile folder;
        public MkDirsOperation(PlatformFile folder) {
            this.folder = folder;
        }

        public void perform() throws IOException {
            // mkdirs returning false still counts as success when the folder already exists.
            if (!folder.mkdirs()) {
                boolean success = folder.exists();
                if (!success) {
                    throw new IOException("Failed to create folder " + folder);
                }
            }
        }

        public void undo() throws IOException {
            folder.deleteFile();
        }

        @Override
        public String toString() {
            return new ToStringHelper(this).
                    append("folder", folder).
                    toString();
        }
    }

    /**
     * A step that can be performed and later reversed; undoOperations calls undo only on steps
     * whose perform completed.
     */
    private static interface FileOperation {
        public void perform() throws IOException;
        public void undo() throws IOException;
    }
}
