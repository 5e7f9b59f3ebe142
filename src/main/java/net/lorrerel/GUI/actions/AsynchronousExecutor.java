/*
 * Base for node actions that run in two phases. First, a worker on the dispatcher prepares a value
 * for the dialog; then finished() shows the dialog and, if it is approved, builds and starts a
 * NodeActionJob over the working nodes. The inner job forwards its node-list, per-node and
 * start/end hooks back to the enclosing executor, so subclasses override only the executor's
 * protected methods. Dispatcher, response handler, event visitor and asynchronous handler get
 * defaults in the constructor, and their setters reject null.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.ExecutorService;

import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.job.Dispatchers;

/**
 * Abstract class that can be used to implement an asynchronous action.
 */
public abstract class AsynchronousExecutor<T> extends NodeExecutor {

  public interface AsynchronousEventHandler {
    public void fireAsynchronousOperationStarted();

    public void fireAsynchronousOperationEnded();
  }

  private boolean transactionsEnabled;

  private ActionEventVisitor eventVisitor;

  private ExecutorService dispatcher;

  private ResponseHandler responseHandler;

  private AsynchronousEventHandler asynchronousHandler;

  /**
   * Null until a dialog is approved in execute, so before then interrupt does nothing and
   * isRunning returns false.
   */
  private AbstractNodeActionJob nodeActionJob;

  public AsynchronousExecutor(ActionEvent event) {
    super(event);

    // set default
    transactionsEnabled = true;
    // The default visitor and asynchronous handler are no-op implementations, so execute and the
    // job can call them without null checks.
    eventVisitor = new ActionEventVisitor() {
    };
    dispatcher = Dispatchers.getDefault();
    responseHandler = new ResponseHandler();
    asynchronousHandler = new AsynchronousEventHandler() {
      public void fireAsynchronousOperationStarted() {
      }

      public void fireAsynchronousOperationEnded() {
      }
    };
  }

  public void interrupt() {
    if (nodeActionJob != null) {
      nodeActionJob.interrupt();
    }
  }

  public boolean isRunning() {
    return nodeActionJob != null && nodeActionJob.isRunning();
  }

  public void execute() {
    final Frame frame = getParentFrame();

    if (eventVisitor != null) {
      eventVisitor.visit(getEvent());
    }

    // Captured once for prepareDialog; finished() calls getWorkingNodes() again when it builds the
    // job.
    final List<Node> workingNodes = getWorkingNodes();

    AvidSwingWorker<T> worker = new AvidSwingWorker<T>(getDispatcher()) {

      // Its result reaches showDialog as preparedValue through get(); the default prepareDialog
      // returns null.
      public T construct() throws Exception {
        return prepareDialog(workingNodes);
      }

      public void finished() {
        // A false return from showDialog ends the action without creating a job. Any exception
        // from get(), from the dialog or from job creation goes to handleException instead of
        // propagating.
        try {
          // show the dialog
          if (showDialog(frame, get())) {
            // create action job
            nodeActionJob = createNodeActionJob(getWorkingNodes());
            nodeActionJob.start();
          }
        } catch (Exception e) {
          handleException(e);
        }
      }
    };

    worker.start();
  }

  protected T prepareDialog(List<? extends Node> workingNodes)
      throws CommandFailedException {
    return null;
  }

  /**
   * Subclasses may override either overload. This default drops the prepared value and calls the
   * one-argument form, which approves by default.
   */
  protected boolean showDialog(Component component, T preparedValue)
      throws Exception {
    return showDialog(component);
  }

  protected boolean showDialog(Component parent) throws Exception {
    return true;
  }

  protected abstract void performAction(Node node,
      ResponseHandler responseHandler) throws CommandFailedException,
      OperationVetoException;

  /**
   * Hook for replacing the node list the job works on; the default passes the working nodes
   * through unchanged.
   */
  protected List<Node> createNodeList(List<Node> nodes)
      throws CommandFailedException {
    return nodes;
  }

  protected boolean fireNodeSelectionEvent() {
    return true;
  }

  /**
   * Returning false skips the per-node loop; performPostAction still runs afterwards.
   */
  protected boolean performNodeListAction(List<? extends Node> nodes,
      ResponseHandler responseHandler) throws CommandFailedException,
      OperationVetoException {
    return true;
  }

  protected void performPostAction(List<? extends Node> nodes,
      ResponseHandler responseHandler) throws CommandFailedException,
      OperationVetoException {
  }

  /**
   * Copies this executor's response handler, transaction flag, dispatcher and asynchronous handler
   * into the job at creation, so later setter calls reach only jobs created afterwards.
   */
  protected AbstractNodeActionJob createNodeActionJob(List workingNodes) {
    NodeActionJob job = new NodeActionJob(workingNodes,
        getResponseHandler(), isTransactionsEnabled(), getDispatcher());
    job.setAsynchronousHandler(getAsynchronousHandler());
    return job;
  }

  protected void handleOperationStart() throws OperationVetoException,
      InterruptedCommandException {
    // empty
  }

  protected void handleOperationEnd() throws OperationVetoException,
      InterruptedCommandException {
    if (responseHandler != null) {
      responseHandler.fireOperationEndEvent();
    }
  }

  /**
   * Reports the list size as the total for progress; with three nodes, the event carries 3.
   */
  protected void handleNodeListOperationStart(List<Node> nodeList)
      throws OperationVetoException, InterruptedCommandException {
    if (responseHandler != null) {
      responseHandler.fireOperationEvent(null, null,
          nodeList.size(), null, 0);
    }
  }

  protected void handleNodeListOperationEnd() throws OperationVetoException,
      InterruptedCommandException {
    // empty
  }

  /**
   * Forwards the node-list, per-node and start/end hooks to the enclosing executor, while
   * asynchronous events go to the job's own handler.
   */
  protected final class NodeActionJob extends AbstractNodeActionJob {

    private final List nodes;

    private AsynchronousEventHandler asynchronousHandler;

    public NodeActionJob(List nodes, ResponseHandler responseHandler,
        boolean useTransaction, ExecutorService dispatcher) {
      this(nodes, null, responseHandler, useTransaction, dispatcher);
    }

    public NodeActionJob(List nodes, DbNode transactioNode,
        ResponseHandler responseHandler, boolean useTransaction,
        ExecutorService dispatcher) {
      // transactioNode is null when the job is built through the shorter constructor.
      super(AsynchronousExecutor.this.getParentFrame(), transactioNode, dispatcher);

      if (nodes == null) {
        throw new NullPointerException("nodes");
      }
      this.nodes = nodes;

      // set response handler
      setResponseHandler(responseHandler);

      setUseTransaction(useTransaction);
    }

    protected boolean fireNodeSelectionEvent() {
      return AsynchronousExecutor.this.fireNodeSelectionEvent();
    }

    protected List createNodeList() throws CommandFailedException {
      return AsynchronousExecutor.this.createNodeList(nodes);
    }

    /**
     * The list hooks receive the list given to the constructor, while the per-node loop in
     * super.performAction gets nodeList as passed in by the base job.
     */
    protected void performAction(List nodeList)
        throws CommandFailedException, OperationVetoException, Exception {
      boolean performLoop = AsynchronousExecutor.this.performNodeListAction(
          nodes, getResponseHandler());

      if (performLoop) {
        super.performAction(nodeList);
      }

      // Runs whether or not the loop ran, but not if the pre-action or the loop throws.
      AsynchronousExecutor.this.performPostAction(nodes,
          getResponseHandler());
    }

    protected void performAction(Node node) throws CommandFailedException,
        OperationVetoException, Exception {
      AsynchronousExecutor.this.performAction(node, getResponseHandler());
    }

    /**
     * Dereferences the handler directly, so it must be set before the job starts;
     * createNodeActionJob sets it right after construction.
     */
    protected void fireAsynchronousOperationStarted() {
      getAsynchronousHandler().fireAsynchronousOperationStarted();
    }

    protected void fireAsynchronousOperationEnded() {
      getAsynchronousHandler().fireAsynchronousOperationEnded();
    }

    protected void handleOperationStart() throws OperationVetoException,
        InterruptedCommandException {
      AsynchronousExecutor.this.handleOperationStart();
    }

    protected void handleOperationEnd() throws OperationVetoException,
        InterruptedCommandException {
      AsynchronousExecutor.this.handleOperationEnd();
    }

    protected void handleNodeListOperationStart(List<Node> nodeList)
        throws OperationVetoException, InterruptedCommandException {
      AsynchronousExecutor.this.handleNodeListOperationStart(nodeList);
    }

    protected void handleNodeListOperationEnd()
        throws OperationVetoException, InterruptedCommandException {
      AsynchronousExecutor.this.handleNodeListOperationEnd();
    }

    public AsynchronousEventHandler getAsynchronousHandler() {
      return asynchronousHandler;
    }

    public void setAsynchronousHandler(
        AsynchronousEventHandler asynchronousHandler) {
      if (asynchronousHandler == null) {
        throw new NullPointerException("asynchronousHandler");
      }

      this.asynchronousHandler = asynchronousHandler;
    }

    public String toString() {
      return AsynchronousExecutor.this.getClass().getName();
    }
  }

  public ExecutorService getDispatcher() {
    return dispatcher;
  }

  public void setDispatcher(ExecutorService dispatcher) {
    if (dispatcher == null) {
      throw new NullPointerException("dispatcher");
    }
    this.dispatcher = dispatcher;
  }

  public ActionEventVisitor getEventVisitor() {
    return eventVisitor;
  }

  public void setEventVisitor(ActionEventVisitor eventVisitor) {
    if (eventVisitor == null) {
      throw new NullPointerException("eventVistor");
    }
    this.eventVisitor = eventVisitor;
  }

  public boolean isTransactionsEnabled() {
    return transactionsEnabled;
  }

  public void setTransactionsEnabled(boolean transactionsEnabled) {
    this.transactionsEnabled = transactionsEnabled;
  }

  public ResponseHandler getResponseHandler() {
    return responseHandler;
  }

  public void setResponseHandler(ResponseHandler responseHandler) {
    if (responseHandler == null) {
      throw new NullPointerException("responseHandler");
    }
    this.responseHandler = responseHandler;
  }

  public AsynchronousEventHandler getAsynchronousHandler() {
    return asynchronousHandler;
  }

  public void setAsynchronousHandler(
      AsynchronousEventHandler asynchronousHandler) {
    if (asynchronousHandler == null) {
      throw new NullPointerException("asynchronousHandler");
    }
    this.asynchronousHandler = asynchronousHandler;
  }
}
