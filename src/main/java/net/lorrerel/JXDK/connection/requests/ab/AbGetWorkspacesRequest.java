/*
 * Lists workspaces through the cached project node. The request's server name, user name and
 * password are used when set; otherwise the server name is empty and the user name and password
 * come from the project node's authentication. These values go out under the GetWorkspaceInfo
 * opcode, and every returned block's rows are appended to one shared list. The response wraps an
 * unmodifiable view of that list. One specific server error code is logged and swallowed, so rows
 * from blocks handled before it are still returned.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.GetWorkspacesRequest;
import net.lorrerel.JXDK.connection.requests.GetWorkspacesResponse;
import net.lorrerel.JXDK.util.BlockHandler;
import net.lorrerel.JXDK.util.BlockIteratorUtilities;

public class AbGetWorkspacesRequest extends GetWorkspacesRequest {
    /**
     * The logger is registered under the base request class's name, so these messages appear under
     * that logger rather than this subclass's.
     */
    private static final Logger LOG = Logger.getLogger(GetWorkspacesRequest.class.getName());
    private static final String OPCODE = "GetWorkspaceInfo";

    private static final String SERVERNAME = "ServerName";
    private static final String USERNAME = "UserName";
    private static final String PASSWORD = "Password";
    private static final String ALLUSERS = "AllUsers";

    private static final String COUNT = "Count";

    private static final String SERVERTYPE = "ServerType";
    private static final String WORKSPACENAME = "WorkspaceName";
    private static final String PERMISSION = "Permission";
    private static final String WORKSPACELIST = "WorkspaceList";

    private final AbRequestFactory requests;

    public AbGetWorkspacesRequest(final AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public GetWorkspacesResponse execute() throws CommandFailedException {
        // The cached project node supplies both the fallback credentials and the node the command
        // runs on.
        net.lorrerel.JXDK.ProjectNode projectNode = requests.cached(net.lorrerel.JXDK.ProjectNode.class);
        try {
            return new AbGetWorkspacesResponse(getWorkspaces(projectNode));
        } catch (OperationVetoException e) {
            // A veto is not turned into a CommandFailedException here; it surfaces as an
            // AssertionError wrapping the veto.
            throw new AssertionError(e);
        }
    }

    private List<GetWorkspacesResponse.Result> getWorkspaces(final net.lorrerel.JXDK.ProjectNode node) throws CommandFailedException, OperationVetoException {
        final ParamList inParams = new ParamList();
        final UserAuthentification current = node.getAuthentification();
        String serverName = serverName(), userName = userName(), password = password();
        // Each request value is defaulted on its own, so a caller can set only the password and
        // still get the project's user name.
        if (serverName == null) {
            serverName = "";
        }
        if (userName == null) {
            userName = current.getUserName();
        }
        if (password == null) {
            // The password fallback is the project authentication's encrypted form, not the plain
            // value.
            password = current.getEncryptedPassword("nxncrypt");
        }
        inParams.add(SERVERNAME, serverName);
        inParams.add(USERNAME, userName);
        inParams.add(PASSWORD, password);
        inParams.add(ALLUSERS, 0);
        final ArrayList<GetWorkspacesResponse.Result> results = new ArrayList<>();
        try {
            // The handler runs once per returned block, and each block carries a Count plus a
            // WorkspaceList whose columns are read by row index.
            BlockIteratorUtilities.foreachIterationBlock(ResponseHandler.NULL_RESPONSE_HANDLER, node, OPCODE, inParams, new BlockHandler() {
                public void handleBlock(final ParamList outParams) throws CommandFailedException, OperationVetoException {
                    final int count = outParams.getInt(COUNT);
                    final ParamList wsListObjectList = (ParamList) outParams.get(WORKSPACELIST);
                    // Capacity grows by this block's count, so blocks of 3 and then 5 rows end
                    // with 8 entries and at most one grow per block.
                    results.ensureCapacity(results.size() + count);
                    for (int i = 0; i < count; i++) {
                        final String wsName = wsListObjectList.getString(WORKSPACENAME, i);
                        final int serverType = wsListObjectList.getInt(SERVERTYPE, i);
                        // This is the row's own server name, which can differ from the serverName
                        // value sent in the request.
                        final String servername = wsListObjectList.getString(SERVERNAME, i);
                        final int permission = wsListObjectList.getInt(PERMISSION, i);
                        final GetWorkspacesResponse.Result result = new GetWorkspacesResponse.Result(servername, serverType, wsName, permission);
                        LOG.finer(i + " = " + result);
                        results.add(result);
                    }
                }
            });
        } catch (ServerCommandFailedException scfe) {
            // Only this one error code is tolerated; any other server failure propagates to the
            // caller.
            if (scfe.getErrorCode() != -1986458768) {
                throw scfe;
            }
            LOG.warning("Ignoring " + scfe.getMessage() + " for Server " + serverName);
        }
        // Callers get a read-only view, so add or remove on it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(results);
    }
}
