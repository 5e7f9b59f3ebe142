/*
 * Server-level connection that logs in to a server over the preferred protocol and then runs named
 * commands against it, such as property reads and writes. When a connection state is needed,
 * createServerConnectionState picks a protocol from the factory, wraps it in a
 * ProtocolConnectionState and passes it to loginServer. loginServer sends a single Logon command
 * and turns the returned client handle into a ServerConnectionState. Login failures with two
 * recognised server error codes are rethrown as lock or exclusive-access exceptions carrying
 * parsed details. Credentials, server name, address and optional lock token are fixed at
 * construction and reused for every login.
 */
package net.lorrerel.JXDK.connection;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.ServerInExclusiveAccessModeException;
import net.lorrerel.JXDK.ServerLockedException;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.commands.ExclusiveAccessInfo;
import net.lorrerel.JXDK.commands.LockState;
import net.lorrerel.JXDK.protocols.Protocol;
import net.lorrerel.JXDK.protocols.ServerCommunicationProtocol;
import net.lorrerel.common.Pair;
import net.lorrerel.common.ToStringHelper;

/**
 * Server connection object used for the ServerConnection class.
 * @see ServerConnection
 */
class AbServerConnection extends AbstractAbConnection implements ServerConnection {

    private static final Logger LOG = Logger.getLogger(AbServerConnection.class.getName());

    private final UserAuthentification auth;
    private final String lockToken;
    private final String serverName;
    private final InetAddress serverAddr;

    /**
     * Server address, name and authentication are required and rejected with NullPointerException
     * when null; the lock token is optional, and a null token leaves it out of the Logon request.
     */
    public AbServerConnection(InetAddress serverAddr, String serverName, UserAuthentification auth,
                              String lockToken) {
        super();
        if (auth == null || serverName == null || serverAddr == null) {
            throw new NullPointerException();
        }

        this.auth = auth;
        this.lockToken = lockToken;
        this.serverName = serverName;
        this.serverAddr = serverAddr;
    }

    /**
     * Takes the connection lock before reading the connection state and releases it in finally, so
     * the lock is freed even when the lookup throws.
     */
    public boolean isRegisteredFileTransferPath(String path) throws CommandFailedException {
        acquireLock();
        try {
            return getConnectionState().isRegisteredFileTransferPath(path);
        } finally {
            releaseLock();
        }
    }

    public UserAuthentification getAuthentication() {
        return auth;
    }

    public String getLockToken() {
        return lockToken;
    }

    @Override
    protected AbConnectionState createConnectionState() throws CommandFailedException {
        return createServerConnectionState(auth, serverName, serverAddr, lockToken);
    }

    public ParamList runCommand(String opCode, ParamList inParams) throws CommandFailedException {
        CommandInfo commandInfo = runServerCommand(opCode, inParams);
        return commandInfo.getParams();
    }

    /**
     * Builds a property list sized to the requested keys and delegates to the private overload,
     * which sends one GetProp command.
     */
    public PropertyMap getProperties(Collection<PropertyKey> keys) throws CommandFailedException {
        PropertyList list = new PropertyList(keys.size());
        list.putAllKeys(keys);
        return getProperties(list);
    }

    private PropertyList getProperties(PropertyList propList)
        throws CommandFailedException {
        ParamList params = new ParamList();
        params.set("PropertyList", propList);
        CommandInfo commandInfo = runServerCommand("GetProp", params);
        ParamList result = commandInfo.getParams();
        // The reply is read under the same PropertyList parameter name that was sent, through
        // getRequired, and cast back to PropertyList.
        return (PropertyList) result.getRequired("PropertyList");
    }

    public void setProperties(Map<PropertyKey, ?> valueList) throws CommandFailedException {
        ParamList params = new ParamList();
        // The caller's map is wrapped in an unmodifiable view before being handed to PropertyList,
        // so building the request cannot change the map through that view.
        params.set("PropertyList", PropertyList.wrap(Collections.unmodifiableMap(valueList)));
        runServerCommand("SetProp", params);
    }

    @Override
    public String toString() {
        ToStringHelper helper = new ToStringHelper(this);
        helper.appendSuper(super.toString());
        helper.append("auth", auth);
        // The lock token itself is never printed; a set token shows as a mask and an absent one as
        // null.
        helper.append("lockToken", lockToken == null ? null : "***");
        helper.append("serverName", serverName);
        helper.append("serverAddr", serverAddr);
        return helper.toString();
    }

    static AbConnectionState loginServer(ProtocolConnectionState protocolState,
                                                 UserAuthentification auth, String lockToken)
        throws CommandFailedException {

        // The first element of the pair is sent as the password and the second as the encryption
        // method name.
        Pair<String, String> encryptionInfo = AbConnectionFactory.getEncryptionInformation(protocolState, auth);

        ParamList params = new ParamList();
        params.set("Username", auth.getUserName());
        params.set("Password", encryptionInfo.getFirst());
        params.set("EncryptionMethod", encryptionInfo.getSecond());
        params.set("ClientHostname", AbConnectionFactory.getLocalHost());
        params.set("ClientVersion", JXDKUtilities.getProductVersion().toString());

        if (lockToken != null) {
            params.set("LockToken", lockToken);
        }

        int clientHandle;
        try {
            CommandList cmds = new CommandList(1);
            cmds.add(new CommandInfo("Logon", params));
            // Logon is sent as a one-element command list, so the reply of interest is entry 0;
            // its integer ClientHandle identifies this login in the resulting state.
            @SuppressWarnings( {"ConstantConditions"})
            CommandInfo commandInfo = protocolState.runCommand(cmds).get(0);
            clientHandle = commandInfo.getParams().getInt("ClientHandle");
        } catch (ServerCommandFailedException e) {
            // Only two server error codes are translated, and the first also needs lock state
            // information in the reply; any other failure is rethrown unchanged. Each translated
            // exception keeps the server message, code and parameters and records the original
            // exception as its cause.
            ParamList exceptionOutput = e.getParamList();
            // server is locked
            if (e.getErrorCode() == -1986461338 &&
                LockState.containsServerLockState(exceptionOutput)) {

                ServerLockedException sle = new ServerLockedException(e.getServerErrorMessage(), e.getErrorCode(),
                                                                      exceptionOutput, LockState.parseServerState(exceptionOutput));
                sle.initCause(e);
                throw sle;
            } else if (e.getErrorCode() == -1986461311) {
                // server is in exclusive access mode
                ExclusiveAccessInfo exclusiveAccessInfo = parseExclusiveAccessInfoFromServerError(exceptionOutput);
                // The parsed info is null when the reply lacks User or Timeout, and the exception
                // is then built with null info.
                ServerInExclusiveAccessModeException sieame = new ServerInExclusiveAccessModeException(
                    e.getServerErrorMessage(), e.getErrorCode(), exceptionOutput, exclusiveAccessInfo);
                sieame.initCause(e);
                throw sieame;
            } else {
                throw e;
            }
        }
        LOG.log(Level.FINE, "Login to server succeeded. ClientHandle: " + clientHandle);
        // On success the new state is bound to the same protocol state that carried the Logon and
        // to the handle read from its reply.
        return new ServerConnectionState(protocolState, clientHandle);
    }


    /**
     * Returns details only when both User and Timeout are present; Host and Comment are read in
     * that case too, and the exclusive flag is passed as false.
     */
    private static ExclusiveAccessInfo parseExclusiveAccessInfoFromServerError(ParamList outParams) throws CommandFailedException {
        if (outParams.containsKey("User") && outParams.containsKey("Timeout")) {
            String hosts = outParams.getString("Host");
            String userName = outParams.getString("User");
            int timeout = outParams.getInt("Timeout");
            String comment = outParams.getString("Comment");

            return new ExclusiveAccessInfo(hosts, timeout, false, userName, comment);
        } else {
            return null;
        }
    }

    private static AbConnectionState createServerConnectionState(UserAuthentification auth, String serverName,
                                                                         InetAddress serverAddress, String lockToken)
        throws CommandFailedException {
        List<Protocol> protocols = AbConnectionFactory.getProtocols(serverName, serverAddress);
        ServerCommunicationProtocol protocol = AbConnectionFactory.createPreferredProtocol(protocols, serverName,
                                                                                           serverAddress);

        ProtocolConnectionState protocolState = new ProtocolConnectionState(protocol);

        try {
            return loginServer(protocolState, auth, lockToken);
        } catch (CommandFailedException ex) {
            // The caller never receives protocolState when login fails, so it is closed here
            // before the same exception is rethrown.
            protocolState.close();
            throw ex;
        }
    }

    /**
     * Every server connection shares the single AbTypeConverter instance.
     */
    public TypeConverter getTypeConverter() {
        return AbTypeConverter.getInstance();
    }

}
