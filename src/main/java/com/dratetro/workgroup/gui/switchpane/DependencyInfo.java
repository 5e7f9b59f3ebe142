/*
 * Holds a node, its dependency type, a usage string and a fetch flag, plus a mutable dispatcher.
 * Equality and hashing use only the first four: the node and type by identity, and the usage by
 * value.
 */
package com.dratetro.workgroup.gui.switchpane;

import java.util.concurrent.ExecutorService;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ref.DependencyType;

public class DependencyInfo {

	private DbNode node;
	private DependencyType type;
	private String usage;
	private boolean fetchFromTargetOnLink;
	private ExecutorService dispatcher;

	/**
	 * The node, type and usage must be non-null, which the equals and hashCode code relies on. The
	 * dispatcher starts as null.
	 */
	public DependencyInfo(DbNode node, DependencyType type, String usage, boolean fetchFromTargetOnLink) {
		if (node == null) throw new NullPointerException("node");
		if (type == null) throw new NullPointerException("type");
		if (usage == null) throw new NullPointerException("usage");
		this.node = node;
        this.type = type;
        this.usage = usage;
        this.fetchFromTargetOnLink = fetchFromTargetOnLink;
	}
	
    public DbNode getNode() {
    	return node;
    }
    
    public DependencyType getType() {
    	return type;
    }
    
    public String getUsage() {
    	return usage;
    }
    
    public boolean fetchFromTargetOnLink() {
    	return fetchFromTargetOnLink;
    }
    
    public ExecutorService getDispatcher() {
    	return dispatcher;
    }
    /**
     * The dispatcher is the only field that can change after construction. It is excluded from
     * equals and hashCode, so changing it leaves an instance's hash unchanged.
     */
    public void setDispatcher(ExecutorService dispatcher) {
    	this.dispatcher = dispatcher;
    }
	
    /**
     * Nodes are compared by identity and the dispatcher is ignored. hashCode is overridden to
     * match this.
     */
    public boolean equals(Object obj) {
    	if (obj instanceof DependencyInfo) {
    		DependencyInfo info = (DependencyInfo)obj;
    		// we use identity for DbNodes
    		return
    			info.node == this.node
    			&& info.usage.equals(this.usage)
    			&& info.type == this.type
    			&& info.fetchFromTargetOnLink == this.fetchFromTargetOnLink
    			;
    	}
    	return false;
    }

    /**
     * Combines the same four fields as equals with a multiplier of 31. Identity hashes for the
     * node and type match the == comparisons in equals, and the flag adds 1 or 0.
     */
    public int hashCode() {
    	int result = System.identityHashCode(node);
    	result = 31 * result + usage.hashCode();
    	result = 31 * result + System.identityHashCode(type);
    	result = 31 * result + (fetchFromTargetOnLink ? 1 : 0);
    	return result;
    }
	
}
