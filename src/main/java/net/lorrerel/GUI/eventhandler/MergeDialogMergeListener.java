/*
 * Blocks the merging thread while the merge dialog runs on the event thread for the folder of the
 * conflicting node. The dialog's outcome then becomes the listener's result: a normal return when
 * confirmed, the dialog's CommandFailedException rethrown on this thread, or a veto otherwise.
 */
package net.lorrerel.GUI.eventhandler;

import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;

import net.lorrerel.GUI.dialogs.MergeDialog;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.events.MergeEvent;
import net.lorrerel.JXDK.events.MergeListener;
import net.lorrerel.common.ExceptionUtilities;

/**
 * Lets the user solve the conflicts of a merge in the merge dialog; cancelling it vetoes the
 * operation.
 */
public class MergeDialogMergeListener implements MergeListener {

    private final Frame owner;

    public MergeDialogMergeListener(Frame owner) {
        this.owner = owner;
    }

    public void mergeRequired(final MergeEvent evt) throws CommandFailedException, OperationVetoException {
        Node node = evt.getNode();
        // A node that is not itself a folder is merged within its nearest folder ancestor.
        final FolderNode folder = node instanceof FolderNode ? (FolderNode) node
                : JXDKUtilities.getAncestorOfClass(FolderNode.class, node);
        final boolean[] ok = new boolean[1];
        // The arrays carry the answer and the checked failure out of the runnable, which cannot
        // throw a CommandFailedException itself.
        final CommandFailedException[] failure = new CommandFailedException[1];
        try {
            SwingTask.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        ok[0] = new MergeDialog(owner, folder, evt.getReport()).showDialog();
                    }
                    catch (CommandFailedException ex) {
                        failure[0] = ex;
                    }
                }
            });
        }
        catch (InterruptedException ex) {
            // The interrupt flag is set again and the checks below still run, so a dialog that has
            // given no answer leaves ok false and the merge is vetoed.
            Thread.currentThread().interrupt();
        }
        catch (InvocationTargetException ex) {
            ExceptionUtilities.forwardUncheckedCause(ex);
            throw new AssertionError(ex);
        }
        if (failure[0] != null)
            throw failure[0];
        if (!ok[0])
            throw new OperationVetoException();
    }
}
