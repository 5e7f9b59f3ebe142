/*
 * Contract for a Swing view that shows a list of Node items. It adds filters, a popup menu
 * builder, drag-and-drop listeners, double-click and keyboard actions, access to rows by index,
 * and property change notification to the selection and data support it extends. The String
 * constants are the property names used in the change events sent to listeners registered through
 * addPropertyChangeListener.
 */
package net.lorrerel.GUI;

import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

import net.lorrerel.GUI.menu.PopupMenuBuilder;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.platform.PlatformDragGestureListener;
import net.lorrerel.platform.PlatformDragListener;

public interface NodeComponent extends NodeDataSupport {

    //~ Static fields/initializers

    /**
     * Property names used when sending property change events.
     */
    public final static String ROOT_NODE_PROPERTY = "rootNode";

    public final static String POPUP_MENU_PROPERTY = "popupMenu";

    public final static String PRODUCER_PROPERTY = "producer";

    public final static String COMPARATOR_PROPERTY = "comparator";

    public final static String FILTER_PROPERTY = "filter";

    public final static String LEAF_FILTER_PROPERTY = "leafFilter";

    public final static String DROP_TARGET_LISTENER_PROPERTY = "dropTargetListener";

    public final static String DRAG_GESTURE_LISTENER_PROPERTY = "dragGestureListener";

    //~ Methods

    void setFilter(NodeFilter value);

    NodeFilter getFilter();

    void setLeafFilter(NodeFilter value);

    NodeFilter getLeafFilter();

    /**
     * Passing true for includeNull means the action also accepts null, as documented in
     * NodeDataSupport; the same flag is passed again on removal.
     */
    void addDoubleClickHandler(Action action, boolean includeNull);

    void removeDoubleClickHandler(Action action, boolean includeNull);

    void setPopupBuilder(PopupMenuBuilder popupBuilder);

    PopupMenuBuilder getPopupBuilder();

    void setDropTargetListener(PlatformDragListener listener);

    void setDragGestureListener(PlatformDragGestureListener listener);

    PlatformDragListener getDropTargetListener();

    PlatformDragGestureListener getDragGestureListener();

    /**
     * Maps a point in the component to a row index, the kind of index that getNode, isSelected and
     * getCellBounds take.
     */
    int getIndex(Point point);

    Node getNode(int index);

    int getNodeCount();

    boolean isSelected(int index);

    void cancelEditing();

    boolean isEditing();

    Rectangle getCellBounds(int i);

    void dispose();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    void setDefaultKeyBoardAction(Action action);
}
