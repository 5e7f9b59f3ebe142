/*
 * Accepts drops of node lists onto a favorites component and turns each dropped node into a
 * favorite. A drop passes canImport only when the transfer offers the node list flavor. importData
 * then starts a CreateFavoritesJob on the shared favorites queue and reports success at once,
 * before any favorite exists. The job reads the node list from the transfer and creates one
 * favorite per eligible node. When its asynchronous operation ends, it repaints the drop target so
 * the new favorites appear.
 */
package net.lorrerel.GUI.favorites;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import net.lorrerel.GUI.actions.AbstractNodeActionJob;
import net.lorrerel.GUI.datatransfer.NodeSelection;
import net.lorrerel.GUI.dnd.AbstractTransferHandler;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedFileNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.common.job.AsynchronousOperationEvent;
import net.lorrerel.common.job.AsynchronousOperationListener;

final class FavoriteTransferHandler extends AbstractTransferHandler {

    @Override
    protected Transferable createTransferable(final JComponent c, final int action) {
        return null;
    }

    @Override
    public int getSourceActions(final JComponent c) {
        return (TransferHandler.COPY | TransferHandler.MOVE);
    }

    @Override
    public boolean importData(final JComponent comp, final Transferable t) {
        final AbstractNodeActionJob job = new CreateFavoritesJob(comp, t);

        // The job runs asynchronously, so true here only means the drop was accepted; problems
        // while creating favorites are not reported through this return value.
        job.start();

        return true;
    }

    @Override
    public boolean canImport(final JComponent comp, final DataFlavor[] transferFlavors) {
        return Arrays.asList(transferFlavors).contains(NodeSelection.nodeListFlavor);
    }

    private final static class CreateFavoritesJob extends AbstractNodeActionJob
            implements
                AsynchronousOperationListener {
        private Transferable t;
        private JComponent comp;

        public CreateFavoritesJob(final JComponent comp, final Transferable t) {
            super(comp, null, FavoriteUtilities.FAVORITE_QUEUE);
            this.comp = comp;
            this.t = t;

            // Registering itself is what makes asynchronousOperationEnded run and repaint the drop
            // target after the work finishes.
            addAsynchronousOperationListener(this);
        }

        @Override
        protected List createNodeList() throws CommandFailedException, Exception {
            return NodeSelection.getNodeList(t);
        }

        @Override
        protected void performAction(Node node) throws CommandFailedException, OperationVetoException, Exception {
            if (!(node instanceof DbNode))
                throw new CommandFailedException("node must be a DbNode");

            // Deleted items, deleted-items folders, referenced assets and asset files are skipped
            // silently with no error; any other DbNode gets a private favorite named after its
            // display name, since the name passed is null.
            if (!(node instanceof DeletedFileNode)
                    && !(node instanceof DeletedItemsFolderBaseNode)
                    && !(node instanceof ReferencedAssetNode)
                    && !(node instanceof AbstractAssetFileNode)) {
                FavoriteUtilities.createFavorite(null, false, node, getResponseHandler());
            }
        }

        @Override
        public void asynchronousOperationStarted(AsynchronousOperationEvent e) {
        }

        @Override
        public void asynchronousOperationEnded(AsynchronousOperationEvent e) {
            SwingTask.invokeLater(new Runnable() {

                @Override
                public void run() {
                    comp.repaint();
                }
            });
        }
    }
}
