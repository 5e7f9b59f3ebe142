/*
 * Moves each link node from nodes() under targetFolder(), one server command per node. It reports
 * the MOB handles the server says it created and deleted. execute uses NxNServer_WgMoveEx2 when
 * the server lists MOVE_MOB_LINK_CAPABLE_V2, and NxNServer_WgMoveEx otherwise. Each reply's
 * CreatedMOB and DeletedMOB lists are merged through createCollection into one response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.requests.MoveMobLinksRequest;
import net.lorrerel.JXDK.connection.requests.MoveMobLinksResponse;
import net.lorrerel.common.Configuration;

/**
 * <p>
 * 标准的将Mob Links移动到目标文件夹的请求。
 * </p>
 */
public class AbMoveMobLinksRequest extends MoveMobLinksRequest {
    private final AbRequestFactory requests;

    public AbMoveMobLinksRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public MoveMobLinksResponse execute() throws CommandFailedException {
        // Hash sets keep each handle once, even when several moves report the same MOB.
        Collection<Handle> added = new HashSet<Handle>();
        Collection<Handle> removed = new HashSet<Handle>();

        for (LinkNode linkNode : nodes()) {
            ParamList inParams = new ParamList();
            inParams.set("NewParent", targetFolder().getHandle());
            inParams.set("ObjectHandle", linkNode.getHandle());
            // The reservation override flag is sent with every move, not just once per request.
            inParams.add("Override", reservationOverride());

            ParamList outParam;
            // The capability is checked again for each node; isCapable reads the connection's
            // server info on every call.
            if (isCapable(CapabilityType.MOVE_MOB_LINK_CAPABLE_V2)) {
                outParam = requests.connection().runCommand(requests.handle(), "NxNServer_WgMoveEx2", inParams);
            } else {
                outParam = requests.connection().runCommand(requests.handle(), "NxNServer_WgMoveEx", inParams);
            }

            added.addAll(createCollection(outParam, "CreatedMOB"));
            removed.addAll(createCollection(outParam, "DeletedMOB"));
        }

        // With an empty nodes() no command runs, and both sets are returned empty.
        return new AbMoveMobLinksResponse(added, removed);

    }

    private boolean isNewMoveCommandDisabled() {
        boolean disabled = Configuration.getInstance().getBoolean("AbMoveMobLinksRequest.isNewMoveCommandDisabled",
                false);

        if (disabled) {
            Logger.getAnonymousLogger().log(Level.WARNING, "New move command is disabled");
        }
        return disabled;
    }

    /**
     * True when the connection's server info lists cap among its capabilities.
     */
    private boolean isCapable(CapabilityType cap) throws CommandFailedException {
        return requests.connection().getServerInfo().getCapabilities().contains(cap);
    }

    /**
     * Collects the handle of each ParamObject in the list under key. A missing key yields an empty
     * list rather than null, so the addAll calls in execute need no check.
     */
    private Collection<Handle> createCollection(ParamList paramList, String key) {
        ParamObjectList list = (ParamObjectList) paramList.get(key);
        if (list != null) {
            Collection<Handle> result = new ArrayList<Handle>();
            Enumeration itr = list.elements();
            while (itr.hasMoreElements()) {
                ParamObject param = (ParamObject) itr.nextElement();
                result.add(param.getHandle());
            }
            return result;
        }
        return Collections.emptyList();
    }
}
