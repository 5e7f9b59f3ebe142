/*
 * Restricts a search to items inside one folder, either anywhere below it or only directly in it,
 * as chosen by the recursive flag.
 */
package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;

class ContainmentCondition extends AbstractCondition {

    private final FolderNode node;
    private final boolean recursive;

    /**
     * The folder is mandatory. When recursive is true, subfolders count too; when false, only the
     * folder's own children match.
     */
    public ContainmentCondition( FolderNode node, boolean recursive ) {
        if( node == null ) {
            throw new NullPointerException("node");
        }
        this.node = node;
        this.recursive = recursive;
    }

    public FolderNode getNode() {
        return node;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public <T> T accept( QueryNodeVisitor<T> visitor ) throws CommandFailedException {
        return visitor.visitContainment(this);
    }

    @Override
    public boolean equals( Object o ) {
        if( this == o ) {
            return true;
        }
        if( o == null || getClass() != o.getClass() ) {
            return false;
        }
        ContainmentCondition that = (ContainmentCondition)o;
        // The same folder with different recursion settings gives unequal conditions.
        return recursive == that.recursive && node.equals(that.node);

    }

    @Override
    public int hashCode() {
        int result = node.hashCode();
        // Adds 1 or 0 for the flag, so the recursive and direct forms of one folder differ by
        // exactly 1 in hash.
        result = 31 * result + (recursive ? 1 : 0);
        return result;
    }
}
