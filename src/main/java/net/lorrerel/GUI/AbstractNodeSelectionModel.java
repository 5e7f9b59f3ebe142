package net.lorrerel.GUI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.JXDK.Node;

/**
 * Base selection model that keeps listeners and fires selection events, suppressing re-entrant
 * firing.
 */
public abstract class AbstractNodeSelectionModel implements NodeSelectionModel {

  /**
   * A unit of work that produces a result.
   */
  public interface NodeSelectionJob<T> {
    T execute() throws Exception;
  }

  /**
   * When false, both fire methods return without notifying and fireNodeSelectionChanged returns
   * null.
   */
  private volatile boolean notifyNodeSelectionListener = true;
  private EventListenerList listenerList = new EventListenerList();
  private boolean valueIsAdjusting = false;
  /**
   * Re-entry guard; not synchronized, so firing is expected on a single thread.
   */
  private boolean componentCycleRunning = false;
  private int eventId = -1;
  private NodeSelectionContext nodeSelectionContext;

  @Override
  public void addNodeSelectionListener(NodeSelectionListener listener) {
    listenerList.add(NodeSelectionListener.class, listener);
  }

  @Override
  public void removeNodeSelectionListener(NodeSelectionListener listener) {
    listenerList.remove(NodeSelectionListener.class, listener);
  }

  public NodeSelectionListener[] getNodeSelectionListeners() {
    return listenerList.getListeners(NodeSelectionListener.class);
  }

  @Override
  public void setEventId(int id) {
    eventId = id;
  }

  @Override
  public int getEventId() {
    return eventId;
  }

  public void setValueIsAdjusting(boolean valueIsAdjusting) {
    this.valueIsAdjusting = valueIsAdjusting;
  }

  @Override
  public boolean getValueIsAdjusting() {
    return valueIsAdjusting;
  }

  @Override
  public NodeSelectionContext getNodeSelectionContext() {
    return this.nodeSelectionContext;
  }

  @Override
  public void setNodeSelectionContext(NodeSelectionContext nodeSelectionContext) {
    this.nodeSelectionContext = nodeSelectionContext;
  }

  /**
   * Create a new NodeSelectionEvent with automatic merge of all possible input.
   * 
   * @param node
   *          Cannot be null.
   * @param attributes
   *          CAN be null.
   * @return An event
   */
  private NodeSelectionEvent createEvent(List<? extends Node> node, Map<Object, Object> attributes) {
    if (node == null) {
      throw new NullPointerException("node");
    }

    if (this.nodeSelectionContext != null) {
      // Context attributes win over caller attributes on equal keys; the caller's map is copied
      // first so it is never modified.
      Map<Object, Object> contextAttributes = this.nodeSelectionContext.getNodeSelectionAttributes(this);

      if (contextAttributes != null) {
        if (attributes == null) {
          // Without caller attributes the context map itself is passed to the event, not a copy.
          attributes = contextAttributes;
        } else {
          attributes = new HashMap<Object, Object>(attributes);
          attributes.putAll(contextAttributes);
        }
      }
    }

    return new NodeSelectionEvent(getSourceComponent(), node, getValueIsAdjusting(),
        getEventId(), attributes);
  }

  /**
   * Returns null when notification is off, when called re-entrantly, or when no listener is
   * registered.
   */
  protected NodeSelectionEvent fireNodeSelectionChanged(List<? extends Node> nodes) {
    return fireNodeSelectionChanged(nodes, null /*null attribute*/);
  }

  protected NodeSelectionEvent fireNodeSelectionChanged(List<? extends Node> nodes, Map<Object, Object> attributes) {
    boolean cycleStarted = false;
    if (nodes == null) {
      throw new NullPointerException("nodes");
    }

    try {
      if (!notifyNodeSelectionListener) {
        return null;
      }
      if (componentCycleRunning) {
        // There is a cyclic update of the model. Most likely the
        // listener updates the selection on the model which created an update on
        // the model: node selection changed. Then this method is called before
        // the previous call is finished. Just return here to stop this
        // perpetuum mobile.
        return null;
      }
      // Guarded section

      componentCycleRunning = true;
      cycleStarted = true;
      Object[] listeners = listenerList.getListenerList();
      // Process the listeners last to first, notifying
      // those that are interested in this event
      NodeSelectionEvent event = null;

      // The listener list stores class/listener pairs, so the loop steps by two from the last
      // pair.
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
        if (listeners[i] == NodeSelectionListener.class) {
          // The event is built lazily, once, and only if at least one listener is present; all
          // listeners receive the same instance.
          if (event == null) {
            event = createEvent(nodes, attributes);
          }
          ((NodeSelectionListener) listeners[i + 1]).valueChanged(event);
        }
      }
      return event;
    } finally {
      // Cleared only by the call that set it, so a nested call that returned early leaves the flag
      // set while the outer call is still firing.
      if (cycleStarted) {
        componentCycleRunning = false;
      }
    }
  }

  protected void fireNodeSelectionUpdated(List<? extends Node> nodes, Map<Object, Object> attributes) {
    boolean cycleStarted = false;
    if (nodes == null) {
      throw new NullPointerException("nodes");
    }

    try {
      if (!notifyNodeSelectionListener) {
        return;
      }
      if (componentCycleRunning) {
        // There is a cyclic update of the model. Most likely the
        // listener updates the selection on the model which created an update on
        // the model: node selection changed. Then this method is called before
        // the previous call is finished. Just return here to stop this
        // perpetuum mobile.
        return;
      }
      // Guarded section
      componentCycleRunning = true;
      cycleStarted = true;
      Object[] listeners = listenerList.getListenerList();
      // Process the listeners last to first, notifying
      // those that are interested in this event
      NodeSelectionEvent event = null;

      for (int i = listeners.length - 2; i >= 0; i -= 2) {
        if (listeners[i] == NodeSelectionListener.class) {
          if (event == null) {
            event = createEvent(nodes, attributes);
          }
          ((NodeSelectionListener) listeners[i + 1]).nodeUpdated(event);
        }
      }
    } finally {
      // Same reset rule as in fireNodeSelectionChanged; a re-entrant early return leaves the flag set.
      if (cycleStarted) {
        componentCycleRunning = false;
      }
    }
  }

  protected void fireNodeSelectionUpdated(List<? extends Node> nodes) {
    fireNodeSelectionUpdated(nodes, null /*null attribute*/);
  }
}
