package net.lorrerel.JXDK.events;

import java.util.EventObject;
import java.util.Map;

import net.lorrerel.JXDK.Node;
import net.lorrerel.common.MapBuilder;
import net.lorrerel.common.ToStringHelper;

/** Generated during all <b>Operation/Command</b> related <b>non-vetoable</b> <b>events</b>. */
public class OperationEvent extends EventObject {
	/** Flag <b>indicating</b> that the <b>operation</b> being reported
	 * does <b>not</b> affect any <b>measurable progress</b>.
	 */
	public static final int NO_PROGRESS = 1;

	/** Flag <b>indicating</b> that the <b>operation</b> <b>cannot</b> be <b>aborted</b>.
	 */
	public static final int NO_CANCEL = 2;

	/** Flag <b>indicating</b> that the <b>operation</b> is in the <b>BEGIN</b> stage.
	 */
	public static final int BEGIN_STAGE = 4;

	private Node node;
	private Object parameter;
	/**
	 * Count of further events expected from a nested sub-operation; it is printed as
	 * "subOperations".
	 */
	private int children;
	private String id;
	/**
	 * Bit set of NO_PROGRESS (1), NO_CANCEL (2) and BEGIN_STAGE (4); for example 6 means the
	 * operation cannot be cancelled and is in its begin stage.
	 */
	private int flags;

	/** Constructs an <b>OperationEvent</b> object with the <b>specified</b> <b>source</b> <b>object</b>,
	 * <b>node</b> <b>affected</b> by the operation, <b>String</b> holding an <b>event</b> <b>identifier</b>,
	 * <b>Object</b> holding <b>event</b> <b>parameters</b> specific to the event type, <b>int</b> indicating
	 * how many more <b>OperationEvents generated</b> in a <b>nested</b> (<b>sub-</b>)Operation.
	 */
	public OperationEvent(Object source, Node node, String id, int children, Object parameter, int flags) {
		// No argument is null-checked here, so node, id and parameter may all be null.
		super(source);
		this.node = node;
		this.children = children;
		this.parameter = parameter;
		this.id = id;
		this.flags = flags;
	}


	/**
	 * Returns the node affected by the operation.
	 *
	 * @return the affected node
	 */
	public Node getNode() {
		return node;
	}

	/** Indicates how many <b>more</b> {@link OperationEvent OperationEvents} are generated in a
	 * <b>nested</b> ( <b>sub-</b>) Operation.
	 *
	 * @return the number of sub-operations
	 */
	public int getChildren() {
		return children;
	}

	/**
	 * Returns any necessary parameters that is defined in connection with a notification.
	 *
	 * @return any necessary parameters
	 */
	public Object getParameter() {
		return parameter;
	}

	/**
	 * Returns the id of the notification.
	 *
	 * @see OperationListener
	 */
	public String getID() {
		return id;
	}

	/** <b>Flags</b> describing the <b>OperationEvent</b>. */
	public int getFlags() {
		return flags;
	}

	/**
	 * Reports children under the name "subOperations" and flags by individual bit name.
	 */
	@Override
	public String toString() {
		Map<Integer,String> flagsInfo = new MapBuilder.SortedMapBuilder()
				.put(NO_PROGRESS, "NO_PROGRESS" )
				.put(NO_CANCEL, "NO_CANCEL" )
				.put(BEGIN_STAGE, "BEGIN_STAGE" )
				.create();

		return new ToStringHelper(this)
			   .append("source",source)
			   .append("node",node)
			   .append("parameter", parameter)
			   .append("subOperations", children)
			   .append("id", id)
			   .appendFlags("flags",flags, flagsInfo)
			   .toString();
	}
}
