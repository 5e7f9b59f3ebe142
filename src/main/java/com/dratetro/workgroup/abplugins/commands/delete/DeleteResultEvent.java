package com.dratetro.workgroup.abplugins.commands.delete;

import java.util.EventObject;

import net.lorrerel.JXDK.Node;

/**
 * The result of deleting one asset or media file: the server's status (0 for success) for the node
 * of the given type.
 */
public class DeleteResultEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private final AssetType type;
	/**
	 * Transient, so the node is not serialized and a deserialized event returns null from getNode.
	 */
	private final transient Node node;
	private final int result;

	public DeleteResultEvent(Object source, AssetType type, Node node, int result)
	{
		super(source);
		this.type = type;
		this.node = node;
		this.result = result;
	}

	public AssetType getType()
	{
		return type;
	}

	public Node getNode()
	{
		return node;
	}

	public int getResult()
	{
		return result;
	}
}
