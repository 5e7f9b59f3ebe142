/*
 * Limits a search to a folder picked by its ProjectNode.FolderType rather than by a concrete node,
 * with a flag for searching recursively; visitors receive it through visitSpecialContainment.
 */
package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;

/**
 * Restricts a search to the contents of a special folder.
 */
class SpecialContainmentCondition extends AbstractCondition {
    /**
     * Holds a folder type as its value, and is never null after construction.
     */
    private final ProjectNode.FolderType folderId;

    private final boolean recursive;





    public SpecialContainmentCondition(ProjectNode.FolderType folderId, boolean recursive) {
        if(folderId == null) {
            throw new NullPointerException("folderId");
        }

        this.folderId = folderId;
        this.recursive = recursive;
    }




    public ProjectNode.FolderType getFolderType() {
        return folderId;
    }

    /**
     * If true the search inside the special folder is recursive.
     *
     * @return boolean
     */
    public boolean isRecursive() {
        return recursive;
    }





    public <T> T accept(QueryNodeVisitor<T> visitor) throws CommandFailedException {
        return visitor.visitSpecialContainment(this);
    }




    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        SpecialContainmentCondition that = (SpecialContainmentCondition) o;

        // Both fields take part, so the same folder type with different recursive flags gives
        // different conditions; hashCode folds in 1 or 0 for the flag.
        return (recursive == that.recursive) && folderId.equals(that.folderId);
    }

    @Override
    public int hashCode() {
        int result = folderId.hashCode();
        result = 31 * result + (recursive ? 1 : 0);
        return result;
    }
}
