/*
 * Holds two ID lists and a node list for a request answered by CreateMobLinksResponse. Setters
 * copy the lists they are given, and getters return read-only views, or null when nothing was set.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.Request;

public abstract class CreateMobLinksRequest implements Request<CreateMobLinksResponse> {

	private List<String> mobIDs;
	private List<String> referencedMobIDs;
	private List<DbNode> nodes;

	public List<String> mobIDs() {
		return mobIDs == null ? null : Collections.unmodifiableList(mobIDs);
	}

	public CreateMobLinksRequest mobIDs(List<String> mobIDs) {
		// A null argument is ignored and keeps the previous list rather than clearing it.
		if (mobIDs != null) this.mobIDs = new ArrayList<String>(mobIDs);
		return this;
	}

	public List<String> referencedMobIDs() {
		return referencedMobIDs == null ? null : Collections.unmodifiableList(referencedMobIDs);
	}

	public CreateMobLinksRequest referencedMobIDs(List<String> referencedMobIDs) {
		if (referencedMobIDs != null) this.referencedMobIDs = new ArrayList<String>(referencedMobIDs);
		return this;
	}

	public List<DbNode> nodes() {
		// Null until a list is set; after that, a read-only view of the stored copy.
		return nodes == null ? null : Collections.unmodifiableList(nodes);
	}

	public CreateMobLinksRequest nodes(List<DbNode> nodes) {
		// This setter has no null guard, unlike the two ID setters, so a null list throws
		// NullPointerException from the ArrayList constructor.
		this.nodes = new ArrayList<DbNode>(nodes);
		return this;
	}
}
