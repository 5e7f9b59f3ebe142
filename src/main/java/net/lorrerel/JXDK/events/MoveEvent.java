package net.lorrerel.JXDK.events;

import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.ToStringHelper;

/** Generated before/after a <b>Move</b> <b>Operation</b> */
public class MoveEvent extends HighLevelOperationEventObject {
	private final FolderNode oldParent;
	private final FolderNode newParent;

	/** Creates a new <b>MoveEvent</b> with the specified <b>source</b> <b>Node</b>,
	 * <b>ResponseHandler</b>, <b>exception</b>, <b>FolderNode oldParent</b> and <b>FolderNode newParent</b>.
	 */
	protected MoveEvent(Node source, ResponseHandler handler, Throwable exception,
										   FolderNode oldParent, FolderNode newParent) {
		// Either parent may be null; the constructor passes them on unchecked, so listeners must
		// not assume both are set.
		super(source, handler, exception);
		this.oldParent = oldParent;
		this.newParent = newParent;
	}

	/** Returns the new parent of the <b>Node</b> the <b>Event</b> originated from ( {@link #getSource} )
	 *
	 * @return the new parent of the source
	 */
	public FolderNode getNewParent() {
		return newParent;
	}

	/** Returns the old parent of the <b>Node</b> the <b>Event</b> originated from ( {@link #getSource} )
	 *
	 * @return the old parent of the source
	 */
	public FolderNode getOldParent() {
		return oldParent;
	}

	/**
	 * Adds both parents after the fields appended by the superclass, so toString shows the move's
	 * origin and target.
	 */
	@Override
	void appendParams(ToStringHelper s) {
		super.appendParams(s);
		s.append("oldParent", oldParent);
		s.append("newParent", newParent);
	}
}
