package net.lorrerel.GUI.events;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import net.lorrerel.GUI.vcf.VCFUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ToStringHelper;

/**
 * A <code>NodeSelectionEvent</code> is used to notify interested parties that the
 * current <code>Node</code> selection in a embedded window has changed.
 *
 * @see NodeSelectionListener
 */
public class NodeSelectionEvent extends EventObject {
    /**
     * Immutable event except for the attributes map, which is stored as given without a copy.
     */
    private final long timeStamp;
    private final int id;
    private final List<Node> selection;
    private final boolean valueIsAdjusting;
    private Map<Object, Object> attributes;

    /**
     * Constructs a <code>NodeSelectionEvent</code> object.
     * @param source the <code>Object</code> where the event originated
     * @param selection the <code>List</code> of <code>Node</code>s
     * that have been selected (must be non-null)
     * @param valueIsAdjusting <code>true</code> if this is one in a series of
     *                         multiple events, where changes are still being made
     * @throws NullPointerException when a <code>Node</code> in the <code>selection</code> is null
     */
    public NodeSelectionEvent(Component source, List<? extends Node> selection, boolean valueIsAdjusting) {
        // An id of -1 means no event type was given.
        this(source, selection, valueIsAdjusting, -1);
    }

    /**
     * Constructs a <code>NodeSelectionEvent</code> object.
     * @param source the <code>Object</code> where the event originated
     * @param selection the <code>List</code> of <code>Node</code>s
     * that have been selected (must be non-null)
     * @param valueIsAdjusting <code>true</code> if this is one in a series of
     *                         multiple events, where changes are still being made
     * @param id indicating the type of event
     * @throws NullPointerException when a <code>Node</code> in the <code>selection</code> is null
     */
    public NodeSelectionEvent(Component source, List<? extends Node> selection, boolean valueIsAdjusting, int id) {
        this(source, selection, valueIsAdjusting, id, System.currentTimeMillis());
    }

    /**
     * Constructs a <code>NodeSelectionEvent</code> object.
     * @param source the <code>Object</code> where the event originated
     * @param selection the <code>List</code> of <code>Node</code>s
     * that have been selected (must be non-null)
     * @param valueIsAdjusting <code>true</code> if this is one in a series of
     *                         multiple events, where changes are still being made
     * @param id indicating the type of event
     * @param attributes map of objects
     * @throws NullPointerException when a <code>Node</code> in the <code>selection</code> is null
     */
    public NodeSelectionEvent(Component source, List<? extends Node> selection, boolean valueIsAdjusting, int id, Map<Object,Object> attributes) {
        this(source, selection, valueIsAdjusting, id, System.currentTimeMillis(), attributes);
    }

    /**
     * Constructs a <code>NodeSelectionEvent</code> object.
     * @param source the <code>Object</code> where the event originated
     * @param selection the <code>List</code> of <code>Node</code>s
     * that have been selected (must be non-null)
     * @param valueIsAdjusting <code>true</code> if this is one in a series of
     *                         multiple events, where changes are still being made
     * @param id indicating the type of event
     * @param timeStamp the time stamp of the event
     * @throws NullPointerException when a <code>Node</code> in the <code>selection</code> is null
     */
    public NodeSelectionEvent(Component source, List<? extends Node> selection, boolean valueIsAdjusting, int id, long timeStamp) {
        this(source, selection, valueIsAdjusting, id, timeStamp, Collections.<Object,Object>emptyMap());
    }

    /**
     * Constructs a <code>NodeSelectionEvent</code> object.
     * @param source the <code>Object</code> where the event originated
     * @param selection the <code>List</code> of <code>Node</code>s
     * that have been selected (must be non-null)
     * @param valueIsAdjusting <code>true</code> if this is one in a series of
     *                         multiple events, where changes are still being made
     * @param id indicating the type of event
     * @param timeStamp the time stamp of the event
     * @param attributes map of objects
     * @throws NullPointerException when a <code>Node</code> in the <code>selection</code> is null
     */
    public NodeSelectionEvent(Component source, List<? extends Node> selection, boolean valueIsAdjusting, int id, long timeStamp, Map<Object,Object> attributes) {
        super(source);
        // This throws NullPointerException when selection itself is null as well as when it
        // contains a null element.
        if (selection.contains(null)) {
            throw new NullPointerException("null element in selection");
        }
        // A defensive copy, so later changes to the caller's list do not affect the event.
        this.selection = Collections.unmodifiableList(new ArrayList<Node>(selection));
        this.valueIsAdjusting = valueIsAdjusting;
        this.id = id;
        this.timeStamp = timeStamp;
        // The map is kept by reference and may be null; the attribute getters handle null, but
        // getAttributes may return it.
        this.attributes = attributes;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Returns the integer identifier for this event.
     * @return int identifier
     */
    public int getId() {
        return id;
    }

    /**
     * Returns the selection as a <code>List</code>
     * that is managed by this event.
     *
     * @return an unmodifiable List of Nodes.
     */
    public List<Node> getSelection() {
        return selection;
    }

    /**
     * Returns whether or not this event is one in a series of multiple events, where changes might occur before the series is complete
     * and the current state of the selection is valid.
     * @return value of property valueIsAdjusting
     */
    public boolean getValueIsAdjusting() {
        return valueIsAdjusting;
    }

    /**
     * Returns the Map of Attributes that are managed by this event.
     *
     * @return Map of Attributes (Objects)
     */
    public Map<Object, Object> getAttributes() {
        return attributes;
    }

    /**
     * Returns the Attribute for a given name.
     * @param name the name of the requested Attribute
     * @return the Attribute, or null if there is none
     */
    public Object getAttribute(Object name) {
        return attributes != null ? attributes.get(name) : null;
    }

    /**
     * Checks whether this event contains the given Attribute
     * @param name key of the requested Attribute
     */
    public boolean hasAttribute(Object name) {
        return (attributes != null && attributes.containsKey(name));
    }

    /**
     * Dynamically checks if source Component is child of a given Component
     * @param comp the parent
     * @return boolean value
     */
    public boolean isSourceChildOf(Container comp) {
        // Only ancestors are checked, so the source itself is never counted as its own parent.
        if (comp == null) {
            throw new NullPointerException("parent");
        }
        // A source that is not a Component is never a child of anything.
        if (getSource() instanceof Component) {
            Component c = (Component)getSource();
            Container p = c.getParent();
            while (p != null) {
                if (p == comp) return true;
                p = p.getParent();
            }
        }
        return false;
    }

    /**
     * Checks if the window a <code>NodeSelectionEvent</code> originated
     * from is the same as the window of the given component
     * @param comp the component of reference to compare
     * @return boolean value
     */
    public boolean isFromSameWindow(Component comp) {
        if (comp == null) {
            throw new NullPointerException("component");
        }
        // A configuration switch that makes every event count as coming from the same window.
        if (Configuration.getInstance().getBoolean("net.lorrerel.GUI.events.NodeSelectionEvent.simulateSameWindow", false)) {
            // return always true
            return true;
        }
        if (getSource() instanceof Component) {
            Component c = (Component)getSource();
            Window w1 = getWindow(c);
            Window w2 = getWindow(comp);
            // Two components with no window ancestor both give null and therefore count as the
            // same window.
            return w1 == w2;
         }
        return false;
    }

    private static Window getWindow(Component comp) {
        // A Window is its own window, so no ancestor lookup is done for it.
        if (comp instanceof Window) {
            return (Window)comp;
        }
        return VCFUtilities.getWindowAncestor(comp);
    }

    /**
     * Returns a string representation of this NodeSelectionEvent.  This method
     * is intended to be used for debugging purposes only, and the content and format of the returned string
     * may vary between implementations.
     * The returned string may be empty but may not be <code>null</code>.
     *
     * @return  a string representation of this NodeSelection
     */
    public String toString() {
        // The id and timestamp are not included in the output.
        return new ToStringHelper(this)
            .append("source", getSource())
            .append("selection", selection)
            .append("valueIsAdjusting", valueIsAdjusting)
            .append("attributes", attributes)
        .toString();
    }

}
