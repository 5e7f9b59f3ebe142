/*
 * Finds or creates a named folder under either the project's public user-settings directory or one
 * user's private directory, and returns it as a FolderNode. The command only holds the folder
 * name, the user name and the public flag. Calling execute runs the private visitor built by
 * internalCommand, whose visitProject reads those values back, picks the parent, looks up or
 * creates the child, and hands it to setResult. The user name is read only for a private folder,
 * so setUserName has to be called before executing one. A folder returned through the lookup or
 * create path carries ISPUBLIC_INHERIT, taken from the public flag when it was absent.
 */
package net.lorrerel.JXDK.appdata;

import java.util.HashMap;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CreateAbstractAssetCommand;

import org.jetbrains.annotations.NonNls;

/**
 * Creates the user setting folder(s) required for an application
 */
public class CreateUserSettingsFolderCommand extends AbstractCommand<FolderNode> {
    private String  name;
    private String  userName;
    private boolean publicResource;

    public CreateUserSettingsFolderCommand(String name) {
        // A command built from a name alone targets the public user-settings directory.
        this(name, true);
    }

    public CreateUserSettingsFolderCommand(@NonNls String name, boolean publicResource) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        this.name = name;
        setPublicResource(publicResource);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(@NonNls String userName) {
        this.userName = userName;
    }

    public void setPublicResource(boolean publicResource) {
        this.publicResource = publicResource;
    }

    public boolean getPublicResource() {
        return publicResource;
    }

    private String getName() {
        return name;
    }

    /**
     * The returned folder is whatever the visitor passed to setResult for this project.
     */
    public FolderNode executeCreateUserSettingsFolder(ResponseHandler responseHandler, ProjectNode project) throws CommandFailedException, OperationVetoException {
        return execute(responseHandler, project);
    }

    @Override
    protected AbstractVisitorCommand<FolderNode> internalCommand() {
        return new CreateUserSettingsFolderVisitor(this);
    }

    private static final class CreateUserSettingsFolderVisitor extends AbstractVisitorCommand<FolderNode> {
        private CreateUserSettingsFolderCommand command;

        CreateUserSettingsFolderVisitor(CreateUserSettingsFolderCommand command) {
            this.command = command;
        }

        @Override
        public void visitProject(ProjectNode project) throws CommandFailedException, OperationVetoException {
            // For a private folder the parent is resolved from the user name as currently set,
            // which stays null if setUserName was never called.
            FolderNode folder = command.getPublicResource() ? ProjectUtilities.getPublicUserSettingsDirectory(project)
                    : ProjectUtilities.getPrivateUserSettingsDirectory(project, command.getUserName());

            // A null result means no child with this name exists under the chosen parent, which
            // leads to the create path.
            FolderNode userSettingsFolder = (FolderNode)JXDKUtilities.findNode(folder, command.getName());

            if (userSettingsFolder == null) {
                try {
                    Map<PropertyKey, Object> props = new HashMap<>();
                    // The new folder inherits the command's public flag through this property.
                    props.put(AppDataConstants.ISPUBLIC_INHERIT, command.getPublicResource());

                    // The asset is created as a folder with no local copy, directly under the
                    // chosen parent.
                    CreateAbstractAssetCommand createFolder = CreateAbstractAssetCommand.create(command.getName());
                    createFolder.setMimeType("folder");
                    createFolder.setCreateLocalCopy(false);
                    createFolder.setIsFolder(true);
                    createFolder.setProperties(props);

                    userSettingsFolder = (FolderNode)createFolder.executeCreateAbstractAsset(getHandler(), folder);
                } catch (ServerCommandFailedException scfe) {
                    // the folder may have been created concurrently; any other error is rethrown
                    if (scfe.getErrorCode() != -1986461598) {
                        throw scfe;
                    } else {
                        // After that one server error code the folder is looked up again, and if
                        // it is still absent an AssertionError is thrown rather than returning
                        // null.
                        userSettingsFolder = (FolderNode)JXDKUtilities.findNode(folder, command.getName());
                        if (userSettingsFolder == null)
                            throw new AssertionError("Not found but exists? An oxymoron folder!");
                    }
                }
            } else {
                // guarantee the correct property exists
                if (userSettingsFolder.properties().get(AppDataConstants.ISPUBLIC_INHERIT, null) == null) {
                    // An existing value is left untouched, even when it differs from this
                    // command's public flag.
                    userSettingsFolder.properties().set(AppDataConstants.ISPUBLIC_INHERIT, command.getPublicResource());
                }
            }
            // Reached from all three paths: folder found, folder created, or folder found after
            // the error.
            setResult(userSettingsFolder);
        }
    }
}
