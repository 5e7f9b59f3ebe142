package net.lorrerel.JXDK.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.common.MapBuilder;
import net.lorrerel.common.ToStringHelper;

/** Generated when <b>nodes</b> are <b>added</b>, <b>removed</b>, <b>flushed</b> or <b>updated</b>. */
public abstract class NodeEvent extends EventObject {
	/** Flag signaling if the local <b>property cache</b> has been <b>purged</b> */
	public static final int LOCAL_PROPERTIES_UPDATED = 1;

	/** Flag signaling if the server has been <b>contacted</b> to get new <b>server properties</b> */
	public static final int SERVER_PROPERTIES_UPDATED = 2;

	/** Flag signaling if the local <b>content cache</b> has been <b>purged</b> */
	public static final int LOCAL_CONTENT_UPDATED = 4;

	/** Flag signaling if the server has been <b>contacted</b> to get <b>new server-content</b> */
	public static final int SERVER_CONTENT_UPDATED = 8;

	/** Flag signaling if <b>local properties</b> have been <b>affected</b> (
	 * {@link #LOCAL_PROPERTIES_UPDATED} and/or {@link #SERVER_PROPERTIES_UPDATED}) */
	public static final int PROPERTIES_UPDATED = LOCAL_PROPERTIES_UPDATED | SERVER_PROPERTIES_UPDATED;

	/** Flag signaling if <b>local content</b> has been <b>affected</b> (
	 * {@link #LOCAL_CONTENT_UPDATED} and/or {@link #SERVER_CONTENT_UPDATED}) */
	public static final int CONTENT_UPDATED = LOCAL_CONTENT_UPDATED | SERVER_CONTENT_UPDATED;

	/** Flag signaling if anything has been <b>affected</b> ( {@link #CONTENT_UPDATED}
	 * and {@link #PROPERTIES_UPDATED}) */
	public static final int ALL_UPDATED = CONTENT_UPDATED | PROPERTIES_UPDATED;

	/** Flag <b>indicating</b> that the <b>flush</b> <b>operation</b>  was  <b>non-recursive</b>
	 */
	public static final int NON_RECURSIVE_FLUSH = 16;

	/**
	 * Never null; it is empty when no nodes were given.
	 */
	private final List<Node> nodes;
	/**
	 * Bit set built from the constants above, where NON_RECURSIVE_FLUSH (16) sits outside
	 * ALL_UPDATED (15).
	 */
	private final int flags;

	/** Constructs a <b>NodeEvent</b> object with the <b>specified</b> <b>source</b> <b>node</b>,
	 * <b>affected</b> <b>nodes</b> and <b>flags</b> describing the <b>update</b>.
	 */
	protected NodeEvent(Node source, List<? extends Node> nodes, int flags) {
		super(source);
		// A null list becomes an empty list. Any other list is copied into an unmodifiable one, so
		// later changes by the caller never reach listeners.
		this.nodes = nodes == null
				? Collections.<Node>emptyList()
				: Collections.unmodifiableList(new ArrayList<Node>(nodes));
		// Checked after copying so the rejected list is the one actually stored; a single null
		// element fails construction with an exception.
		if (this.nodes.contains(null)) {
			throw new NullPointerException("Node list contains null");
		}
		this.flags = flags;
	}

	/** Returns list of <b>affected nodes</b> */
	public List<Node> getNodeList() {
		return nodes;
	}

	/** <b>Flags</b> ({@link #CONTENT_UPDATED} and/or {@link #PROPERTIES_UPDATED})
	 * describing the <b>update</b>
	 *
	 * @return event-flags
	 */
	public int getFlags() {
		return flags;
	}

	/** Returns <b>true</b> if <b>node</b> is affected by the event, <b>false</b> if not.
	 *
	 * @param node The <b>node</b> to <b>test</b> for <b>affection</b>.
	 * @return <b>true</b> if the <b>node</b> is <b>affected</b> by the <b>event</b>, <b>false</b> otherwise.
	 * @throws CommandFailedException If <b>executing</b> a <b>remote</b> <b>command</b> fails.
	 */
	public abstract boolean isAffectedNode(Node node) throws CommandFailedException;

	/**
	 * Flag names are listed individually, not the combined masks. For example flags 6 print as
	 * SERVER_PROPERTIES_UPDATED and LOCAL_CONTENT_UPDATED, not as a mask name.
	 */
	@Override
	public String toString() {
		Map<Integer, String> flagsInfo = new MapBuilder.SortedMapBuilder()
				.put(LOCAL_PROPERTIES_UPDATED, "LOCAL_PROPERTIES_UPDATED" )
				.put(SERVER_PROPERTIES_UPDATED, "SERVER_PROPERTIES_UPDATED" )
				.put(LOCAL_CONTENT_UPDATED, "LOCAL_CONTENT_UPDATED" )
				.put(SERVER_CONTENT_UPDATED, "SERVER_CONTENT_UPDATED" )
				.put(NON_RECURSIVE_FLUSH, "NON_RECURSIVE_FLUSH" )
				.create();
		return new ToStringHelper(this)
				.append("source", getSource())
				.append("nodes", nodes)
				.appendFlags("flags",flags, flagsInfo)
				.toString();
	}
}
