/*
 * Content handler base for object inspector views that adds a test for which events to handle and
 * a shared failure path for evaluation.
 */
package net.lorrerel.GUI.vcf.view;

import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.vcf.event.ContentHandlerEvent;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.common.Log;

/**
 * Special object inspector handler
 */
public abstract class ObjectInspectorViewContentHandler<T> extends NodeViewContentHandler<T> {
    public boolean shouldEventHandled(ContentHandlerEvent event) {
        if (event.getUsageId() == ContentHandlerEvent.UsageId.Selection) {
            // Selection events count only when they come from the same window and from outside
            // this view's container; events of every other usage are handled.
            if (!event.isFromSameWindow() || event.isFromSameViewContainer())
                 return false;
        }
        return true;
    }

    public T handleCommandFailedException(ContentHandlerEvent e, CommandFailedException ex) throws EventVetoException {
        // An interrupted command vetoes the event, leaving it to default view handling. Other
        // failures are logged, shown in a dialog and hide the view, and the method returns null.
        if (ex instanceof InterruptedCommandException) {
            throw new EventVetoException();
        }
        // Normal handling
        Log.write(ex);
        ShowMessageDialogInvoker.handleException(ex);
        e.setViewShouldBeVisible(false);
        return null;
    }
}
