package net.lorrerel.GUI.eventhandler;

import java.awt.event.ActionListener;

import net.lorrerel.GUI.datatransfer.NodeSelection;
import net.lorrerel.GUI.events.NodeDropEvent;
import net.lorrerel.JXDK.Node;
import net.lorrerel.platform.PlatformDragEvent;
import net.lorrerel.platform.PlatformDragListener;

/**
 * Drop handling of the node components: a drag carrying nodes or files is accepted over the node
 * the subclass finds under the mouse (if the drop policy agrees), and a drop hands a NodeDropEvent
 * with that node as target to the drop action.
 */
public abstract class AbstractDragListener implements PlatformDragListener {

    private final ActionListener actionListener;

    private final DropPolicy policy;

    public AbstractDragListener(ActionListener actionListener) {
        this(actionListener, null);
    }

    public AbstractDragListener(ActionListener actionListener, DropPolicy policy) {
        this.actionListener = actionListener;
        this.policy = policy;
    }

    /**
     * The node the drag is over (the drop target), or null.
     */
    protected abstract Node getNode(PlatformDragEvent e);

    public boolean acceptsDrop(PlatformDragEvent e) {
        // Only nodes or a file list can be dropped; anything else is refused without asking the
        // policy.
        if (!e.isDataFlavorSupported(NodeSelection.nodeListFlavor)
                && !e.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.javaFileListFlavor))
            return false;
        // The node may be null, and the policy is then asked with a null target.
        return policy == null || policy.acceptDrop(new DropPolicy.AcceptDropRequest(e, getNode(e)));
    }

    /**
     * Checked on every event, so the feedback follows the node under the mouse.
     */
    private void check(PlatformDragEvent e) {
        if (acceptsDrop(e))
            e.accept();
        else
            e.reject();
    }

    public void dragEnter(PlatformDragEvent e) {
        check(e);
    }

    public void dragOver(PlatformDragEvent e) {
        check(e);
    }

    /**
     * Rechecked when the user changes the drop action with modifier keys.
     */
    public void dropActionChanged(PlatformDragEvent e) {
        check(e);
    }

    public void dragExit(PlatformDragEvent e) {
    }

    public void drop(PlatformDragEvent e) {
        // Checked again on drop, since the node under the mouse may have changed.
        if (!acceptsDrop(e)) {
            e.reject();
            return;
        }
        e.accept();
        // The target may be null; the event carries the drop action the user chose.
        actionListener.actionPerformed(new NodeDropEvent(e.getSource(), getNode(e), e.getTranferable(), e.getDropAction()));
        // Reported as done once the event is handed to the action listener.
        e.dropComplete(true);
    }
}
