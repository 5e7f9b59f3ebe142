package net.lorrerel.JXDK.events;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.ToStringHelper;

/** Generated before/after an <b>Undelete</b> <b>Operation</b> */
public class UndeleteEvent extends HighLevelOperationEventObject {
	/**
	 * Null unless the constructor that takes newParent was used.
	 */
	private Node newParent;

	/** Creates a new <b>UndeleteEvent</b>  with the specified <b>source</b> <b>Node</b>
	 * and <b>ResponseHandler</b>.
	 */
	protected UndeleteEvent(Node source, ResponseHandler handler) {
		// Passes no exception and no new parent.
		this(source, handler, null, null);
	}

	/** Creates a new <b>UndeleteEvent</b>  with the specified <b>source</b> <b>Node</b>,
	 * <b>ResponseHandler</b> and <b>exception</b>.
	 */
	protected UndeleteEvent(Node source, ResponseHandler handler, Throwable exception) {
		this(source, handler, exception, null);
	}

	/** Creates a new <b>UndeleteEvent</b>  with the specified <b>source</b> <b>Node</b>,
	 * <b>ResponseHandler</b> and <b>newParent <b>Node</b></b>
	 */
	protected UndeleteEvent(Node source, ResponseHandler handler, Node newParent) {
		this(source, handler, null, newParent);
	}

	/**
	 * Every public constructor ends here. An exception and a new parent can never both be set.
	 */
	private UndeleteEvent(Node source, ResponseHandler handler, Throwable exception, Node newParent) {
		super(source, handler, exception);
		this.newParent = newParent;
	}

	/** Returns the new parent <b>Node</b>, or <tt>null</tt> if none was given */
	public Node getNewParent() {
		return newParent;
	}

	/**
	 * Adds newParent, which may be null, after the fields of the superclass.
	 */
	@Override
	void appendParams(ToStringHelper s) {
		super.appendParams(s);
		s.append("newParent", newParent);
	}
}
