package net.lorrerel.JXDK.events;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.RollbackCommand;
import net.lorrerel.common.ToStringHelper;

/** Generated before/after a <b>Rollback</b> <b>Operation</b> */
public class RollbackEvent extends HighLevelOperationEventObject {
  private final RollbackCommand param;

  /** Constructs a <b>RollbackEvent</b> with the specified <b>source</b> <b>Node</b>,
   * <b>ResponseHandler</b>, <b>exception</b> and <b>RollbackCommand</b> parameters
   */
  protected RollbackEvent(Node source, ResponseHandler handler, Throwable exception, RollbackCommand param) {
	super(source, handler, exception);
	// The command is required, unlike the command of UndoCheckOutEvent.
	if(param == null)
	  throw new NullPointerException("param");
	this.param = param;
  }

	/** Returns the <b>command</b> used initially to <b>perform</b> the <b>Operation</b>
   * @return the <b>rollback</b> command
	 **/
	public RollbackCommand getParam() {
		return param;
	}

  /**
   * Appends the rollback command after the fields of the superclass.
   */
  @Override
  void appendParams(ToStringHelper s) {
	super.appendParams(s);
	 s.append("param", param);
  }
}
