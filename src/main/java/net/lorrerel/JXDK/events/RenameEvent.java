package net.lorrerel.JXDK.events;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.ToStringHelper;

/** Generated before/after a <b>Rename</b> <b>Operation</b> */
public class RenameEvent extends HighLevelOperationEventObject {
	private final String oldName;
	private final String newName;

	/** Creates a new <b>RenameEvent</b> with the specified <b>source</b> <b>Node</b>,
	 * <b>ResponseHandler</b>, <b>exception</b>, old and new name.
	 */
	protected RenameEvent(Node source, ResponseHandler handler, Throwable exception,
										   String oldName, String newName) {
		// Neither name is checked, so either may be null.
		super(source, handler, exception);
		this.oldName = oldName;
		this.newName = newName;
	}

	/** Returns the name of the source before the rename. */
	public String getOldName() {
		return oldName;
	}

	/** Returns the name the source is renamed to. */
	public String getNewName() {
		return newName;
	}

	@Override
	void appendParams(ToStringHelper s) {
		// The base parameters are appended first, so the two names follow them in the text.
		super.appendParams(s);
		s.append("oldName", oldName);
		s.append("newName", newName);
	}
}
