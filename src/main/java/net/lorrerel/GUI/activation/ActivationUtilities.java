/*
 * Looks up JavaBeans Activation commands through the default command map and, when a command
 * object is a plain AWT component, shows it in its own dialog whose size and position are
 * remembered per component class. Also turns repository nodes into local files. getFiles runs one
 * private visitor command over each node. Working-copy files and folders return their local file,
 * fetching the latest version only when it is missing. Versions and labels are written into new
 * temporary files that are marked for deletion when the JVM exits.
 */
package net.lorrerel.GUI.activation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.activation.CommandInfo;
import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileTypeMap;
import javax.swing.JDialog;

import net.lorrerel.GUI.dialogs.SettingsTab;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.GetLatestVersionCommand;
import net.lorrerel.JXDK.commands.GetVersionCommand;
import net.lorrerel.JXDK.params.BasicGetVersionParam;
import net.lorrerel.common.Log;
import net.lorrerel.common.PluginClassLoader;
import net.lorrerel.common.activation.ActivationLoader;
import net.lorrerel.common.activation.ScannableMimetypesFileTypeMap;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * A static utility class containing some general methods for manipulating the
 * activation file and command map, to be used for performing commands by clients.
 *
 * @see ActivationLoader
 */

public abstract class ActivationUtilities {

    /**
     * Prefix given to every temporary file created in this class.
     */
    private static final String TEMPPREFIX = "NxN_";

    /**
     * The name for the View select command
     */
    public final static String COMMAND_NAME_VIEW = "view";

    /**
     * The name for the Edit select command
     */
    public final static String COMMAND_NAME_EDIT = "edit";

    /**
     * The name for the Diff select command
     */
    public final static String COMMAND_NAME_DIFF = "diff";

    /**
     * The name for the Preview select command
     */
    public final static String COMMAND_NAME_PREVIEW = "preview";

    /**
     * The name for the Merge select command
     */
    public final static String COMMAND_NAME_MERGE = "merge";

    /**
     * The name for the Explore select command
     */
    public final static String COMMAND_NAME_EXPLORE = "explore";


    /**
     * Supplies the user command map and user file type map edited in the settings tab.
     */
    private static final ActivationLoader loader = ActivationLoader.getInstance();

    public static SettingsTab getActivationSettingsTab() {
        // The default FileTypeMap must already be a ScannableMimetypesFileTypeMap, otherwise this
        // cast throws ClassCastException.
        return new CommandMapEditPanel(loader.getUserCommandMap(), CommandMap.getDefaultCommandMap(), loader.getUserFileTypeMap(), (ScannableMimetypesFileTypeMap) FileTypeMap.getDefaultFileTypeMap());
    }

    public static DataHandler createDataHandler(DataSource dataSource) {
        DataHandler handler = new DataHandler(dataSource);
        // The handler is bound to whatever map is the default at call time, so later changes to
        // the default map affect only handlers created afterwards.
        handler.setCommandMap(CommandMap.getDefaultCommandMap());
        return handler;
    }

    public static Object getCommand(String cmdName, DataSource dataSource) throws IOException {
        // With a null parent the dialog below is built with a null Frame owner, which gives an
        // ownerless dialog.
        return getCommand(cmdName, dataSource, null);
    }

    public static Object getCommand(String cmdName, DataSource dataSource, final Window parent) throws IOException {
        try {
            DataHandler handler = createDataHandler(dataSource);
            CommandInfo info = handler.getCommand(cmdName);
            // No command is registered under this name for the data source's MIME type.
            if (info == null) return null;
            // Instantiating through the plugin class loader lets command beans supplied by plugins
            // be resolved.
            final Object commandObject = info.getCommandObject(handler, PluginClassLoader.getInstance());
            // Windows show themselves and preview components are returned unwrapped; only other
            // components get a hosting dialog.
            if (commandObject instanceof Component && !(commandObject instanceof Window) && !cmdName.equals(COMMAND_NAME_PREVIEW)) {
                Runnable r = new Runnable() {
                    public void run() {

                        // A Dialog parent becomes the owner; any other parent is cast to Frame,
                        // and the child is made modal only when that Dialog parent is modal.
                        final JDialog frame = (parent instanceof Dialog) ? new JDialog((Dialog) parent) : new JDialog((Frame) parent);
                        if (parent instanceof Dialog && ((Dialog) parent).isModal()) frame.setModal(true);
                        frame.setTitle(commandObject.toString());

                        frame.getContentPane().setLayout(new BorderLayout());
                        frame.getContentPane().add((Component) commandObject, BorderLayout.CENTER);

                        // show the frame and set a window listener to store
                        // window state when closed
                        frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                        // Fallback size is the screen bounds minus 100 pixels each way, for
                        // example 1920x1080 becomes 1820x980, used by restoreWindowState as the
                        // default size.
                        Rectangle bounds = DialogUtilities.getScreenBounds(frame.getToolkit(), frame.getGraphicsConfiguration());
                        Dimension defaultSize = bounds.getSize();
                        defaultSize.width -= 100;
                        defaultSize.height -= 100;
                        // The window-state key is the command object's class name, so restore and
                        // store must use the same string.
                        final String stateKey = commandObject.getClass().getName();
                        DialogUtilities.restoreWindowState(stateKey, frame, defaultSize);
                        frame.addWindowListener(new WindowAdapter() {

                            public void windowClosing(WindowEvent e) {
                                // State is saved on windowClosing, before DISPOSE_ON_CLOSE tears
                                // the dialog down.
                                DialogUtilities.storeWindowState(stateKey, frame);
                            }
                        });
                        frame.setVisible(true);

                    }
                };
                // The dialog is built later, so this method returns the command object before the
                // dialog is visible.
                SwingTask.invokeLater(r);

            }
            return commandObject;
        } catch (ClassNotFoundException ex) {
            Log.write(ex);
            throw new IOException("Creating of CommandObject failed (" + ex.toString() + ").");
        }

    }

    /**
     * A single command instance is reused for all nodes; null results are dropped, so the returned
     * array keeps input order but may be shorter than nodes.
     */
    public static PlatformFile[] getFiles(ResponseHandler responseHandler, Node[] nodes) throws CommandFailedException, OperationVetoException {
        ArrayList<PlatformFile> files = new ArrayList<PlatformFile>();
        GetLocalFileCommand cmd = new GetLocalFileCommand();
        for (Node node : nodes) {
            PlatformFile platformFile = cmd.execute(responseHandler, node);
            if (platformFile != null) files.add(platformFile);
        }
        return files.toArray(new PlatformFile[files.size()]);
    }

    /**
     * Each visit method that yields a file passes it to setResult; node types without their own
     * visit method fall through to visitNode and fail.
     */
    private static class GetLocalFileCommand extends AbstractVisitorCommand<PlatformFile> {

        @Override
        public void visitVersionControlFile(VersionControlFileNode node) throws CommandFailedException, OperationVetoException {
            PlatformFile file = node.getLocalFile();
            handleVCItem(node, file);
        }

        @Override
        public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException, OperationVetoException {
            PlatformFile file = node.getLocalFile();
            handleVCItem(node, file);
        }

        private void handleVCItem(Node node, PlatformFile file) throws CommandFailedException, OperationVetoException {
            // An existing local file is returned as it is, without fetching a newer version.
            if (!file.exists()) getLatestVersionToFile(getHandler(), node, file);
            setResult(file);
        }

        @Override
        public void visitVersion(VersionNode node) throws CommandFailedException, OperationVetoException {
            try {
                // Example: a parent named "model.tar.gz" with version display name "3" gives
                // extension ".tar.gz" and fullExtension "_v3.tar.gz".
                String extension = getExtension(node.getDbParent());
                String fullExtension = "_v" + node.getDisplayName() + extension;

                PlatformFile file = PlatformManager.createTempFile(TEMPPREFIX, fullExtension);
                file.toFile().deleteOnExit();
                // get that version
                BasicGetVersionParam param = new BasicGetVersionParam(file);
                // The version content is written into the temp file named in the parameter.
                node.getVersion(getHandler(), param);
                setResult(file);
            } catch (IOException ex) {
                throw new CommandFailedException(ex);
            }

        }

        @Override
        public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException {
        }

        @Override
        public void visitLabel(LabelNode node) throws CommandFailedException, OperationVetoException {
            try {
                DbNode parent = node.getDbParent();
                String extension = getExtension(parent);
                PlatformFile file = PlatformManager.createTempFile(TEMPPREFIX, extension);
                file.toFile().deleteOnExit();
                // The label drives a get-version command executed against the label's parent,
                // writing into the temp file.
                GetVersionCommand param = GetVersionCommand.create(null, node);
                param.setLocalFile(file);
                param.executeGetVersion(getHandler(), parent);
                setResult(file);

            } catch (IOException ex) {
                throw new CommandFailedException(ex);
            }
        }

        @Override
        public void visitNode(Node node) throws CommandFailedException {
            // Fallback for node types without their own visit method.
            throw new CommandFailedException("Invalid node type: " + node.getClass().getName());
        }

        private String getExtension(Node node) throws CommandFailedException {
            String name = node.getName();
            String extension = "";
            // The first dot is used, so "a.b.c" yields ".b.c", and a name without a dot yields "".
            int i = name.indexOf('.');
            if (i >= 0) extension = name.substring(i);
            return extension;
        }
    }

    public static PlatformFile getLatestVersionToTempFile(ResponseHandler responseHandler, Node node) throws IOException, CommandFailedException, OperationVetoException {
        PlatformFile file = PlatformManager.createTempFile(TEMPPREFIX, null);
        // Marked for deletion on JVM exit through a java.io.File built from the absolute path.
        new File(file.getAbsolutePath()).deleteOnExit();
        return getLatestVersionToFile(responseHandler, node, file);
    }

    /**
     * Shared by handleVCItem and getLatestVersionToTempFile, and returns the same file it was
     * given so callers can chain it.
     */
    private static PlatformFile getLatestVersionToFile(ResponseHandler responseHandler, Node node, PlatformFile file) throws CommandFailedException, OperationVetoException {
        GetLatestVersionCommand param = GetLatestVersionCommand.create();
        param.setLocalFile(file);
        param.executeGetLatestVersion(responseHandler, node);
        return file;
    }


}
