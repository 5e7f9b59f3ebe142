package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.commands.AuthenticationProvider;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.CreateUserRequest;
import net.lorrerel.JXDK.connection.requests.CreateUserResponse;

/**
 * A request to create a user.
 *
 */
public class AbCreateUserRequest extends CreateUserRequest {

    /** The request factory to access the data used by this request */
    private AbRequestFactory requests;

    /**
     * Constructor.
     *
     * @param requests
     *            the request factory
     */
    public AbCreateUserRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public CreateUserResponse execute() throws CommandFailedException {
        try {
            // The cached node is cast to UserGroupNode without a check, so this request only works
            // when the cached node is a user group; any other node type fails with
            // ClassCastException.
            UserGroupNode parent = (UserGroupNode) AbRequestUtilities.getNodeFromNodeCache(requests);
            UserNode userNode = createCmsUserOnServer(parent);
            return new AbCreateUserResponse(userNode);
        } catch (OperationVetoException e) {
            throw new CommandFailedException(e);
        }
    }

    /**
     * Creates the user on the server
     *
     * @param parent
     *            the parent where the new user is added
     *
     * @return the new user node
     * @throws CommandFailedException
     *             if the creation fails
     * @throws OperationVetoException
     */
    private UserNode createCmsUserOnServer(UserGroupNode parent) throws CommandFailedException, OperationVetoException {
        Handle newHandle = null;
        // The server capability decides the command: servers that allow a user in several groups
        // use UmCreateUser, the rest use CMS_UserManagement_AddUser.
        if (parent.hasCapability(CapabilityType.USERS_IN_MULTIPLE_GROUPS_CAPABLE)) {
            newHandle = createCmsUserOnServerNew(parent);
        } else {
            newHandle = createCmsUserOnServerOld(parent);
        }
        // Turns the returned handle into a child node of the parent, with the request's response
        // handler.
        return (UserNode) RequestNodeAccessor.instance.getNewDbChild(getResponseHandler(), parent, newHandle);
    }

    /**
     * Creates the user on servers without support for users in multiple groups
     *
     * @param parent
     *            the parent where the new user is added
     *
     * @return the handle of the new user node
     * @throws CommandFailedException
     *             if the creation fails
     * @throws OperationVetoException
     */
    private Handle createCmsUserOnServerOld(UserGroupNode parent) throws CommandFailedException, OperationVetoException {
        ParamList inParams = new ParamList();
        inParams.add("Username", getAuthentication().getUserName());
        // The password is encrypted with an empty string argument on both creation paths, so both
        // send the same form.
        inParams.add("Password", getAuthentication().getEncryptedPassword(""));
        inParams.add("Comment", getComment());
        // this is always internal
        inParams.add("UAP", AuthenticationProvider.INTERNAL.toServerString());

        // The old command takes Username and Comment, where the new one takes Name and Description
        // for the same values.
        ParamList outParams = parent.runCommand(getResponseHandler(), "CMS_UserManagement_AddUser", inParams);
        return outParams.getHandle("ObjectHandle");
    }

    /**
     * Creates the user on servers supporting users in multiple groups
     *
     * @param parent
     *            the parent where the new user is added
     *
     * @return the handle of the new user node
     * @throws CommandFailedException
     *             if the creation fails
     * @throws OperationVetoException
     */
    private Handle createCmsUserOnServerNew(UserGroupNode parent) throws CommandFailedException, OperationVetoException {
        ParamList inParams = new ParamList();
        // Parameter names differ from the old command, so they must match UmCreateUser and cannot
        // be shared with the other path.
        inParams.add("Name", getAuthentication().getUserName());
        inParams.add("Password", getAuthentication().getEncryptedPassword(""));
        inParams.add("Description", getComment());
        // this is always internal
        inParams.add("UAP", AuthenticationProvider.INTERNAL.toServerString());

        ParamList outParams = parent.runCommand(getResponseHandler(), "UmCreateUser", inParams);
        Handle newUser = outParams.getHandle("ObjectHandle");

        // MasterUser and ObjectHandle are the same handle for a plain new user. When they differ,
        // the returned handle is a membership and MasterUser is the real user.
        Handle realUser = outParams.getHandle("MasterUser");
        // realUser is dereferenced here, so the server must always return MasterUser or this
        // throws NullPointerException.
        if (!realUser.equals(newUser)) {
            // The real user node is built and registered under its own parent folder, so it is
            // known locally alongside the new member.
            DbNode realUserNode = DbNode.createFromHandle(parent, realUser);
            // real user and new user are different -> we have a member
            RequestNodeAccessor.instance.getNewDbChild(getResponseHandler(), (FolderNode) realUserNode.getParent(),
                    realUser);
        }

        // The member handle is returned, not the real user, so the response node sits under the
        // requested group.
        return newUser;
    }
}
