package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.RequestFactory;

/**
 * A base level node to represent files.
 */
public class FileNode extends DbNode 
	{
    /**
     * Adds nothing to DbNode beyond its type.
     */
    protected FileNode(RequestFactory requests, Node parent)
		{
		super(requests, parent);
		}
	}
