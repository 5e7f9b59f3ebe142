/*
 * Decides, per constant, whether a move may override a reserved node. ASK and SKIP first build a
 * ReservationState, which reads the node's reserved attribute and, for an unreserved folder,
 * searches for reserved content below it. SKIP vetoes anything reserved, ASK asks the user and
 * vetoes on any answer but yes, and OVERRIDE allows without checking. An unreserved node makes ASK
 * and SKIP return false.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.attributes.ReservedAttribute;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NonUniqueResultException;
import net.lorrerel.JXDK.search.Conditions;

import org.jetbrains.annotations.NonNls;

/**
 * Enum used in JXDK move command to determine how to deal with a
 * reserved node.
 */
public enum OverrideReservedPolicy {
    ASK {
        @Override
        public boolean isOverrideEnabled(final ResponseHandler responseHandler, final DbNode overrideNode,
                                         @NonNls final String userEventId) throws CommandFailedException, OperationVetoException {
            // The state runs its lookup, including a possible subtree search, when it is
            // constructed.
            final ReservationState state = new ReservationState(responseHandler, overrideNode);
            if (state.isReserved()) {
                // passed to the message as 1 or 0
                final Object reservedChildrenFlag = state.hasRerservedChildren() ? 1 : 0;
                // The options are the display name followed by the 1/0 children flag. For example,
                // an unreserved folder that holds a reserved subfolder gives 1, while a reserved
                // node gives 0 because its subtree is never searched.
                final Object[] messageOptions = new Object[]{DisplayNameAttribute.getInstance().get(overrideNode), reservedChildrenFlag};
                // Only IDYES counts as consent; a yes returns OVERRIDE's true, and any other
                // answer takes the veto branch.
                if (responseHandler.fireLocalizedYesNoUserEvent(overrideNode, JXDKLocalization.getInstance(),
                        userEventId, messageOptions, true) == ResponseHandler.IDYES) {
                    return OVERRIDE.isOverrideEnabled(responseHandler, overrideNode, userEventId);
                } else {
                    throw new SingleOperationVetoException();
                }
            }
            return false;
        }
    },
    /**
     * Never returns true: a reserved node, or a folder with reserved content, is vetoed by
     * exception, and anything else yields false.
     */
    SKIP {
        @Override
        public boolean isOverrideEnabled(final ResponseHandler responseHandler, final DbNode overrideNode,
                                         @NonNls final String userEventId) throws CommandFailedException, OperationVetoException {
            final ReservationState state = new ReservationState(responseHandler, overrideNode);
            if (state.isReserved()) {
                throw new SingleOperationVetoException();
            }
            return false;
        }
    },
    /**
     * Skips the reservation lookup entirely, so no search runs and no user is asked.
     */
    OVERRIDE {
        @Override
        public boolean isOverrideEnabled(final ResponseHandler responseHandler, final DbNode overrideNode,
                                         @NonNls final String userEventId) {
            return true;
        }
    };

    /**
     * Returns true when a reserved node may be overridden and false when it is not reserved, or
     * throws SingleOperationVetoException to refuse; userEventId selects the localized question
     * that ASK shows.
     */
    public abstract boolean isOverrideEnabled(final ResponseHandler responseHandler, final DbNode overrideNode,

                                              @NonNls final String userEventId) throws CommandFailedException, OperationVetoException;

    private static final class ReservationState {
        private final boolean isReserved;
        private final boolean hasRerserveChildren;

        public ReservationState(final ResponseHandler handler, final DbNode node) throws CommandFailedException,
                OperationVetoException {
            boolean hasRerserveChildren = false;
            boolean isReserved = ReservedAttribute.getInstance().get(node, Boolean.FALSE);
            // The subtree search runs only for unreserved folders, and both flags take its result,
            // so hasRerserveChildren is true only when the node itself is unreserved but something
            // below it is reserved.
            if (isReserved == false && node instanceof FolderNode) {
                isReserved = hasRerserveChildren = hasReservedSubFolder(handler, node);
            }
            this.isReserved = isReserved;
            this.hasRerserveChildren = hasRerserveChildren;
        }

        private boolean hasReservedSubFolder(final ResponseHandler handler, final DbNode node)
                throws CommandFailedException, OperationVetoException {
            // Searches below the node for objects that are reserved themselves, with inherited
            // matches and versions excluded.
            final FindCommand command = FindCommand.create(Conditions.isReserved().condition());
            command.setMatchInherited(false);
            command.setSearchVersions(false);
            final NodeCollection collection = command.execute(handler, node).resolve(ReservedAttribute.getInstance().getKeys(), 2);
            try {
                // A single hit gives a non-null node. Several hits make uniqueNode throw
                // NonUniqueResultException, which also counts as reserved. A null result yields
                // false.
                return Algorithms.uniqueNode(collection) != null;
            } catch (NonUniqueResultException e) {
                return true;
            }
        }

        public boolean isReserved() {
            return isReserved;
        }

        public boolean hasRerservedChildren() {
            return hasRerserveChildren;
        }
    }
}
