/*
 * Runs commands for one project on a server and tags each command with the transaction it belongs
 * to. A static table sorts opcodes into read, iterator-read and transaction-control commands.
 * getTransaction combines that class with the transaction manager's record of which transaction
 * modified a handle. From these it picks a TransactionID or a CommitTransaction flag, or raises a
 * conflict. Connecting happens in createConnectionState: a protocol is chosen, the user logs on,
 * and one batch negotiates capabilities and reads the server version and user handle. After a
 * reconnect, retryCommandAfterReconnect decides which tagged commands may be resent.
 */
package net.lorrerel.JXDK.connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.ObjectNotFoundException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.cache.DefaultNodeCache;
import net.lorrerel.JXDK.cache.NodeCache;
import net.lorrerel.JXDK.cache.NodeFactory;
import net.lorrerel.JXDK.exception.NonAtomarCommandException;
import net.lorrerel.JXDK.protocols.Protocol;
import net.lorrerel.JXDK.protocols.ServerCommunicationProtocol;
import net.lorrerel.JXDK.services.FileTransferService;
import net.lorrerel.JXDK.services.ab.FileTransferServiceFactory;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Pair;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.common.Version;

import org.jetbrains.annotations.NonNls;

/**
 * Owns the node cache, node factory and transaction manager for its project, all created in the
 * constructor and bound to this instance. Command methods set the transaction parameters first and
 * then pass the commands to runServerCommand.
 */
public class AbProjectConnection extends AbstractAbConnection implements ProjectConnection {

    private static final Logger LOG = Logger.getLogger(AbProjectConnection.class.getName());


    /**
     * Opcodes treated as reads: getTransaction lets them run outside a transaction, or inside the
     * transaction that modified the handle. Filled once in the static initializer.
     */
    @NonNls
    private static final Set<String> readCommands = new HashSet<String>();
    /**
     * Read opcodes that may run with no transaction even when their handle was modified in a
     * pending one; isReadCommand also counts these as reads.
     */
    @NonNls
    private static final Set<String> iteratorReadCommands = new HashSet<String>();
    /**
     * Commit and rollback opcodes; runCommandInternal tags them with the current transaction and
     * skips the per-handle conflict check.
     */
    @NonNls
    private static final Set<String> transactionCommands = new HashSet<String>();

    /**
     * Read from the root handle during logon to get the server version string that
     * createServerInfo parses.
     */
    private static final PropertyKey VERSION_DIRECT = PropertyKey.get("_Version", 0);
    /**
     * Read from the root handle during logon to get the handle of the logged-in user.
     */
    private static final PropertyKey USER_HANDLE = PropertyKey.get("UserHandle", 0);

    /**
     * Capabilities this client offers in NegotiateCapabilities, each sent as a parameter named
     * after the capability with the value true.
     */
    private static final List<CapabilityType> CLIENT_CAPABILITIES;
    /**
     * Capabilities added to the server's set in createServerInfo whatever negotiation returned.
     */
    private static final List<CapabilityType> UNDEFINED_CAPABILITIES;


    private final Project project;
    private final UserAuthentification auth;
    private final String licenseClass;


    private final NodeCache nodeCache;
    private final NodeFactory nodeFactory;
    private final AbTransactionManager transactionManager;
    /**
     * Fair read-write lock handed out through getTransactionLock; no method in this class acquires
     * it.
     */
    private final ReadWriteLock transactionLock;

    static {

        // all commands in here will be treated as read commands
        readCommands.add("AuthActionQuery");
        readCommands.add("CheckInPrepare");
        readCommands.add("CheckOutPrepare");
        readCommands.add("CMS_UserManagement_GetExternalGroups");
        readCommands.add("CMS_UserManagement_GetUAPInfo");
        readCommands.add("CMS_UserManagement_GetUAPs");
        readCommands.add("EnumDependencies");
        readCommands.add("EnumLabels");
        readCommands.add("EnumMessages");
        readCommands.add("EnumPinnedObjects");
        readCommands.add("EnumPins");
        readCommands.add("EnumProperties");
        readCommands.add("EnumVersions");
        readCommands.add("EnumWorkingPaths");
        readCommands.add("FindObjectsByNames");
        readCommands.add("GetConflictReport");
        readCommands.add("GetDependencyProperties");
        readCommands.add("GetHandles");
        readCommands.add("GetLatest");
        readCommands.add("GetMasterMOBUsage");
        readCommands.add("GetObjectsByPath");
        readCommands.add("GetProperty");
        readCommands.add("GetPropertyStream");
        readCommands.add("GetVersionByTime");
        readCommands.add("GetWorkingPath");
        readCommands.add("ImportPrepare");
        readCommands.add("NegotiateCapabilities");
        readCommands.add("NxNServer_AuthGetAssignments");
        readCommands.add("NxNServer_AuthGetBaseObjects");
        readCommands.add("NxNServer_CheckForUnviewedMessages");
        readCommands.add("NxNServer_IsObjectBrowseable");
        readCommands.add("NxNServer_GetAnonymousProperties");
        readCommands.add("NxNServer_GetMessageAttachments");
        readCommands.add("NxNServer_ListAnonymousProperties");
        readCommands.add("NxNServer_ValidateProject");
        readCommands.add("NxNServer_WgGetRegisteredStreamingServers");
        readCommands.add("NxNServer_WgGetServersSharesAndPathsForRefMovies");
        readCommands.add("NxNServer_WgGetSharesForNewRefMovies");
        readCommands.add("NxNServer_WgsGetFileMobInfoBulk");
        readCommands.add("NxNServer_WgsGetMasterMobInfoBulk");
        readCommands.add("PollMessage");
        readCommands.add("RollbackPrepare");
        readCommands.add("SetPropertyStream");
        readCommands.add("SetPropertyStreamPrepare");
        readCommands.add("SQLExecuteSearch");
        readCommands.add("UndoCheckOutPrepare");

        // Iterator commands go in a separate set. NxNServer_ValidateProject is in both sets, which
        // changes nothing because isReadCommand checks both.
        addIteratorReadCommand("AuthGetAssignments");
        addIteratorReadCommand("AuthGetAssignmentsInherited");
        addIteratorReadCommand("AuthRoleGetActions");
        addIteratorReadCommand("EnumObjects");
        addIteratorReadCommand("Find");
        addIteratorReadCommand("GetWorkspaceInfo");
        addIteratorReadCommand("NxNServer_EnumSpecialVisibility");
        addIteratorReadCommand("NxNServer_FindMessages");
        addIteratorReadCommand("NxNServer_GetAllUniquePropertyValues");
        addIteratorReadCommand("NxNServer_GetReceivedMessages");
        addIteratorReadCommand("NxNServer_GetSentMessages");
        addIteratorReadCommand("NxNServer_WgsEnumContainerReservations");
        addIteratorReadCommand("NxNServer_WgsGetMasterMobUsage");
        addIteratorReadCommand("NxNServer_ValidateProject");
        addIteratorReadCommand("NxNServer_GetBulkPropertiesRecursively");
        addIteratorReadCommand("NxNServer_WgGetAssociations");
        addIteratorReadCommand("NxNServer_WgGetReferencedAssets");

        // now all unmarked commands will be treated as write commands

        addWriteCommand("AuthChangeOwner");
        addWriteCommand("AuthRoleDeny");
        addWriteCommand("AuthRoleGrant");
        addWriteCommand("AuthRoleRemove");
        addWriteCommand("ChangePassword");
        addWriteCommand("CheckIn");
        addWriteCommand("CheckOut");
        addWriteCommand("CloakObjects");
        addWriteCommand("CMS_UserManagement_AddGroup");
        addWriteCommand("CMS_UserManagement_AddUser");
        addWriteCommand("CMS_UserManagement_ImportUsers");
        addWriteCommand("CMS_UserManagement_InitializeLDAP");
        addWriteCommand("CMS_UserManagement_SetUAPs");
        addWriteCommand("CMS_UserManagement_SetUAPState");
        addWriteCommand("Copy");
        addWriteCommand("Delete");
        addWriteCommand("DeleteBulkDependencies");
        addWriteCommand("DeletePropertyStream");
        addWriteCommand("Destroy");
        addWriteCommand("MakeObjectVisibleToBranch");
        addWriteCommand("Move");
        addWriteCommand("NewItem");
        addWriteCommand("NxNServer_AssignSpecialVisibility");
        addWriteCommand("NxNServer_CondSetProperties");
        addWriteCommand("NxNServer_CreateAnonymousProperty");
        addWriteCommand("NxNServer_CreateFileMob");
        addWriteCommand("NxNServer_CreateMasterMob");
        addWriteCommand("NxNServer_ProjectMigrateNomerge");
        addWriteCommand("NxNServer_RemoveAnonymousProperty");
        addWriteCommand("NxNServer_RemoveSpecialVisibility");
        addWriteCommand("NxNServer_SendMessage");
        addWriteCommand("NxNServer_SetAnonymousProperty");
        addWriteCommand("NxNServer_SetConditionalAnonymousProperty");
        addWriteCommand("NxNServer_UmSyncToCcs");
        addWriteCommand("NxNServer_WGCreateLinks");
        addWriteCommand("NxNServer_WgMove");
        addWriteCommand("NxNServer_WgRegisterStreamingServer");
        addWriteCommand("NxNServer_WgSetPathsForNewRefMovies");
        addWriteCommand("NxNServer_WgUnRegisterStreamingServer");
        addWriteCommand("NxNServer_WgsCreateContainerReservation");
        addWriteCommand("NxNServer_WgsDeleteUnprotectedEssence");
        addWriteCommand("NxNServer_WgsPurgeMasterMob");
        addWriteCommand("NxNServer_WgsRemoveContainerReservation");
        addWriteCommand("NxNServer_WgsSetFileMobInfoBulk");
        addWriteCommand("NxNServer_WgsSetMasterMobInfoBulk");
        addWriteCommand("PinAdd");
        addWriteCommand("PinRemove");
        addWriteCommand("Rename");
        addWriteCommand("Rollback");
        addWriteCommand("SetCMSEnabled");
        addWriteCommand("SetDependencyProperties");
        addWriteCommand("SetProperties");
        addWriteCommand("SetWorkingPath");
        addWriteCommand("SQLSetConnectionInfo");
        addWriteCommand("StoreBulkDependencies");
        addWriteCommand("TouchObjectsDuringMerge");
        addWriteCommand("UndoCheckOut");
        addWriteCommand("UncloakObjects");
        addWriteCommand("UndoDelete");

        addWriteCommand("UmAddMember");
        addWriteCommand("UmCreateUser");
        addWriteCommand("UmCreateUsergroup");
        addWriteCommand("UmDestroyUser");
        addWriteCommand("UmDestroyUsergroup");
        addWriteCommand("UmMoveMember");
        addWriteCommand("UmRemoveMember");

        // Only these two opcodes bypass the per-handle transaction check in runCommandInternal.
        transactionCommands.add("TransactionCommit");
        transactionCommands.add("TransactionRollback");

        // Built as a list so the NegotiateCapabilities parameters come out in a fixed order.
        List<CapabilityType> caps = new ArrayList<CapabilityType>();
        caps.add(CapabilityType.CHANGESET_CAPABLE);
        caps.add(CapabilityType.DISKAAFOLDER_CAPABLE);
        caps.add(CapabilityType.AA_STREAMED_PROPERTY_PREVIEW_ONLY_CAPABLE);
        caps.add(CapabilityType.LINK_REDIRECTION_CAPABLE);
        caps.add(CapabilityType.COPYONROLLBACK_CAPABLE);
        caps.add(CapabilityType.BULK_DEPENDENCY_CAPABLE);
        caps.add(CapabilityType.PER_OBJECT_AUTHORIZATION_CAPABLE);
        caps.add(CapabilityType.USERS_IN_MULTIPLE_GROUPS_CAPABLE);
        caps.add(CapabilityType.SEARCH_EXTENDIONS_FOR_RESTRICTIONS_CAPABLE);
        caps.add(CapabilityType.ADD_REFERENCED_MOBS_COMMAND);
        caps.add(CapabilityType.IN_USE_FLAG_UPDATES);
        caps.add(CapabilityType.CANCEL_ITERATOR_CAPABLE);
        caps.add(CapabilityType.PURGE_MMOB_RETURNS_PARENTS_CAPABLE);
        caps.add(CapabilityType.GET_DBOBJECT_STATS_COMMAND_CAPABLE);
        caps.add(CapabilityType.DELETE_UPDATES_RECURSIVELY);
        caps.add(CapabilityType.SET_FILE_MOB_INFO_WITH_DEPENDENCY_CAPABLE);
        caps.add(CapabilityType.EMULATE_REFERENCED_ASSETS_CAPABLE);

        final String disableKey = "net.lorrerel.JXDK.connection.TransactionManager.disableTransactions";

        // The value defaults to false, so TRANSACTION_CAPABLE is offered unless the configuration
        // sets the key to true.
        boolean disableTransactions =
            Configuration.getInstance().getBoolean(disableKey, false);

        if (!disableTransactions) { // transactions can be switched off by configuration
            caps.add(CapabilityType.TRANSACTION_CAPABLE);
        }

        // Wrapped unmodifiable because the static list is shared by every connection.
        CLIENT_CAPABILITIES = Collections.unmodifiableList(caps);

        // for those capabilities the client will assume a server value

        List<CapabilityType> undefinedCaps = new ArrayList<CapabilityType>();
        // Every ServerInfo built by createServerInfo reports these four, whether or not the server
        // returned them.
        undefinedCaps.add(CapabilityType.MULTIPLE_CHECKOUT_CAPABLE);
        undefinedCaps.add(CapabilityType.FOLDER_VERSIONING_CAPABLE);
        undefinedCaps.add(CapabilityType.STRUCTURE_VERSIONING_CAPABLE);
        undefinedCaps.add(CapabilityType.LABEL_MANAGEMENT_CAPABLE);
        UNDEFINED_CAPABILITIES = Collections.unmodifiableList(undefinedCaps);
    }

    /**
     * Stores the opcode only in the iterator set, yet isReadCommand still counts it as a read.
     */
    private static void addIteratorReadCommand(@NonNls String opCode) {
        iteratorReadCommands.add(opCode);
    }

    /**
     * Stores nothing, because any opcode found in neither read set is already a write. Each call
     * only asserts that the name was not also listed as a read; a clash throws AssertionError
     * while the class initializes.
     */
    private static void addWriteCommand(@NonNls String opCode) {
        if (isReadCommand(opCode)) {
            throw new AssertionError("The opCode '" + opCode + "' is marked as both a read and a write command!");
        }
    }

    /**
     * Throws NullPointerException for a null project or authentification. A null licenseClass is
     * allowed and stands for the platform default, as getLicenseClass and logonProject show. The
     * constructor does not contact the server.
     */
    public AbProjectConnection(Project project, UserAuthentification auth, String licenseClass) {
        if (project == null || auth == null) {
            throw new NullPointerException();
        }
        this.project = project;
        this.auth = auth;
        this.licenseClass = licenseClass;

        nodeCache = new DefaultNodeCache();
        // The factory and the transaction manager receive this instance before the constructor has
        // finished.
        nodeFactory = new AbNodeFactory(this);

        transactionManager = new AbTransactionManager(this);
        // Fairness makes waiting threads get the lock roughly in arrival order, so a writer is not
        // starved by a stream of readers.
        transactionLock = new ReentrantReadWriteLock(true /*fair*/);
    }

    /**
     * A null licenseClass falls back to the platform license class, the same value logonProject
     * sends.
     */
    public String getLicenseClass() {
        return licenseClass == null ? ConnectionManager.getPlatformLicenseClass() : licenseClass;
    }

    /**
     * Reads the connection state while holding the base class lock; the finally block releases the
     * lock even when the state throws.
     */
    public URL getPreviewServiceURL() throws CommandFailedException {
        acquireLock();
        try {
            return getConnectionState().getPreviewServiceURL();
        } finally {
            releaseLock();
        }
    }

    /**
     * Same locking pattern as getPreviewServiceURL; the path is converted by the current
     * connection state.
     */
    public URL convertToURL(String path) throws CommandFailedException {
        acquireLock();
        try {
            return getConnectionState().convertToURL(path);
        } finally {
            releaseLock();
        }
    }

    /**
     * Called by the base class to connect: passes this connection's credentials, project and
     * license class to the static logon sequence.
     */
    @Override
    protected AbConnectionState createConnectionState() throws CommandFailedException {
        return createProjectConnectionState(auth, project, licenseClass);
    }

    /**
     * Stores the handle into the caller's inParams as ObjectHandle, so the passed list is changed.
     * A null handle leaves any existing ObjectHandle untouched. The command is wrapped in a
     * one-element list, and the parameters of the single result are returned.
     */
    public ParamList runCommand(Handle handle, @NonNls String opCode, ParamList inParams) throws CommandFailedException {
        if (handle != null) {
            inParams.set("ObjectHandle", handle);
        }
        CommandList commandList = new CommandList(1);
        commandList.add(new CommandInfo(opCode, inParams));
        CommandList outCommandList = runCommand(commandList);
        return outCommandList.get(0).getParams();
    }

    /**
     * Throws TransactionAbortedException before anything is tagged or sent when the current
     * transaction has been aborted.
     */
    public CommandList runCommand(CommandList commandList) throws CommandFailedException {
        checkTransaction();
        return runCommandInternal(commandList);
    }

    private CommandList runCommandInternal(CommandList commandList) throws CommandFailedException {

        AbTransaction currentTransaction = transactionManager.getTransaction(false);

        // assign transaction ids
        if (transactionManager.getSupportsTransactions()) {

            // Each command is tagged on its own, so one list can mix commands committed alone with
            // commands inside a transaction.
            Enumeration<CommandInfo> e = commandList.elements();

            while (e.hasMoreElements()) {

                CommandInfo commandInfo = e.nextElement();
                ParamList inParams = commandInfo.getParams();
                Handle handle = inParams.getHandle("ObjectHandle");
                String opCode = commandInfo.getOpCode();
                AbTransaction readTransaction;
                // Commit and rollback use the current transaction as it stands; when there is
                // none, they fall through to CommitTransaction.
                if (!isTransactionCommand(opCode)) {
                    readTransaction = getTransaction(currentTransaction, handle, opCode);
                } else {
                    readTransaction = currentTransaction;
                }
                // Example: with no current transaction, a GetProperty on a handle modified in
                // pending transaction 7 gets TransactionID 7, and that transaction's action count
                // rises. A GetProperty on an unmodified handle gets CommitTransaction true.
                if (readTransaction != null) {
                    readTransaction.incrementActionCount();
                    // send transaction id
                    inParams.set("TransactionID", readTransaction.getID());
                } else {
                    // commit
                    inParams.set("CommitTransaction", true);
                }
            }
        }
        // When the server does not support transactions, the commands are sent with neither
        // parameter added.
        return runServerCommand(commandList);
    }

    @Override
    protected CommandList retryCommandAfterReconnect(CommandList inCommandList) throws CommandFailedException {
        /* A command that was committed on its own may always be retried. Any other command is only
        * retried if it is the only command in the list and its transaction exists, holds exactly one
        * action and has not modified anything; otherwise the transaction is treated as aborted. */

        for (int i = 0; i < inCommandList.length(); i++) {
            CommandInfo commandInfo = inCommandList.get(i);

            ParamList inParams = commandInfo.getParams();

            // A missing CommitTransaction counts as false, so untagged commands go on to the
            // transaction check.
            boolean commitTransaction = false;
            try {
                commitTransaction = inParams.getBoolean("CommitTransaction");
            } catch (RequiredParameterMissingException ignored) {
            }
            if (commitTransaction) {
                continue;
            }
            // A missing TransactionID leaves -1, which is then looked up in the transaction
            // manager like any other ID.
            int transactionID = -1;
            try {
                transactionID = inParams.getInt("TransactionID");
            } catch (RequiredParameterMissingException ignored) {
            }
            AbTransaction transaction = transactionManager.getTransaction(transactionID);
            // Example: a two-command list, a transaction already holding two actions, or one that
            // has set properties each cause TransactionAbortedException instead of a resend.
            if ((transaction == null || transaction.getActionCount() != 1) || transaction.isModified() || inCommandList.length() != 1) {
                throw new TransactionAbortedException();
            }
            // Clears the aborted state and the action count of the single transaction before the
            // base class resends the command.
            transaction.setAborted(false);
            transaction.resetActionCount();
        }
        return super.retryCommandAfterReconnect(inCommandList);
    }

    /**
     * Delegates to AbMapper; no server call and no transaction check.
     */
    public Collection<PropertyKey> getRelatedPropertyKeys(Collection<PropertyKey> keys) {
        return AbMapper.getRelatedPropertyKeys(keys);
    }

    /**
     * Checks for an aborted transaction once, before the recursive internal method, which itself
     * never repeats the check.
     */
    public List<PropertyMap> getProperties(List<? extends Handle> handles, Collection<PropertyKey> propList)
        throws CommandFailedException {
        checkTransaction();
        return getPropertiesInternal(handles, propList);
    }

    /**
     * Sends a single GetProperty for all handles when they share one transaction, or splits the
     * work into one request per handle when they do not. Results come back in the same order as
     * the handles.
     */
    private List<PropertyMap> getPropertiesInternal(final List<? extends Handle> handles, final Collection<PropertyKey> keys)
        throws CommandFailedException {

        // An empty input returns an empty immutable list with no server call; this also makes
        // handles.get(0) below safe.
        if (handles.isEmpty()) {
            return Collections.emptyList();
        }

        ParamList params = new ParamList();
        ParamObjectList paramObjLst = new ParamObjectList();
        for (Handle handle : handles) {
            // A referenced asset is queried through its target handle. The target's properties are
            // narrowed afterwards using the cached ReferencedAssetNode.
            if (handle.getType() == Handle.Type.REFASSET) {
                paramObjLst.add(new ParamObject(((ReferencedAssetHandle) handle).getTargetHandle()));
            } else {
                paramObjLst.add(new ParamObject(handle));
            }
        }

        if (transactionManager.getSupportsTransactions()) {
            AbTransaction currentTransaction = transactionManager.getTransaction(false);

            // check if all handles are in the same Transaction

            boolean differentTransactions = false;
            // getTransaction may throw ConcurrentTransactionException here when a handle belongs
            // to a transaction other than the current one.
            AbTransaction firstReadTransaction = getTransaction(currentTransaction,
                handles.get(0), "GetProperty");
            Iterator<? extends Handle> handleIterator = handles.iterator();
            // Iterates from the first handle again and stops at the first handle whose transaction
            // differs from the first one's.
            while (handleIterator.hasNext()
                && !differentTransactions) {
                Transaction readTransaction = getTransaction(currentTransaction,
                    handleIterator.next(), "GetProperty");
                if (firstReadTransaction != readTransaction) {
                    differentTransactions = true;
                }
            }
            // Example: three handles with no current transaction, where only the second was
            // modified in transaction 7. The second resolves to 7 and the others to null, so three
            // GetProperty calls go out: one with TransactionID 7 and two with CommitTransaction.
            if (differentTransactions) {
                // query each handle separately
                List<PropertyMap> results = new ArrayList<PropertyMap>(handles.size());

                for (int index = 0; index < handles.size(); index++) {
                    // Each one-element sublist resolves to a single transaction, so the recursion
                    // goes only one level deep.
                    results.add(getPropertiesInternal(handles.subList(index, index + 1), keys).get(0));
                }

                return results;
            } else {
                if (firstReadTransaction != null) {
                    params.set("TransactionID", firstReadTransaction.getID());
                } else {
                    params.set("CommitTransaction", true);
                }
            }
        }

        PropertyList propertyList = new PropertyList();

        // Keys are converted to their server form, and the reply is mapped back to the caller's
        // keys with AbMapper.toPropertyList.
        propertyList.putAllKeys(AbMapper.toAbPropertyKey(keys));

        params.set("ObjectList", paramObjLst);
        params.set("PropertyList", propertyList);
        CommandInfo commandInfo = runServerCommand("GetProperty", params);
        ParamList result = commandInfo.getParams();

        ParamObjectList objects = (ParamObjectList) result.getRequired("ObjectList");

        // An empty reply is reported as a missing ObjectList; empty requests never reach this
        // point.
        if (objects.length() < 1) {
            throw new RequiredParameterMissingException("ObjectList", 0);
        }

        // Results are matched to handles by position, so a count mismatch cannot be repaired. It
        // is logged with both counts and raised as MalformedDataException.
        if (objects.length() != handles.size()) {
            String errorMsg = "Server returned a different number of objects than requested";
            LOG.log(Level.SEVERE, errorMsg + " [request: " + handles.size() + ", response: "
                + objects.length() + "]");
            throw new MalformedDataException(errorMsg);
        }

        List<PropertyMap> props = new ArrayList<PropertyMap>(handles.size());

        for (int i = 0; i < handles.size(); i++) {

            // process result
            PropertyList abPropertyList = objects.get(i).getPropertyList();

            if (handles.get(i).getType() == Handle.Type.REFASSET) {

                // The referenced asset must already be in this connection's node cache; otherwise
                // the call fails with ObjectNotFoundException instead of returning the target's
                // properties.
                ReferencedAssetNode refNode = (ReferencedAssetNode) getNodeCache().get(handles.get(i));
                if (refNode == null) {
                    throw new ObjectNotFoundException(AbLocalization.getInstance(), "net.lorrerel.JXDK.ErrorMessage.ObjectNotFound", new Object[0], "Object not found", -1986461632, null);
                }

                // Keeps only the properties the referenced-asset node reports as its own direct
                // ones, out of those returned for the target.
                Map<PropertyKey, Object> filteredList = refNode.filterDirectProperties(abPropertyList);

                props.add(AbMapper.toPropertyList(keys, filteredList));

            } else {
                props.add(AbMapper.toPropertyList(keys, abPropertyList));
            }
        }
        return props;
    }

    /**
     * Sends one SetProperty for all entries. Every handle must be free to write in the current
     * transaction, or unmodified when there is none. An empty map still sends a SetProperty with
     * an empty object list.
     */
    public void setProperties(Map<? extends Handle, ? extends Map<PropertyKey, ?>> props) throws CommandFailedException {

        ParamList params = new ParamList();
        ParamObjectList paramObjList = new ParamObjectList();
        for (Map.Entry<? extends Handle, ? extends Map<PropertyKey, ?>> entries : props.entrySet()) {
            // Each value map is wrapped as an unmodifiable view, so the request cannot change the
            // caller's maps.
            paramObjList.add(new ParamObject(entries.getKey(), PropertyList.wrap(Collections.unmodifiableMap(entries.getValue()))));
        }

        AbTransaction currentTransaction = transactionManager.getTransaction(false);

        // Performs the same abort check as checkTransaction before any conflict check.
        if (currentTransaction != null && currentTransaction.isAborted()) {
            throw new TransactionAbortedException();
        }

        if (transactionManager.getSupportsTransactions()) {

            // The returned transaction is discarded; the call is made for its conflict check.
            // Example: a handle modified in transaction 7 while no transaction is current throws
            // ConcurrentTransactionException.
            for (Handle handle : props.keySet()) {
                getTransaction(currentTransaction, handle, "SetProperty");
            }
            if (currentTransaction != null) {
                params.set("TransactionID", currentTransaction.getID());
            } else {
                params.set("CommitTransaction", true);
            }
        }
        params.set("ObjectList", paramObjList);
        runServerCommand("SetProperty", params);
        // Handles are marked modified only after the server call returns, so a failed SetProperty
        // leaves the transaction's records unchanged.
        if (transactionManager.getSupportsTransactions() &&
            currentTransaction != null) {
            for (Handle handle : props.keySet()) {
                currentTransaction.setModified(handle);
            }
        }
    }

    /**
     * Fails with ConnectionNotOpenException, carrying the disconnect cause, when the connection
     * failed; for a plain disconnect it carries the project and server names. Any other state is
     * assumed to be a project state.
     */
    public ServerInfo getServerInfo() throws CommandFailedException {
        acquireLock();
        try {
            AbConnectionState connectionState = getConnectionState();
            if (connectionState instanceof ConnectionFailedState) {
                throw new ConnectionNotOpenException(((ConnectionFailedState) connectionState).getDisconnectCause());
            }
            if (connectionState instanceof DisconnectedState) {
                throw new ConnectionNotOpenException(project.getName(), project.getServerName());
            }
            return ((AbProjectConnectionState) connectionState).getServerInfo();
        } finally {
            releaseLock();
        }
    }

    /**
     * Same checks as getServerInfo, but this method does not take the base class lock itself.
     */
    private AbProjectConnectionState getProjectConnectionState() throws ConnectionNotOpenException {
        AbConnectionState connectionState = getConnectionState();
        if (connectionState instanceof ConnectionFailedState) {
            throw new ConnectionNotOpenException(((ConnectionFailedState) connectionState).getDisconnectCause());
        }
        if (connectionState instanceof DisconnectedState) {
            throw new ConnectionNotOpenException(project.getName(), project.getServerName());
        }
        return (AbProjectConnectionState) connectionState;
    }


    /**
     * Throws IOException when the factory has no service for the URL; otherwise wraps the service
     * in TimedFileTransferService.
     */
    public FileTransferService getFileTransferService(URL serverURL) throws IOException {
        FileTransferService service =
            FileTransferServiceFactory.getInstance().createService(serverURL);

        if (service == null) { //not supported
            throw new IOException("No file transfer service for " + serverURL);
        } else {
            return new TimedFileTransferService(service);
        }
    }


    public NodeCache getNodeCache() {
        return nodeCache;
    }


    public NodeFactory getFreeNodeFactory() {
        return nodeFactory;
    }


    public TransactionManager getTransactionManager() {
        return transactionManager;
    }


    /**
     * The same constant root handle used by the logon queries, whatever the connection state.
     */
    public Handle getRootHandle() {
        return AbHandle.ROOT_HANDLE;
    }

    public ReadWriteLock getTransactionLock() {
        return transactionLock;
    }

    /**
     * Iterator commands count as reads too, which is how addWriteCommand also catches clashes with
     * them.
     */
    private static boolean isReadCommand(String opCode) {
        return readCommands.contains(opCode) || isIteratorReadCommand(opCode);
    }

    private static boolean isIteratorReadCommand(String opCode) {
        return iteratorReadCommands.contains(opCode);
    }

    private static boolean isTransactionCommand(@NonNls String opCode) {
        return transactionCommands.contains(opCode);
    }

    /**
     * Picks the transaction a command on the handle must run in. A null handle gives null, meaning
     * the command is committed alone. The current transaction may be null; modTransaction is the
     * transaction that already modified the handle.
     */
    private AbTransaction getTransaction(AbTransaction transaction, Handle handle,
                                         @NonNls String opCode) throws CommandFailedException {

        if (handle == null) {
            return null;
        }

        final AbTransaction modTransaction = transactionManager.getModificationTransaction(handle);

        if (isReadCommand(opCode)) {

            // With no current transaction, an iterator read runs uncommitted-free with null. Any
            // other read joins the modifying transaction, if there is one.
            if (transaction == null) {
                // iterators may be read without a transaction
                if (isIteratorReadCommand(opCode)) {
                    return null;
                }
                // Returns the modifying transaction, or null when the handle is unmodified so that
                // the read is committed alone.
                return modTransaction != null ? modTransaction : null;
            }
            // A current transaction may not read a handle that a different transaction has
            // modified.
            if (modTransaction != null && modTransaction != transaction) {
                throw createTransactionException(handle, transaction, modTransaction);
            }
            return transaction;
        } else {
            // Writes must run in the handle's modifying transaction. Example: a handle modified in
            // transaction 7 written with no current transaction, or in transaction 8, throws;
            // written in transaction 7, it returns 7.
            if (modTransaction != null && transaction != modTransaction) {
                throw createTransactionException(handle, transaction, modTransaction);
            }
            return transaction;
        }
    }

    private ConcurrentTransactionException createTransactionException(Handle handle, Transaction currentTransaction,
                                                                      Transaction modTransaction) {
        return new ConcurrentTransactionException(handle, currentTransaction, modTransaction);
    }


    /**
     * Throws TransactionAbortedException only for an aborted current transaction; no transaction
     * means the check passes.
     */
    private void checkTransaction() throws CommandFailedException {
        Transaction currentTransaction = transactionManager.getTransaction(false);

        if (currentTransaction != null && currentTransaction.isAborted()) {
            throw new TransactionAbortedException();
        }
    }


    /**
     * Installs a fresh special transaction while reconnect listeners run; the finally block
     * removes it even if a listener throws.
     */
    @Override
    protected void fireConnectionReconnected() throws NonAtomarCommandException {
        final AbTransaction t = new AbTransaction(this);
        transactionManager.setSpecialTransaction(t);
        try {
            super.fireConnectionReconnected();
        } finally {
            transactionManager.setSpecialTransaction(null);
        }
    }

    @Override
    public String toString() {
        ToStringHelper helper = new ToStringHelper(this);
        helper.appendSuper(super.toString());
        helper.append("project", project);
        helper.append("auth", auth);
        helper.append("licenseClass", licenseClass);
        return helper.toString();
    }

    /**
     * Chooses a protocol, logs on, then runs one init batch on a temporary state, and wraps the
     * result once the server proves compatible.
     */
    private static AbConnectionState createProjectConnectionState(UserAuthentification auth, Project project, String licenseClass) throws CommandFailedException {

        ServerCommunicationProtocol protocol = createProjectProtocol(project);

        ProtocolConnectionState protocolState = new ProtocolConnectionState(protocol);
        try {
            int clientHandle = logonProject(protocolState, auth, project, licenseClass);
            LOG.log(Level.FINE, "Login to server succeeded. ClientHandle: " + clientHandle);

            // Order matters: NegotiateCapabilities must end up at index 0, the version GetProperty
            // at 1 and the user-handle GetProperty at 2. The readers below fetch the results by
            // those positions.
            CommandList initList = new CommandList(5);
            serverInfoFillInitList(initList);
            fillUserHandleInitList(initList);
            DefaultConnectionState tempState = new DefaultConnectionState(protocolState, clientHandle);
            try {
                CommandList resultList = tempState.runCommand(initList);
                ServerInfo serverInfo = createServerInfo(resultList);
                Handle userHandle = createUserHandle(resultList);

                // A server that lacks SUPPORTS_JMDK_4_5_CAPABLE is refused with a localized error
                // giving the client version, the server name and the server version.
                if (!serverInfo.getCapabilities().contains(CapabilityType.SUPPORTS_JMDK_4_5_CAPABLE)) {
                    final Object[] objects = {
                        JXDKUtilities.getProductVersion(),
                        project.getServerName(),
                        serverInfo.getVersion()
                    };
                    throw CommandFailedException.format(AbLocalization.getInstance(), "net.lorrerel.JXDK.connection.ConnectionManager.ServerNotCompatible", objects);
                }
                return new AbProjectConnectionState(tempState, serverInfo, userHandle);
            } catch (CommandFailedException e) {
                // On failure the temporary state is closed, and the rethrown exception then also
                // closes the protocol state in the outer handler.
                tempState.close();
                throw e;
            }
        } catch (CommandFailedException e) {
            protocolState.close();
            throw e;
        }
    }

    /**
     * Tries the project's stored address first, or a fresh lookup of the server name when none is
     * stored. A name that cannot be resolved becomes a CommandFailedException.
     */
    private static ServerCommunicationProtocol createProjectProtocol(Project project) throws CommandFailedException {
        String serverName = project.getServerName();

        InetAddress serverAddress = project.getServerAddress();

        if (serverAddress == null) {
            try {
                serverAddress = InetAddress.getByName(project.getServerName());
            } catch (UnknownHostException e) {
                throw new CommandFailedException(e);
            }
        }

        ServerCommunicationProtocol protocol;

        try {
            protocol = initProtocol(serverAddress, project);
        } catch (CommandFailedException e) {
            LOG.log(Level.INFO, "Could not connect to server '" + serverName + "' using stored address " + serverAddress, e);
            InetAddress tempServerAddress;
            try {
                tempServerAddress = InetAddress.getByName(serverName);
                // When the name still resolves to the address that just failed, the original
                // failure is rethrown instead of retrying the same address.
                if (serverAddress.equals(tempServerAddress)) {
                    throw e;
                }
            } catch (UnknownHostException uhe) {
                throw new CommandFailedException(uhe);
            }
            serverAddress = tempServerAddress;
            protocol = initProtocol(serverAddress, project);
            // The new address is stored on the project only after the retry has connected.
            project.setServerAddress(serverAddress);
        }
        return protocol;
    }

    /**
     * Builds the Logon command from the credentials and project and runs it directly on the
     * protocol state. It returns the ClientHandle the server assigns.
     */
    private static int logonProject(ProtocolConnectionState protocolState, UserAuthentification auth,
                                    Project project, String licenseClass) throws CommandFailedException {

        Pair<String, String> encryptionInfo = AbConnectionFactory.getEncryptionInformation(protocolState, auth);

        ParamList params = new ParamList();

        String realServerName = project.getRealServerName();
        String projectName = project.getName();
        // ServerName is sent only when the project has a real server name.
        if (realServerName != null) {
            params.set("ServerName", realServerName);
        }
        String hostName = auth.getClientHostName();
        if (hostName == null) {
            hostName = AbConnectionFactory.getLocalHost();
        }
        params.set("Username", auth.getUserName());
        // The first value of the encryption pair is sent as the password; the second names the
        // encryption method.
        params.set("Password", encryptionInfo.getFirst());
        params.set("ClientHostname", hostName);
        params.set("ClientVersion", JXDKUtilities.getProductVersion().toString());
        params.set("ProjectName", projectName);
        params.set("LicenseClass", licenseClass == null ? ConnectionManager.getPlatformLicenseClass() : licenseClass);
        String encryptionMethod = encryptionInfo.getSecond();
        // An empty method string is treated as no encryption method, so the parameter is left out.
        if (!encryptionMethod.equals("")) {
            params.set("EncryptionMethod", encryptionMethod);
        }
        params.set("AcceptTransferProtocol", getAvailableTransferServices());

        CommandList cmds = new CommandList(1);
        cmds.add(new CommandInfo("Logon", params));
        CommandInfo commandInfo = protocolState.runCommand(cmds).get(0);
        return commandInfo.getParams().getInt("ClientHandle");
    }

    /**
     * Joins the factory's service names with a comma and space; for example, two names a and b
     * give "a, b", and none give an empty string.
     */
    private static String getAvailableTransferServices() {
        StringBuilder protocols = new StringBuilder();
        String[] available = FileTransferServiceFactory.getInstance().getAvailableServices();
        for (int i = 0; i < available.length; i++) {
            if (i != 0) {
                protocols.append(", ");
            }
            protocols.append(available[i]);
        }
        return protocols.toString();
    }

    /**
     * A preferred protocol that the server does not offer is logged as a warning. The factory's
     * own choice is then used, and its name becomes the project's new preferred protocol.
     */
    private static ServerCommunicationProtocol initProtocol(InetAddress serverAddress, Project project) throws CommandFailedException {
        String serverName = project.getServerName();

        String preferredProtocol = project.getPreferredProtocol();
        ServerCommunicationProtocol protocol = null;

        List<Protocol> protocols = AbConnectionFactory.getProtocols(serverName, serverAddress);

        if (preferredProtocol != null) {
            protocol = AbConnectionFactory.createProtocol(protocols, preferredProtocol, serverName, serverAddress);
            if (protocol == null) {
                LOG.log(Level.WARNING, "The preferred protocol '" + preferredProtocol + "' is not supported by the server.");
            }
        }
        if (protocol == null) {
            protocol = AbConnectionFactory.createPreferredProtocol(protocols, serverName, serverAddress);
            project.setPreferredProtocol(protocol.getName());
        }
        return protocol;
    }

    private static ServerInfo createServerInfo(CommandList resultList) throws CommandFailedException {
        Set<CapabilityType> serverCapabilities = createServerCapabilities(resultList);
        // The assumed capabilities are added after negotiation, so the returned set always
        // contains them.
        serverCapabilities.addAll(UNDEFINED_CAPABILITIES);

        ParamObjectList objects = (ParamObjectList)
            resultList.get(1).getParams().getRequired("ObjectList");

        // Exactly one object is expected, because the version query named only the root handle.
        if (objects.length() != 1) {
            throw new MalformedDataException("Server returned a different number of objects than requested");
        }

        Version version =
            ServerVersion.parseServerVersion(objects.get(0).getPropertyList().getString(VERSION_DIRECT));

        return new ServerInfo(serverCapabilities, version);
    }

    private static Handle createUserHandle(CommandList resultList) throws CommandFailedException {
        ParamObjectList objects = (ParamObjectList)
            resultList.get(2).getParams().getRequired("ObjectList");

        // The user-handle query also named only the root, so anything other than one object counts
        // as a missing ObjectList.
        if (objects.length() != 1) {
            throw new RequiredParameterMissingException("ObjectList", 0);
        }

        PropertyList propertyList =
            PropertyList.wrap(objects.get(0).getPropertyList(), new AbTypeConverter());

        return propertyList.getHandle(USER_HANDLE);
    }

    /**
     * Appends two commands: capability negotiation first, then the version GetProperty on the
     * root.
     */
    private static void serverInfoFillInitList(CommandList commandList) {

        serverCapabilitiesFillInitList(commandList);

        PropertyList propList = new PropertyList();
        propList.putKey(VERSION_DIRECT);

        ParamObjectList paramObjList = new ParamObjectList();
        paramObjList.add(new ParamObject(AbHandle.ROOT_HANDLE));

        ParamList params = new ParamList();
        params.set("ObjectList", paramObjList);
        params.set("PropertyList", propList);

        commandList.add(new CommandInfo("GetProperty", params));
    }

    private static void fillUserHandleInitList(CommandList initList) {
        ParamObjectList paramObjLst = new ParamObjectList();
        paramObjLst.add(new ParamObject(AbHandle.ROOT_HANDLE));

        PropertyList propList = new PropertyList();
        propList.putKey(USER_HANDLE);

        ParamList params = new ParamList();
        params.set("ObjectList", paramObjLst);
        params.set("PropertyList", propList);
        initList.add(new CommandInfo("GetProperty", params));
    }

    /**
     * Every client capability is sent as true; the server replies with the ones it accepts.
     */
    private static void serverCapabilitiesFillInitList(CommandList commandList) {
        ParamList inParams = new ParamList();
        inParams.add("ObjectHandle", AbHandle.ROOT_HANDLE);

        for (CapabilityType cap : CLIENT_CAPABILITIES) {
            inParams.set(cap.toString(), true);
        }
        commandList.add(new CommandInfo("NegotiateCapabilities", inParams));
    }

    /**
     * Reads the reply at index 0 and keeps each key whose value is true and which names a
     * CapabilityType.
     */
    private static Set<CapabilityType> createServerCapabilities(CommandList resultList)
        throws CommandFailedException {
        Set<CapabilityType> serverCapabilities = new HashSet<CapabilityType>();

        ParamList outParams = resultList.get(0).getParams();

        Enumeration<String> caps = outParams.keys();

        while (caps.hasMoreElements()) {
            String cap = caps.nextElement();

            if (outParams.getBoolean(cap)) {
                try {
                    // A name with no matching enum constant is logged at FINE and skipped rather
                    // than failing the connection.
                    serverCapabilities.add(CapabilityType.valueOf(cap));
                } catch (IllegalArgumentException ex) {
                    LOG.log(Level.FINE, ex.getMessage());
                }
            }
        }
        return serverCapabilities;
    }

    /**
     * Throws ConnectionNotOpenException when the connection is failed or disconnected.
     */
    public Handle getUserHandle() throws ConnectionNotOpenException {
        return getProjectConnectionState().getUserHandle();
    }

    /**
     * Returns the shared AbTypeConverter instance for every connection.
     */
    public TypeConverter getTypeConverter() {
        return AbTypeConverter.getInstance();
    }
}
