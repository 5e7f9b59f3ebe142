/*
 * Changes whether an application-data node is public, after two checks on the visited node. Making
 * an entry public requires the current user to be an administrator. Changing an entry the current
 * user did not create requires a yes answer to a confirmation. Only after both checks pass does
 * the subclass's toggleAppData run and a node-updated event fire. The flag passed to the subclass
 * is the one set through setPublic.
 */
package net.lorrerel.GUI.util.command.appdata;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.appdata.AppDataAttribute;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.events.NodeEventModel;

public abstract class ToggleAppDataCommand extends AbstractCommand<Void>
{
    /**
     * Holds the target state. True means the node is to be made public, which is the only case the
     * permission check guards.
     */
    protected boolean isPublic;

    public void setPublic(boolean isPublic)
    {
        this.isPublic = isPublic;
    }

    @Override
    protected AbstractVisitorCommand<Void> internalCommand()
    {
        return new AbstractVisitorCommand<Void>()
        {
            @Override
            public void visitNode(Node appData) throws CommandFailedException, OperationVetoException
            {
                try
                {
                    // Permission is checked before the ownership prompt, so a non-administrator
                    // making an entry public gets the failure without first being asked to
                    // confirm.
                    checkPermission(appData);
                    checkNotOwner(appData);
                    toggleAppData(appData);
                }
                finally
                {
                    getHandler().fireOperationEvent(null, null, false);
                }
            }

            private void checkPermission(Node appData) throws CommandFailedException
            {
                // Only a change to public is restricted. Making an entry private passes this check
                // for any user.
                if (isPublic && !JXDKUtilities.isCurrentUserAdmin(appData))
                {
                    String key = "net.lorrerel.GUI.util.command.appdata.ToggleAppDataCommand.Public.PermissionDenied";
                    Object[] objects = new Object[]{AppDataAttribute.DISPLAY_NAME_ATTRIBUTE.get(appData)};
                    throw CommandFailedException.format(GuiLocalization.getInstance(), key,
                                                        objects);
                }
            }

            private void checkNotOwner(Node appData) throws CommandFailedException, OperationVetoException
            {
                if (!AppDataUtil.isCreatedByCurrentUser((DbNode) appData))
                {
                    String key = "ChangePublicStateCommand.NotOwnerMessage";
                    Object[] messageOptions = {AppDataAttribute.DISPLAY_NAME_ATTRIBUTE.get(appData)};
                    int result = getHandler().fireLocalizedYesNoUserEvent(appData,
                                                                          JXDKLocalization.getInstance(),
                                                                          key, messageOptions, true);
                    // Any result other than JOptionPane.YES_OPTION vetoes the operation, so the
                    // toggle below never runs.
                    if (result != JOptionPane.YES_OPTION)
                        throw new SingleOperationVetoException();
                }
            }

            private void toggleAppData(Node appData) throws CommandFailedException
            {
                ToggleAppDataCommand.this.toggleAppData(getNodeAccessor().requests((DbNode) appData), isPublic);
                // The event fires only after the subclass call returns. If that call throws, no
                // update event is sent.
                NodeEventModel.getInstance().fireNodeUpdatedEvent(appData, 15);
            }
        };
    }

    protected abstract void toggleAppData(RequestFactory requests, boolean isPublic) throws CommandFailedException;
}
