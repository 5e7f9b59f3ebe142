/*
 * Folder node that builds a folder structure cache for its contents. It finds nodes whose
 * NAME_DIRECT property equals a given name by running a find command with a single condition.
 */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.cache.FolderStructureCache;
import net.lorrerel.JXDK.cache.StructureCache;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.FindCommand;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.search.Conditions;

/**
 * A DbNode representing a Folder in the database
 */
public class FolderNode extends DbNode 
	{
    protected FolderNode(RequestFactory requests, Node parent) {
        super(requests, parent);
    }

    StructureCache createStructureCache()
		{
		return new FolderStructureCache(this);
		}

    public NodeCollection findNodesByName(final String name)
            throws
            CommandFailedException {
        // Null is rejected up front rather than passed into the equality condition.
        if (name == null)
            throw new NullPointerException("name == null");

        // Execute a find command on this node with a single criteria
        try {
            return FindCommand.create(Conditions.eq(PropertyKey.NAME_DIRECT, name)).execute(ResponseHandler.NULL_RESPONSE_HANDLER, this);
        } catch(OperationVetoException e) {
            throw new AssertionError(e);
        }
    }
}
