/*
 * Leaf tree node with a fixed name and parent: it reports no children, uses its name as its
 * display name, and reset drops the parent link so that getParent then returns null.
 */
package com.dratetro.workgroup.gui.tree;

import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.VirtualNode;

public class LegacyWorkgroupNode extends VirtualNode
{
 	public LegacyWorkgroupNode(String name, Node parent)
 	{
		mName = name;
	    this.parent = parent; 	    
 	}

    public Children children()
    {
        return Children.EMPTY_CHILDREN;
    }    
    
    public String getDisplayName() throws CommandFailedException
    {
        return getName();
    }
  
    public String getName() throws CommandFailedException
    {
        return mName;
    }

  	public Node getParent()
  	{
  	    return parent;
  	}
  	
  	/**
  	 * Called by the collection's cleanup, after which this node is detached from its parent.
  	 */
  	public void reset()
  	{
  	    parent = null; 
  	}

	private final String mName;	  	
  	private Node parent;
}
