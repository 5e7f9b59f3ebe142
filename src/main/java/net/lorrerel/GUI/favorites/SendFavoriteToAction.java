/*
 * Sends the nodes that selected favorites point to, rather than the favorite nodes themselves.
 * Both the action and its enable checker resolve nodes through getUnbrokenTargets or
 * getTargetOrNode. As a result, a favorite whose target is null is left out of sending and is
 * never accepted, while non-favorite nodes pass through unchanged.
 */
package net.lorrerel.GUI.favorites;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.SendLinkToAction;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FavoriteNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;

public class SendFavoriteToAction extends SendLinkToAction.AbstractSendAction {

    public SendFavoriteToAction(final NodeSelectionModel model) {
        super(model);
    }

    public void actionPerformed(final ActionEvent e) {

        final List favorites = getSelectedNodes();

        /*
         * Extract the nodes that the favorites point to.
         */
        final List targets = getUnbrokenTargets(favorites);
        sendNodes(targets);
    }

    @Override
    protected ActionEnableChecker createEnableChecker() {
        return new SendFavoriteEnableChecker();
    }

    /**
     * Example: a selection of a favorite pointing to A, a favorite with no target, and plain node
     * B yields the unmodifiable list [A, B]; an empty selection yields an empty list.
     */
    public static List getUnbrokenTargets(final List favorites) {
        final List targets = new ArrayList<>(favorites.size());

        for (final Iterator iter = favorites.iterator(); iter.hasNext();) {
            final Node favorite = (Node) iter.next();
            final Node target = getTargetOrNode(favorite);
            if (target != null)
                targets.add(target);
        }
        return Collections.unmodifiableList(targets);
    }

    private static Node getTargetOrNode(final Node node) {
        // Returns null only for a favorite without a target, and that null is what marks the
        // favorite as broken for the callers.
        return (node instanceof FavoriteNode ? ((FavoriteNode) node).getTarget() : node);
    }

    private static class SendFavoriteEnableChecker extends SendLinkToAction.AbstractSendEnableChecker {

        @Override
        protected boolean internalIsActionEnabledFor(final List selNodes) throws CommandFailedException,
                OperationVetoException {
            // Enablement is judged on the resolved targets, matching what actionPerformed will
            // actually send.
            final List targets = SendFavoriteToAction.getUnbrokenTargets(selNodes);
            return super.internalIsActionEnabledFor(targets);
        }

        @Override
        public boolean acceptNode(final Node node) throws CommandFailedException {
            final Node target = getTargetOrNode(node);

            if (target == null)
                return false;

            return super.acceptNode(target);
        }
    }
}
