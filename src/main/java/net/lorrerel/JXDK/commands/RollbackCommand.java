package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.BasicRollbackParam;
import net.lorrerel.JXDK.params.RecursionParam;
import net.lorrerel.JXDK.visitors.RollbackVisitor;
import net.lorrerel.common.Instant;
import net.lorrerel.common.ToStringHelper;

/**
 * Rolls nodes back to the state at a given time or label.
 */
public class RollbackCommand extends BasicRollbackParam
    implements RecursionParam, Command {

  /**
   * At least one of time and label is non-null after init; the setters do not enforce this.
   */
  private Instant time = null;
  private LabelNode label = null;
  private LabelRecursionInfo recursionInfo = null; 

  /**
   * Whether a local copy is fetched; defaults to true.
   */
  private boolean getLocalCopy = true;
  
  /**
   * Takes the stored setting at construction; writeToSettings saves it back.
   */
  private boolean convertCRLF =
      CommandSettingUtilities.getConvertCRLF();


  protected RollbackCommand() {
  }

  /**
   * Creates a RollbackCommand using the specified time stamp.
   * 
   * @param time the time stamp associated with the rollback.
   * Cannot be <code>null</code> unless <code>label</code> is not <code>null</code>.
   * @param label the <code>LabelNode</code> associated with the rollback.
   * Cannot be <code>null</code> unless <code>time</code> is not <code>null</code>.
   * @return the created <code>RollbackCommand</code>.
   */
  public static RollbackCommand create(Instant time,
      LabelNode label) {
    RollbackCommand cmd = CommandFactory.getInstance()
        .createParam(RollbackCommand.class);
    cmd.init(time, label);
    return cmd;
  }

  /**
   * Initializes the command with <code>time</code> and <code>label</code>.
   * <code>time</code> and <code>label</code> cannot both be <code>null</code>.
   * 
   * @param time The timestamp associated with the rollback
   * @param label The label associated with the rollback
   */  
  void init(Instant time, LabelNode label) {
    if (time == null && label == null) {
      throw new IllegalArgumentException("Either time or label "
          + "must be non-null");
    }
    this.time = time;
    this.label = label;
  }

  /**
   * @see net.lorrerel.JXDK.params.RecursionParam#isRecursionEnabled()
   */
  public boolean isRecursionEnabled() {
    return true;
  }

  /**
   * @see net.lorrerel.JXDK.params.RecursionParam#initRecursionInfo(net.lorrerel.JXDK.Node)
   *
   * @throws net.lorrerel.JXDK.CommandFailedException 
   */
  public RecursionParam initRecursionInfo(Node node)
      throws CommandFailedException {
    // The first call builds the label data and returns a clone holding it with a time chosen for
    // the top node; this command keeps the recursion info but not the adjusted time.
    if (this.recursionInfo == null) {
      this.recursionInfo = LabelRecursionInfo.createRecursionInfo(this.getTime(),
          this.getLabel());
      RollbackCommand updatedCommand = (RollbackCommand) this.clone();
      updatedCommand.recursionInfo = this.recursionInfo;
      // The best date for the root object is looked up from the recursion info's start time.
      updatedCommand.setTime(this.recursionInfo.
          getDateForObject((DbNode) node, this.recursionInfo.getStartTime()));
      return updatedCommand;
    } else {
      return this;
    }
  }

  /**
   * @see net.lorrerel.JXDK.params.RecursionParam#updateParam(net.lorrerel.JXDK.Node)
   */
  public RecursionParam updateParam(Node node) {

    // Child nodes need the recursion info built by initRecursionInfo.
    if (this.recursionInfo == null) {
      throw new IllegalStateException("updateParam called before initRecursionInfo");
    }
    RollbackCommand updatedCommand = this;
    if (node instanceof DbNode) {
      Instant bestDate = this.recursionInfo.
          getDateForObject((DbNode) node, this.getTime());
      // Reference comparison: a clone is made only when a different Instant object comes back, so
      // the parent's param is never changed by a child.
      if (bestDate != this.getTime()) {
        updatedCommand = (RollbackCommand) this.clone();
        updatedCommand.setTime(bestDate);
      }
    }
    return updatedCommand;
  }
  
  /**
   * @see net.lorrerel.JXDK.params.ConvertCRLFParam#getConvertCRLF()
   */
  public boolean getConvertCRLF() {
    return this.convertCRLF;
  }

  /**
   * @see net.lorrerel.JXDK.params.ConvertCRLFParam#setConvertCRLF(boolean)
   */
  public void setConvertCRLF(boolean convertCRLF) {
    this.convertCRLF = convertCRLF;
  }

  /**
   * Sets the timestamp of the rollback.
   *
   * @param time The time of the rollback
   */
  public void setTime(Instant time) {
    this.time = time;
  }

  /**
   * Returns the rollback timestamp.
   * @return The rollback timestamp.
   */
  public Instant getTime() {
    return this.time;
  }

  /**
   * Sets the label associated with the rollback.
   *
   * @param label The label of the rollback
   */
  public void setLabel(LabelNode label) {
    this.label = label;
  }

  /**
   * Returns the label associated with this rollback.
   * @return The rollback <code>LabelNode</code> associated with the rollback.
   */
  public LabelNode getLabel() {
    return this.label;
  }

  /**
   * @see net.lorrerel.JXDK.params.GetLocalCopyParam#getGetLocalCopy()
   */
  public boolean getGetLocalCopy() {
    return this.getLocalCopy;
  }

  /**
   * @see net.lorrerel.JXDK.params.GetLocalCopyParam#setGetLocalCopy(boolean)
   */
  public void setGetLocalCopy(boolean getLocalCopy) {
    this.getLocalCopy = getLocalCopy;
  }

  /**
   * @see net.lorrerel.common.Configurable#writeToSettings()
   */
  public void writeToSettings() {
    CommandSettingUtilities.writeConvertCRLF(this.convertCRLF);
  }

  /**
   * Appends parameters to the <code>ToStringHelper</code>.
   */
  protected void appendParams(ToStringHelper s) {
    super.appendParams(s);
    s.append("getLocalCopy", this.getLocalCopy);
    s.append("time", this.time);
    s.append("label", this.label);
    s.append("recursionInfo", this.recursionInfo);
  }

  /**
   * Rolls back the given node.
   *
   * @param handler The response handler used for callbacks.
   * @param node The node to roll back.
   * @return Always <code>null</code>.
   */
  public Object execute(ResponseHandler handler, Node node)
      throws CommandFailedException, OperationVetoException {
    // The rollback result is applied through the visitor, so callers get null.
    this.executeRollback(handler, node);
    return null;
  }

  public void executeRollback(ResponseHandler handler,
      Node node) throws CommandFailedException, OperationVetoException {
    RollbackVisitor visitor = CommandVisitorAccessor.instance()
        .createRollbackVisitor(handler, this);
    node.accept(visitor);
  }
}
