package net.lorrerel.GUI.util;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.components.NodeOverlayComponent;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.events.OperationAdapter;
import net.lorrerel.JXDK.events.OperationEvent;

/**
 * A {@link TableModelListener} and {@link OperationListener} 
 * updating a {@link NodeOverlayComponent} according to table and operation changes. 
 */
public class OverlayListener extends OperationAdapter implements TableModelListener {
    /** Use this constant to represent the state where the operation started */
    private static final int OPERATION_STARTED = 1;
    /** Use this constant to represent the state where the operation finished */
    private static final int OPERATION_FINISHED = 2;
    /** Use this constant to represent the state where the operation is running */
    private static final int OPERATION_RUNNING = 3;
    /** the component to update */
    private NodeOverlayComponent comp;
    /** the current type to display */
    private volatile int currentType;
    /** stores if the operation has started */
    private volatile boolean hasStarted;
    
    /**
     * Standard constructor
     * @param comp the component to update
     */
    public OverlayListener(NodeOverlayComponent comp) {
        this.comp = comp;
    }
    
    
    /**
     * @see net.lorrerel.JXDK.events.OperationAdapter#operationStarted(net.lorrerel.JXDK.events.OperationEvent)
     */
    public void operationStarted(OperationEvent e) {
        // Set before the GUI update is queued, so a later running update sees the flag even if it
        // runs after this call returns.
        hasStarted = true;
        updateOverlayGuiSave(OPERATION_STARTED);
    }

    /**
     * @see net.lorrerel.JXDK.events.OperationAdapter#operationFinished(net.lorrerel.JXDK.events.OperationEvent)
     */
    public void operationFinished(OperationEvent e) throws OperationVetoException {
        // Cleared before the finished update is queued so that a running update queued later no
        // longer shows loading.
        hasStarted = false;
        updateOverlayGuiSave(OPERATION_FINISHED);
       
    }

    /**
     * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
     */
    public void tableChanged(TableModelEvent e) {
        if (e.getSource() instanceof TableModel) {
            int count = ((TableModel) e.getSource()).getRowCount();
            // An empty model does not clear the overlay. The no-items message stays until rows
            // arrive.
            if (count > 0) {
                comp.clearOverlayInfo();
            }
        }
    }
    
    /**
     * Calls the updateOverlay(int) method on the GUI thread
     */
    private void updateOverlayGuiSave(final int type) {
        // Repeated started or running notifications are dropped. Finished always passes, because
        // the node count may have changed since the last finish. currentType is written only on
        // the GUI thread, so a queued update may not be visible here yet and could be posted
        // twice.
        if ((currentType == type) && (type != OPERATION_FINISHED)) {
            return;
        }
        // The component may only be touched on the event dispatch thread. Operation events can
        // arrive on other threads, so the update is queued there.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    updateOverlay(type);
                };
            });
        } else {
            updateOverlay(type);
        }
    }
    
    /**
     * Updates the overlay information.
     */
    private void updateOverlay(int type ) {
        // Recorded on the GUI thread, which is the thread the component changes happen on.
        currentType = type;
        if (type == OPERATION_STARTED) {
            comp.setOverlayInfo(OverlayMessageHandler.OVERLAY_TYPE_LOADING);
        } else if (type == OPERATION_FINISHED) {
            // The overlay is decided from the component's node count at finish time. Zero nodes
            // shows the no-items message, and any nodes clear the overlay.
            if (comp.getNodeCount() == 0) { 
                comp.setOverlayInfo(OverlayMessageHandler.OVERLAY_TYPE_NO_ITEMS);
            } else {
                comp.clearOverlayInfo();
            }
        } else if (type == OPERATION_RUNNING) {
            if (hasStarted) {
                comp.setOverlayInfo(OverlayMessageHandler.OVERLAY_TYPE_LOADING);
            }
            // Runs after the loading check, so existing nodes win and clear a loading overlay set
            // just above.
            if (comp.getNodeCount() > 0) {
                comp.clearOverlayInfo();
            }
        }
    }
}
