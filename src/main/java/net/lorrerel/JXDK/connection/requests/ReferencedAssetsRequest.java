/*
 * Options for a referenced-assets request: a parent folder, the nodes to process, optional mob
 * types and two flags. Every setter returns this for chaining. parent, nodes and mobTypes start
 * out null.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.connection.Request;

public abstract class ReferencedAssetsRequest implements Request<ReferencedAssetsResponse>{
	
	private FolderNode parent;
	private List<? extends DbNode> nodes;
	/**
	 * This flag and returnExistingLinks both default to true, so a request left untouched skips
	 * duplicates and returns existing links.
	 */
	private boolean skipDuplicates = true;
	private Set<InterplayMimeType> mobTypes;
	private boolean returnExistingLinks = true;
	
	public FolderNode parent() {
		return this.parent;
	}
	
	public ReferencedAssetsRequest parent(FolderNode parent) {
		this.parent = parent;
		return this;
	}		
	
	public List<? extends DbNode> nodes() {
		return this.nodes;
	}
	
	/**
	 * Stores the caller's list itself, so later changes to that list show through nodes().
	 */
	public ReferencedAssetsRequest nodes(List<? extends DbNode> nodes) {
		this.nodes = nodes;
		return this;
	}
	
	public boolean skipDuplicates() {
		return this.skipDuplicates;
	}
	
	public ReferencedAssetsRequest skipDuplicates(boolean skipDuplicates) {
		this.skipDuplicates = skipDuplicates;
		return this;
	}
	
	public Set<InterplayMimeType> mobTypes() {
		return this.mobTypes;
	}

	public ReferencedAssetsRequest mobTypes(Set<InterplayMimeType> mobTypes) {
		// Wraps the set in an unmodifiable view without copying it, so the caller's own changes to
		// the original still show. Passing null clears the value.
		this.mobTypes = mobTypes == null ? null : Collections.unmodifiableSet(mobTypes);
		return this;
	}

	public boolean returnExistingLinks() {
		return this.returnExistingLinks;
	}
	
	public ReferencedAssetsRequest returnExistingLinks(boolean returnExistingLinks) {
		this.returnExistingLinks = returnExistingLinks;
		return this;
	}
	
}
