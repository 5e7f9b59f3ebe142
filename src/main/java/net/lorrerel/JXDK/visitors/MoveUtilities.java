/*
 * Decides whether a move may override reservations, from the override policy and the node's
 * reserved state. It also holds three shared steps of a move: finding and refreshing the
 * destination parent, moving a node's local file, and asking the user about a name clash. Every
 * method is static and works on its own. The veto paths throw SingleOperationVetoException, so the
 * caller gives up the current item.
 */
package net.lorrerel.JXDK.visitors;

import java.io.IOException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.attributes.ReservedAttribute;
import net.lorrerel.JXDK.commands.OverrideReservedPolicy;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.platform.PlatformFile;

/**
 * This class contains static operations related to implementing move
 * and similar actions.
 *
 */
public class MoveUtilities {

    /**
     * This object cannot be created.
     */
    private MoveUtilities() {
    }

    /**
     * True only when the direct parent is itself reserved. A node with no parent counts as not
     * inherited, and higher ancestors are not consulted.
     */
    private static boolean isReservedInherited(final Node node) throws CommandFailedException {
        return node.getParent() != null && isReserved(node.getParent());
    }

    private static boolean isReserved(final Node node) throws CommandFailedException {
        // Reads the reserved attribute with FALSE as the default, so a node with no value for it
        // counts as unreserved.
        return ReservedAttribute.getInstance().get(node, Boolean.FALSE).booleanValue();
    }

    /**
     * Asks respond handler if reservations of a dbnode should be overriden.
     */
    public static boolean isOverrideReservationEnabled(final ResponseHandler responseHandler,
                                                       final OverrideReservedPolicy policy,
                                                       final DbNode node)
            throws CommandFailedException, OperationVetoException {
        if (responseHandler == null) throw new NullPointerException("responseHandler");
        if (policy == null) throw new NullPointerException("policy");
        if (node == null) throw new NullPointerException("node");

        // OVERRIDE always gives true. ASK and SKIP give false for an unreserved node, and true for
        // a reserved node whose parent is unreserved. When the parent is reserved too, ASK returns
        // true only on a yes answer and SKIP vetoes. Any other policy gives false.
        if (policy == OverrideReservedPolicy.ASK) {
            if (isReserved(node)) {
                if (isReservedInherited(node)) {
                    // The display name fills the placeholder of the Move.OverrideReserved prompt.
                    final Object[] messageOptions = {DisplayNameAttribute.getInstance().get(node)};
                    // 0 is the "yes" answer
                    if (responseHandler.fireLocalizedYesNoUserEvent(node, JXDKLocalization.getInstance(),
                            "Move.OverrideReserved", messageOptions, true) == ResponseHandler.IDYES) {
                        return true;
                    } else {
                        // A no answer throws a veto rather than returning false, so the caller
                        // never builds the move request for this node.
                        throw new SingleOperationVetoException();
                    }
                } else {
                    return true;
                }
            }
        } else if (policy == OverrideReservedPolicy.SKIP) {
            if (isReserved(node)) {
                if (isReservedInherited(node)) {
                    throw new SingleOperationVetoException();
                } else {
                    return true;
                }
            }
        } else if (policy == OverrideReservedPolicy.OVERRIDE) {
            return true;
        }
        return false;
    }

    /**
     * Finds the parent node from its handle and updates the children of
     * it and its ancestors up to the project node.
     */
    public static Node findParent(final ProjectConnection connection, final Handle parentHandle)
            throws CommandFailedException {
        // The node is built from the handle alone. A null result is raised as AssertionError
        // rather than CommandFailedException.
        Node newParent = DbNode.createFromHandle(connection, parentHandle);
        if (newParent == null) {
            throw new AssertionError("Can't find node: " + parentHandle);
        }
        // Update all parents until we hit the project node
        Node tmpParent = newParent;
        // Refreshes the children of the found node and of each ancestor. It stops after the first
        // ProjectNode or at a null parent. For a folder two levels below the project, three child
        // lists are refreshed: the folder, its parent and the project.
        while (tmpParent != null) {
            tmpParent.children().updateIfNeeded(false);
            if (tmpParent instanceof ProjectNode) {
                break;
            }
            tmpParent = tmpParent.getParent();
        }
        return newParent;
    }

    public static void moveLocalFile(final PlatformFile currentLocation, final PlatformFile newLocation)
            throws CommandFailedException {
        try {
            //perform the file move
            currentLocation.moveFile(newLocation);
        } catch (IOException ex) {
            // The message arguments are the source, the target and the IOException, in that order.
            // initCause keeps the IOException as the cause.
            final Object[] objects = {currentLocation, newLocation, ex};
            final CommandFailedException cfe;
            cfe = CommandFailedException.format(JXDKLocalization.getInstance(),
                    "net.lorrerel.JXDK.ExceptionMessage.MoveFailed", objects);
            cfe.initCause(ex);
            throw cfe;
        }
    }

    public static void fireSkipCancelUserEvent(ResponseHandler responseHandler, Node node)
            throws CommandFailedException, OperationVetoException {
        // Skip is the only option offered, so a result of 0 means Skip.
        String[] options = new String[] {JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.Options.Skip")};

        String name = DisplayNameAttribute.getInstance().get(node);
        int result = responseHandler.fireUserEvent(
                node, 
                JXDKLocalization.getInstance().formatMessage("net.lorrerel.JXDK.ErrorMessage.Move.ItemExists",
                    new Object[] {name}), 
                    "Move.ItemExists", 
                    options, 
                    0, 
                    3);

        // the first option (skip) vetoes the operation
        if (result == 0) {
            // Any other result returns normally; MoveVisitor.visitDbItem follows this call with an
            // AssertionError in that case.
            throw new SingleOperationVetoException();
        }
    }

}
