/*
 * Reads a lock state through the server node. With no cached project node it asks for the
 * server-wide admin lock. Otherwise it asks for the cached project's lock by name. Each reply is
 * parsed with the LockState parser matching the kind of query.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.commands.LockState;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.LockStateRequest;
import net.lorrerel.JXDK.connection.requests.LockStateResponse;

public class AbLockStateRequest extends LockStateRequest {

    private final AbRequestFactory requests;

    public AbLockStateRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public LockStateResponse execute() throws CommandFailedException {
        net.lorrerel.JXDK.ProjectNode projectNode = requests.cached(net.lorrerel.JXDK.ProjectNode.class);

        LockState lock;
        // The absence of a cached project node is what selects the server lock, and both branches
        // run their command on getServerNode(), not on the project node.
        if (projectNode == null) {
            // serverlock
            net.lorrerel.JXDK.connection.ParamList outParams = RequestNodeAccessor.instance.runCommand(getServerNode(), "_AdminLockInfo", new ParamList());
            lock = LockState.parseServerState(outParams);
        } else {
            final net.lorrerel.JXDK.connection.ParamList inParams = new ParamList();
            // The project is identified to the server only by its name.
            inParams.add("Name", projectNode.getName());
            net.lorrerel.JXDK.connection.ParamList outParams = RequestNodeAccessor.instance.runCommand(getServerNode(), "NxNServer_GetProjectLockInfo", inParams);
            lock = LockState.parseProjectState(outParams);
        }
        return new LockStateResponse(lock);
    }
}
