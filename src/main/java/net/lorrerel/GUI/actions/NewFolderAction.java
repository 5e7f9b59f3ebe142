/*
 * Asks for a folder name and comment in a dialog, then runs a create-folder command on the
 * selected node. The action is enabled only where a CreateFolderPermission applies. Each
 * invocation builds its own executor, which keeps the dialog input until performAction uses it.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.RenderedImage;

import javax.swing.UIManager;

import net.lorrerel.GUI.dialogs.commands.NewFolderDialog;
import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CreateFolderCommand;
import net.lorrerel.JXDK.security.CreateFolderPermission;
import net.lorrerel.common.ImageUtilities;
import net.lorrerel.platform.PlatformManager;

public class NewFolderAction extends AbstractNodeAction {

    public NewFolderAction() {
        super(null, KeyEvent.VK_N);
        putValue(SMALL_ICON, UIManager.getIcon("FileChooser.newFolderIcon"));

        // The platform folder icon is requested at 48 pixels. An image of any other width, such as
        // 32, is scaled to 48 by 48 before becoming the large icon.
        RenderedImage image = PlatformManager.getSpecialIcon(PlatformManager.IconType.FOLDER_ICON, 48);

        if (image.getWidth() != 48) {
            image = ImageUtilities.getScaledRenderedImage(image, 48, 48);
        }

        putValue("LargeIcon", RendererUtilities.createRenderedImageIcon(image));

        setShowsDialog(true);
    }

    /**
     * Creates an enable checker that checks for a <code>CreateFolderPermission</code>.
     */
    @Override
    protected ActionEnableChecker createEnableChecker() {
        return new PermissionEnableChecker(new CreateFolderPermission());
    }

    @Override
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
        return new NewFolderActionExecutor(event);
    }

    private class NewFolderActionExecutor extends AsynchronousExecutor {

        /**
         * Filled by showDialog and read by performAction, so they are only meaningful after the
         * dialog was confirmed.
         */
        protected String name;
        protected String comment;

        public NewFolderActionExecutor(ActionEvent event) {
            super(event);
        }

        @Override
        protected boolean showDialog(Component parent, Object preparedValue) {
            NewFolderDialog dialog = new NewFolderDialog(NewFolderAction.this);
            // Only result 0 takes the input and continues; any other result cancels the action.
            switch (dialog.showDialog(parent)) {
                case 0:
                    name = dialog.getFolderName();
                    comment = dialog.getComment();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
            // The command carries the dialog's name and comment and runs against the given node,
            // reporting through the response handler.
            CreateFolderCommand param = CreateFolderCommand.create(name);
            param.setComment(comment);
            param.execute(responseHandler, node);
        }
    }
}
