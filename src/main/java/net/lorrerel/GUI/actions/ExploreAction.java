/*
 * Shows a selected node's local folder in the platform's native file browser. On macOS the
 * constructor renames the action from a localized key. The enable checker accepts connected nodes
 * with file commands whose local file exists. The executor turns a file into its parent directory
 * and fires a start and an end operation event. Between them it either hands the directory to an
 * activation "explore" command or falls back to the platform file's own edit. IO failures are
 * rethrown as a localized CommandFailedException that carries the path and its cause.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.CommandMap;
import javax.activation.DataSource;
import javax.activation.FileDataSource;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.activation.ActivationUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FileCommands;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.LocalFilePathAttribute;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * Shows the selected node in the native file browser of this OS.
 */
public class ExploreAction extends AbstractNodeAction {
    protected static final String ICON_RESOURCE = "images/icon_explore.png";

    private static final Logger LOG = Logger.getLogger(ExploreAction.class.getName());

    public ExploreAction() {
        super(ICON_RESOURCE, KeyEvent.VK_E);
        setShowsDialog(true);
        // The key is the runtime class name plus ".MacName", so a subclass looks up its own
        // localized Mac name.
        if (PlatformManager.isMacOS()) {
            setName(GuiLocalization.getInstance().getString(
                            getClass().getName() + ".MacName"));
        }
    }

    protected ActionEnableChecker createEnableChecker() {
        return new ExploreEnableChecker();
    }

    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
        return new ExploreActionExecutor(event);
    }

    private class ExploreActionExecutor extends AsynchronousExecutor {
        public ExploreActionExecutor(ActionEvent event) {
            super(event);
        }

        public boolean showDialog(Component parent, Object preparedValue) {
            return true;
        }

        protected void performAction(Node node, ResponseHandler responseHandler)
                        throws CommandFailedException, OperationVetoException {
            // The enable checker returns true only for FileCommands nodes, and this unguarded cast
            // relies on that.
            PlatformFile localFile = ((FileCommands) node).getLocalFile();
            // A regular file is replaced by its parent, so for a file the containing folder opens;
            // a directory is opened as it is.
            if (localFile.isFile()) {
                localFile = localFile.getParentPlatformFile();
            }
            
            try {    
                // The two events differ only in their boolean flag. If opening throws, the second
                // event is never fired.
                responseHandler.fireOperationEvent(node,
                                "Explore", true, null,
                                3);
                
                // If there is a command for directories edit them with the registered
                // opener of directories, else just open them.
                
                if (CommandMap.getDefaultCommandMap()
                        .getCommand("x-directory/normal", "explore") != null) {
                    // Open the directory with the registered application.
                    DataSource dataSource =
                            new FileDataSource(localFile.toFile());
                    // This branch runs when the default command map has an "explore" command for
                    // the x-directory/normal type. The directory is wrapped in a FileDataSource
                    // and passed to the activation utilities.
                    ActivationUtilities.getCommand("explore", dataSource);
                } else {
                    // With no registered directory explorer, the platform file's own edit call
                    // opens the directory.
                    localFile.edit();
                }
                
                responseHandler.fireOperationEvent(node,
                                "Explore", false, null,
                                3);
            }
            catch (IOException e) {
                // The message arguments are the local path, already switched to the parent folder
                // for files, and the IO exception.
                Object[] objects = {localFile, e};
                throw CommandFailedException.format(GuiLocalization.getInstance(),
                                "net.lorrerel.JXDK.ExceptionMessage.EditFailed", objects);
            }
        }
    }

    protected static class ExploreEnableChecker extends AbstractActionEnableChecker {
        public ExploreEnableChecker() {
            super();
            setHandleUpdateEvents(true);
        }

        /* (non-Javadoc)
         * @see net.lorrerel.GUI.actions.AbstractActionEnableChecker#acceptNode(net.lorrerel.JXDK.Node)
         */
        public boolean acceptNode(Node selNode) throws CommandFailedException {
            // A disconnected project is rejected before any file check, while a connected project
            // goes on to the file tests below.
            if (selNode instanceof ProjectNode) {
                ProjectNode project = (ProjectNode) selNode;
                if (!project.isConnected()) {
                    // Entire project is offline.
                    return false;
                }
            }
            // Enable if file exists.
            if (selNode instanceof FileCommands) {
                // Two routes lead to true: an existing local file together with a registered
                // directory explorer, or an existing local file on a platform that supports file
                // edit. Anything else returns false.
                try {
                    // If we have activation of openers for directories show if file exists.
                    if (((FileCommands) selNode).getLocalFile().exists() &&
                        CommandMap.getDefaultCommandMap()
                            .getCommand("x-directory/normal", "explore") != null) {
                        return true;
                    }
                } catch (PropertyNotSetException e) {
                    // This may not have been set if first logging in
                    if(e.getPropertyKey().equals(PropertyKey.LOCALPATH_DIRECT)) {
                        LOG.log(Level.WARNING, "ExploreEnableChecker.acceptNode() -  local path not set, first log in? " + e);
                        return false;
                    } else {
                        throw e;
                    }
                }
            }
            
            // Or do an explore for files.
            if (PlatformManager.supportsFileEdit() && selNode instanceof FileCommands) {
                // This is reached when no directory explorer is registered or the file is missing.
                // Without platform file-edit support the node is rejected here.
                return ((FileCommands) selNode).getLocalFile().exists();
            }
            
            return false;
        }

        /* (non-Javadoc)
         * @see net.lorrerel.GUI.actions.AbstractActionEnableChecker#getKeys()
         */
        public Collection<PropertyKey> getKeys() {
            // These are the keys of the local-file-path attribute, the same attribute whose
            // missing LOCALPATH_DIRECT acceptNode tolerates.
            return LocalFilePathAttribute.getInstance().getKeys();
        }
    }
}
