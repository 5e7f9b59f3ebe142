/*
 * Represents a single local file in an import tree, with a yes/no import selection and a flag for
 * whether it has already been imported, and can import that one file. Selection changes climb to
 * the parent ImportNode, so folder states follow their files. A successful import marks the file
 * as already in the database, and later calls then only report the operation.
 */
package net.lorrerel.GUI.dialogs.localFileView;

import java.io.File;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.ImportCommand;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

public class ImportFileNode extends LocalFileNode implements ImportNode {
    /**
     * Boolean form of ImportStatus: true maps to ALL and false to NONE, so a file never reports
     * SOME.
     */
    private boolean importStatus = false;
    private boolean isAlreadyInDatabase = false;

    public ImportFileNode(Node parent, File file) {
        super(parent, file);
        // The parent's status goes through setImportStatus(ImportStatus), so only a parent in ALL
        // starts the file as selected; SOME and NONE both give false. No event is fired for this
        // initial value.
        if (parent instanceof ImportNode)
            setImportStatus(((ImportNode) parent).getImportStatus());
    }

    public ImportFileNode(Node parent, LocalFileNode file) {
        this(parent, file.getFile());
    }

    public ImportStatus getImportStatus() {
        return importStatus ? ImportStatus.ALL : ImportStatus.NONE;
    }

    public void setImportStatus(ImportStatus importStatus) {
        // Any value other than ALL, including SOME and null, clears the selection. This fires no
        // event and leaves the parent alone.
        this.importStatus = importStatus == ImportStatus.ALL;
    }

    public void setImportStatus(boolean b) throws CommandFailedException {
        setImportStatus(b, true, false);
    }

    /**
     * @param setChildren has no effect
     */
    public void setImportStatus(boolean b, boolean setParent, boolean setChildren) throws CommandFailedException {
        // Returning on an unchanged value suppresses both the event and the call to the parent.
        if (importStatus == b)
            return;
        importStatus = b;
        NodeEventModel.getInstance().fireNodeUpdatedEvent(this, 15);
        // The parent gets setChildren false, so it recomputes its own state from its children
        // instead of pushing the value back down to siblings.
        if (setParent && (getParent() instanceof ImportNode))
            ((ImportNode) getParent()).setImportStatus(b, true, false);
    }

    public boolean isAlreadyInDatabase() {
        return isAlreadyInDatabase;
    }

    public void setAlreadyInDatabase(boolean b) {
        // Same early return as above, so listeners see one event per real change.
        if (isAlreadyInDatabase == b)
            return;
        isAlreadyInDatabase = b;
        NodeEventModel.getInstance().fireNodeUpdatedEvent(this, 15);
    }

    public Node importFile(final VersionControlFolderNode importTarget, ResponseHandler responseHandler, String comment, boolean getLocalCopy, boolean followSymLink) throws CommandFailedException, ServerCommandFailedException, OperationVetoException {
        Node ret = null;

        Boolean b = isRealFile();
        // isRealFile returns null for a missing file. An unselected file, a missing file and a
        // non-file-system entry are therefore all vetoed before the target is checked.
        if ((getImportStatus() == ImportStatus.NONE) || (b != Boolean.TRUE))
            throw new SingleOperationVetoException();

        if (importTarget == null) {
            throw new CommandFailedException("Import Target is null.");
        }

        // When the file is already imported, matching start and end events are fired so progress
        // still advances, and null is returned because nothing new was created.
        if (isAlreadyInDatabase()) {
            responseHandler.fireOperationEvent(this, "Import", true);
            responseHandler.fireOperationEvent(this, "Import", false);
        } else {
            PlatformFile pf = PlatformManager.fileFromLocalPath(getFile());

            ImportCommand param = ImportCommand.create(pf);
            param.setComment(comment);
            param.setCreateLocalCopy(getLocalCopy);
            param.setFollowSymLink(followSymLink);
            param.setRecursionEnabled(true);
            ret = param.executeImport(responseHandler, importTarget);

            // Set only after executeImport returns. If it throws, the flag stays false and a later
            // call tries again.
            setAlreadyInDatabase(true);

        }
        return ret;
    }

    public Node importFile(final VersionControlFolderNode importTarget, ResponseHandler responseHandler, String comment) throws CommandFailedException, ServerCommandFailedException, OperationVetoException {
        // Defaults to creating a local copy and following symbolic links.
        return importFile(importTarget, responseHandler, comment, true, true);
    }
}
