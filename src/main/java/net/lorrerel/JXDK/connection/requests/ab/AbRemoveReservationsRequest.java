/*
 * Removes container reservations from the folder held in the node cache and, when the request is
 * recursive, from the folders beneath it that a search finds explicitly reserved. One visitor
 * command does the work for each folder. It checks permission, and when removal is not allowed it
 * asks the user through the handler to skip, skip all or cancel. Otherwise it runs the server
 * command with an optional reserver. A skip on the top folder is ignored, while a cancel ends the
 * request as a failure. A skip-all choice is kept in a field that every later folder of this
 * request reads.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;

import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.attributes.EffectivePermissionsAttribute;
import net.lorrerel.JXDK.authorization.Permission;
import net.lorrerel.JXDK.collections.AbSearchResultNodeCollection;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.collections.SortOrder;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.RemoveReservationsRequest;
import net.lorrerel.JXDK.connection.requests.RemoveReservationsResponse;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.search.Condition;
import net.lorrerel.JXDK.search.Conditions;
import net.lorrerel.JXDK.search.ToRegularExpressionVisitor;

public class AbRemoveReservationsRequest extends RemoveReservationsRequest {

    private AbRequestFactory requests;
    /**
     * Set once the user picks skip all; after that, each folder without permission is vetoed at
     * once with no prompt. It is never reset, so it holds for the rest of this request object's
     * life.
     */
    private boolean skipAllSelected = false;

    public AbRemoveReservationsRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public RemoveReservationsResponse execute() throws CommandFailedException {
        // The same command object serves both the top folder and every folder in the recursive
        // pass; the removal itself lives in visitVersionControlFolder of the inner class.
        Command rmCmd = new AbstractCommand() {

            @Override
            protected AbstractVisitorCommand internalCommand() {
                return new InternalRemoveReservationCommand();
            }
        };

        //first remove reservation on the folder itself where the user right clicks, but without bubbeling exceptions up.
        try {
            // A skip surfaces as SingleOperationVetoException and is ignored, while a cancel
            // surfaces as OperationVetoException and becomes CommandFailedException.
            rmCmd.execute(getHandler(), AbRequestUtilities.getNodeFromNodeCache(requests));
        } catch (SingleOperationVetoException ex) {
            //nop. just no permission error.
        } catch (OperationVetoException e) {
            throw new CommandFailedException(e);
        }

        if(isRecursive()){
            try {
                // The search yields explicitly reserved nodes under the folder; only FolderNode
                // instances are kept, and each goes through the same command and handler.
                NodeGenerator collection = findExplicitReservations();       
                collection = collection.select(new ClassNodeFilter(FolderNode.class));
                collection.foreach(getHandler(), rmCmd);
            } catch (OperationVetoException e) {
                throw new CommandFailedException(e);
            }

        }
        return new AbRemoveReservationsResponse();
    }

    /**
     * Find objects explicitly reserved.
     */
    private NodeCollection findExplicitReservations() throws CommandFailedException {
        // The cast requires the request's handle to name a folder; any other node type fails here
        // with ClassCastException.
        FolderNode folderNode = (FolderNode) AbRequestUtilities.getNodeFromNodeCache(requests);
        String query = explicitReservationSearch(folderNode);
        AbSearchResultNodeCollection result = new AbSearchResultNodeCollection(requests, folderNode, query);
        result.setSortOrder(SortOrder.NO_ORDER);
        return (new AbSearchResponse(result)).collection();
    }

    /**
     * Create a RegExp search string for a root node containing all reserved
     * subnodes.
     */
    private String explicitReservationSearch(DbNode node) throws CommandFailedException {
        Condition reserved = Conditions.isReserved().condition();
        // The generic reserved condition is rendered as a regular-expression query scoped to the
        // given node.
        String query = reserved.accept(new ToRegularExpressionVisitor(new StringBuilder(), node)).toString();

        // Only servers with this capability get the narrower term: the first literal "RESERVED("
        // becomes "RESERVED_EXPLICITLY(", so "RESERVED(x)" turns into "RESERVED_EXPLICITLY(x)".
        // Otherwise the plain reserved condition is kept.
        if (node.hasCapability(CapabilityType.SEARCH_EXTENDIONS_FOR_RESERVATIONS_CAPABLE)) {
            query = query.replaceFirst("RESERVED\\(", "RESERVED_EXPLICITLY(");
        }

        return query;
    }

    /**
     * Internal wrapper class for the actual removal of the reservation.
     */
    private class InternalRemoveReservationCommand extends AbstractVisitorCommand {

        /**
         * Called for each version-control folder the command visits; permission is checked before
         * anything is sent to the server.
         */
        public void visitVersionControlFolder(VersionControlFolderNode node)
                throws CommandFailedException, OperationVetoException {

            if (!isRemoveReservationAllowed(node)) {
                // Once skip all has been chosen, every denied folder is skipped silently.
                if (skipAllSelected) {
                    //invisible abort without any user button
                    throw new SingleOperationVetoException();
                }
                // The labels and the message come from localization keys, and the message names
                // the folder by its display name.
                String cancel = InterplayLegacyLocalization.getInstance()
                        .getString("com.dratetro.workgroup.abplugins.options.Cancel");
                String skip = InterplayLegacyLocalization.getInstance()
                        .getString("com.dratetro.workgroup.abplugins.options.Skip");
                String skipAll = InterplayLegacyLocalization.getInstance()
                        .getString("com.dratetro.workgroup.abplugins.options.SkipAll");
                String msg = InterplayLegacyLocalization.getInstance().formatMessage(
                        "com.dratetro.workgroup.abplugins.commands.RemoveContainerReservationCommand.permissionMessage", new Object[]{DisplayNameAttribute.getInstance().get(node)});
                // The order of the options fixes the indices that are checked below: 0 is skip, 1
                // is skip all and 2 is cancel.
                String[] options = new String[]{skip, skipAll, cancel};
                int result = getHandler().fireUserEvent(node, msg, "RemoveReservation.PerssionMessage", options, 0);
                if (result == 0) {
                    //abort without exception to the user
                    throw new SingleOperationVetoException();
                } else if (result == 1) {
                    skipAllSelected = true;
                    //abort without exception to the user
                    throw new SingleOperationVetoException();
                }
                //abort with exception to the user
                throw new OperationVetoException();
            }

            ParamList inParams = new ParamList();
            // Without a reserver, no User parameter is sent and the command runs with an empty
            // parameter list.
            if (getReserver() != null) {
                inParams.set("User", getReserver().getHandle());
            }

            node.runCommand(getHandler(), "NxNServer_WgsRemoveContainerReservation", inParams);
        }
    }

    /**
     * Check if reservation removal is allowed
     */
    public boolean isRemoveReservationAllowed(Node node) throws CommandFailedException {
        Collection<Permission> permissions = EffectivePermissionsAttribute.getInstance().get(node);
        if (permissions.contains(Permission.OVERRIDE_RESERVATION)) {
            return true;
        }
        if (getReserver() != null) {
            ProjectNode project = JXDKUtilities.getProjectNode(node);
            // Compared by reference with ==, so a different object standing for the same user does
            // not match.
            if (project.getCurrentUser() == getReserver()) {
                return true;
            }
        }
        return false;
    }
}
