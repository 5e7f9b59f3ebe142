package net.lorrerel.JXDK.events;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.UndoCheckOutCommand;
import net.lorrerel.common.ToStringHelper;

/** Generated before/after an <b>UndoCheckOut</b> <b>Operation</b> */
public class UndoCheckOutEvent extends HighLevelOperationEventObject {
	private final UndoCheckOutCommand param;

	/** Creates an <b>UndoCheckOutEvent</b> with the specified <b>source</b> <b>Node</b>,
	 * <b>ResponseHandler</b>, <b>exception</b> and <b>UndoCheckOutCommand</b> parameters.
	 */
	protected UndoCheckOutEvent(Node source, ResponseHandler handler, Throwable exception, UndoCheckOutCommand param) {
		super(source, handler, exception);
		// The command is stored without a check and may be null.
		this.param = param;
	}

	/** Returns the <b>command</b> used to <b>UndoCheckOut</b>
   * @return the undo check-out command
	 **/

	public UndoCheckOutCommand getParam() {
		return param;
	}

	/**
	 * Appends the command after the fields of the superclass.
	 */
	@Override
	void appendParams(ToStringHelper s) {
		super.appendParams(s);
		s.append("param", param);
	}
}
