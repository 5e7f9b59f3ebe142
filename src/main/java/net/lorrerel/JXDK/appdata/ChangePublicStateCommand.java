package net.lorrerel.JXDK.appdata;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.MoveCommand;

import org.jetbrains.annotations.NonNls;

/**
 * Changes the state of the node to public or private.
 */
public class ChangePublicStateCommand extends AbstractCommand<Boolean> {

    /** Defines the requested public state of the node. */
    private boolean publicResource;

    /**
     * Name of the settings folder the node is moved between.
     */
    private String settingFolderName;

    /** The user whose settings folder the node is moved to. */
    private String userName = null;

    /**
     * Initialize a ChangePublicStateCommand that makes
     * the node public.
     *
     * @see #setPublicResource(boolean)
     */
    public ChangePublicStateCommand(@NonNls final String settingFolderName) {
        this(settingFolderName, true);
    }

    /**
     * Initialize a ChangePublicStateCommand that makes the node
     * public or private, depending on the given argument.
     *
     * @param publicResource defines if the node shall be public or
     * private.
     *
     * @see #setPublicResource(boolean)
     */
    public ChangePublicStateCommand(@NonNls final String settingFolderName, final boolean publicResource) {
        this.settingFolderName = settingFolderName;
        setPublicResource(publicResource);
    }

    // setter & getter

    /**
     * Set the command flag that defines the state of the node as public or
     * private.
     *
     * @param publicResource defines if the node shall be public or
     * private.
     */
    public void setPublicResource(final boolean publicResource) {
        this.publicResource = publicResource;
    }

    /**
     * @return the public resource flag
     */
    public boolean getPublicResource() {
        return publicResource;
    }

    /**
     * Sets the user whose settings folder the node is moved to.
     *
     * @param userName the user owning the target settings folder
     */
    public void setUser(@NonNls final String userName) {
        this.userName = userName;
    }

    /**
     * Return the user name that was set explicitly.
     *
     * @return the user name - may be null
     */
    public String getUserName() {
        return userName;
    }

    private final String getSettingsFolderName() {
        return settingFolderName;
    }

    public boolean executeChangePublicState(final ResponseHandler responseHandler, final DbNode node) throws CommandFailedException, OperationVetoException {
        if (node == null) {
            throw new NullPointerException("node");
        }
        // Runs the visitor returned by internalCommand on the node.
        return execute(responseHandler, node);
    }

    protected AbstractVisitorCommand<Boolean> internalCommand() {
        return new ChangePublicStateVisitor(this);
    }

    /** Visitor for ChangePublicStateCommand. */
    private static final class ChangePublicStateVisitor extends AbstractVisitorCommand<Boolean> {
        private ChangePublicStateCommand command;

        ChangePublicStateVisitor(final ChangePublicStateCommand command) {
            this.command = command;
        }

        /**
         * Moves the node into the settings folder of the requested state, if it is not already there.
         *
         * @param node the node to move
         * @throws CommandFailedException
         */
        public void visitDbItem(final DbNode node) throws CommandFailedException, OperationVetoException {
            try {
                Boolean moved = Boolean.FALSE;
                // Nothing is moved and the result stays FALSE when the node already has the
                // requested state.
                if (ProjectUtilities.isPublicSettingsResource(node) != command.getPublicResource()) {
                    // the given settings folder has the wrong state

                    ProjectNode project = JXDKUtilities.getProjectNode(node);

                    CreateUserSettingsFolderCommand getCreateRoot =
                        new CreateUserSettingsFolderCommand(command.getSettingsFolderName());
                    // A null user name is passed on unchanged to the folder command.
                    getCreateRoot.setUserName(command.getUserName());
                    getCreateRoot.setPublicResource(command.getPublicResource());

                    FolderNode newParent = getCreateRoot.executeCreateUserSettingsFolder(getHandler(), project);

                    // Skips the move when the target folder already is the node's parent, so the
                    // result is TRUE only after a real move.
                    if (newParent != node.getParent()) {
                        move(node, newParent);
                        moved = Boolean.TRUE;
                    }
                }

                setResult(moved);
            } finally {
                // The operation event fires whether or not the move succeeds.
                getHandler().fireOperationEvent(null, null, false);
            }
        }

        private void move(final DbNode node, final FolderNode newParent) throws CommandFailedException, OperationVetoException {
            MoveCommand moveCmd = MoveCommand.create(newParent);
            moveCmd.executeMove(getHandler(), node);
        }
    }
}
