package net.lorrerel.GUI.actions;

import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.PropertyKey;

/**
 * The interface for ActionEnableCheckers.
 * <p>
 * ActionEnableCheckers are used to enable/disable actions
 * dynamically based on information about the selection.
 *
 * @see AbstractNodeSelectionAction
 */
public interface ActionEnableChecker extends Prefetchable {
    /**
     * Shared checker for actions that must stay disabled; with no keys, it causes no prefetching.
     */
    ActionEnableChecker DISABLED_CHECKER = new ActionEnableChecker() {
        public boolean isActionEnabledFor(List selection) {
            return false; // Always disabled
        }

        public boolean acceptNode(Node node) {
            return false; // Always disabled
        }

        // Returning false means node-update events never re-check this action; only selection
        // changes do.
        public boolean isHandleUpdateEvents() {
            return false; // No need to listen for updates
        }

        public Collection<PropertyKey> getKeys() {
            // Disabled, so no need to fetch anything.
            return Prefetchable.NO_KEYS_NEEDED;
        }
    };

    /**
     * Checks to see if the action should be enabled for the given selection.
     *
     * @param selection the selected nodes
     * @return true if the action should be enabled, false otherwise
     * @throws net.lorrerel.JXDK.CommandFailedException
     *
     * @throws net.lorrerel.JXDK.OperationVetoException
     *
     */
    boolean isActionEnabledFor(List selection) throws CommandFailedException, OperationVetoException;

    /**
     * Returns true if the node is accepted by this enabler, false otherwise.
     *
     * @return true if the node is accepted by this enabler, false otherwise
     */
    boolean acceptNode(Node node) throws CommandFailedException;

    /**
     * Returns true if node update events should cause the action to be checked again.
     */
    boolean isHandleUpdateEvents();
}
