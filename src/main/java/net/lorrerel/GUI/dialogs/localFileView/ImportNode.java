package net.lorrerel.GUI.dialogs.localFileView;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.VersionControlFolderNode;

public interface ImportNode extends LocalNode {
    public class ImportStatus implements Comparable<ImportStatus> {
        /**
         * Ordered by index, NONE < SOME < ALL. These three constants are the only instances, so
         * comparing them with == is valid.
         */
        public static final ImportStatus NONE = new ImportStatus("NONE", 0);
        public static final ImportStatus SOME = new ImportStatus("SOME", 1);
        public static final ImportStatus ALL = new ImportStatus("ALL", 2);

        private final String name;
        private final int index;

        private ImportStatus(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public String toString() {
            return name;
        }

        public int compareTo(ImportStatus o) {
            // Subtracting the indexes cannot overflow, since they only range from 0 to 2.
            return index - o.index;
        }
    }

    public ImportStatus getImportStatus();

    public void setImportStatus(ImportStatus b);

    public void setImportStatus(boolean b) throws CommandFailedException;

    /**
     * Sets the import state of this node to the provided state.
     *
     * @param b           the new import state
     * @param setParent   indicates whether the parent of this node should also be updated.
     * @param setChildren indicates whether the children of this node should be updated too.
     * @throws net.lorrerel.JXDK.CommandFailedException
     *
     */
    public void setImportStatus(boolean b, boolean setParent, boolean setChildren) throws CommandFailedException;

    /**
     * An imported file is marked once its import succeeds; a folder is marked when it has a
     * database node.
     */
    boolean isAlreadyInDatabase();

    Node importFile(final VersionControlFolderNode importTarget, ResponseHandler responseHandler, String comment) throws CommandFailedException, ServerCommandFailedException, OperationVetoException;

    public Node importFile(final VersionControlFolderNode importTarget, final ResponseHandler responseHandler, final String comment, final boolean getLocalCopy, boolean followSymLink) throws CommandFailedException, ServerCommandFailedException, OperationVetoException;

}
