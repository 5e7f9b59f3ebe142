/*
 * Lists container reservations for the cached node. It runs the server's reservation enumeration
 * through BlockIteratorUtilities, which calls the anonymous handler once per reply block. Each
 * block holds parallel container, user and expiration lists; the handler zips them into
 * ContainerReservation objects and appends them to a shared result list. The base request's
 * Inherited flag is passed to the server, and a veto during iteration is rethrown as
 * CommandFailedException.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.commands.ContainerReservation;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.TypeConverters;
import net.lorrerel.JXDK.connection.requests.GetReservationsRequest;
import net.lorrerel.JXDK.connection.requests.GetReservationsResponse;
import net.lorrerel.JXDK.util.BlockHandler;
import net.lorrerel.JXDK.util.BlockIteratorUtilities;
import net.lorrerel.common.Instant;

public class AbGetReservationsRequest extends GetReservationsRequest
{
    private AbRequestFactory requests;

    public AbGetReservationsRequest(final AbRequestFactory requests)
    {
        this.requests = requests;
    }

    public GetReservationsResponse execute() throws CommandFailedException
    {
        final ParamList inParams = new ParamList();
        // Tells the server whether reservations set on enclosing containers are listed too.
        inParams.set("Inherited", isInherited());

        // Shared by every block the handler receives; final so the anonymous handler can append to
        // it.
        final List<ContainerReservation> resultList = new ArrayList<ContainerReservation>();
        final DbNode node = AbRequestUtilities.getNodeFromNodeCache(requests);

        try
        {
            BlockIteratorUtilities.foreachIterationBlock(getHandler(),
                    node, "NxNServer_WgsEnumContainerReservations", inParams, new BlockHandler()
                    {
                        public void handleBlock(final ParamList outParams) throws CommandFailedException, OperationVetoException
                        {
                            // Count gives the number of reservations in this block. Each of the
                            // three lists must have exactly that length, which keeps the index
                            // access in the loop below in range.
                            final int count = outParams.getInt("Count");
                            final List<ContainerReservation> reservationList = new ArrayList<ContainerReservation>(count);

                            final ParamList reservations = (ParamList) outParams.getRequired("Reservations");

                            // Container entries are resolved to nodes through the cached node's
                            // connection.
                            final List containers = reservations.getAllNodes(AbRequestUtilities.getNodeFromNodeCache(requests).getConnection(), "Container");
                            final List users = reservations.getAll("User");
                            final List expirations = reservations.getAll("Expiration");

                            if (containers.size() != count) throw new MalformedDataException("Invalid number of containers");
                            if (users.size() != count) throw new MalformedDataException("Invalid number of users");
                            if (expirations.size() != count) throw new MalformedDataException("Invalid number of expirations");

                            for (int i = 0; i < count; i++)
                            {
                                final Handle userHandle = TypeConverters.abConverter().parseHandle(users.get(i));
                                final UserNode userNode = resolveUser(AbRequestUtilities.getNodeFromNodeCache(requests), userHandle);
                                // The expiration arrives as a numeric string; -1 means no expiry
                                // and gives a null instant, so "-1" becomes null while any other
                                // value is parsed by the converter.
                                long expiration = Long.valueOf((String) expirations.get(i));
                                final Instant expirationTime = (expiration != -1) ? TypeConverters.abConverter().parseInstant(expiration) : null;
                                // The cast assumes each container entry resolves to a version
                                // control folder; any other node type throws ClassCastException.
                                final VersionControlFolderNode container = (VersionControlFolderNode) containers.get(i);
                                // Identity comparison: a reservation whose container is not the
                                // queried node itself, such as one on a parent folder, is marked
                                // inherited.
                                final boolean inherited = container != AbRequestUtilities.getNodeFromNodeCache(requests);
                                reservationList.add(new ContainerReservation(container, userNode, expirationTime, inherited));
                            }
                            // Entries are gathered per block first, so a block that fails midway
                            // adds none of its reservations to the result.
                            resultList.addAll(reservationList);
                        }
                    });
        }
        catch (OperationVetoException e)
        {
            throw new CommandFailedException(e);
        }
        return new AbGetReservationsResponse(resultList);
    }

    /**
     * Builds a node for the handle relative to the given node. A handle that does not resolve to a
     * user raises AssertionError, an unchecked error that escapes the CommandFailedException path.
     */
    private UserNode resolveUser(final DbNode node, final Handle handle) throws CommandFailedException
    {
        final DbNode userNode = DbNode.createFromHandle(node, handle);
        if (!(userNode instanceof UserNode))
        {
            throw new AssertionError(handle + " is not a user node handle");
        }
        else
        {
            return (UserNode) userNode;
        }
    }
}
