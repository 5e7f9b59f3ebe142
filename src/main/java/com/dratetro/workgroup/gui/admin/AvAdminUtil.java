package com.dratetro.workgroup.gui.admin;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.SyncWithCCSCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.ExceptionUtilities;
import net.lorrerel.common.Log;

public class AvAdminUtil {

    public static final PropertyKey IS_ARCHIVE_MANAGER = PropertyKey.get("_IsArchiveManager", 0);

    /**<p>Returns true, if the current server is an avid archive server, or the
     * key com.dratetro.workgroup.gui.admin.AvAdminUtil.simulateArchiveServer is set to true
     * in the configuration</p>
     *<p>Must not be invoked on the swing event dispatching thread!</p>
     * @return true, if the current server is an archive server or the configuration property
     * com.dratetro.workgroup.gui.admin.AvAdminUtil.simulateArchiveServer is set to true.
     */
    public static boolean isArchiveServer() throws CommandFailedException
    {
        // The configuration override is checked before the thread assertion, so simulating an
        // archive server works even when called on the event dispatch thread.
        if (Configuration.getInstance().getBoolean
            ("com.dratetro.workgroup.gui.admin.AvAdminUtil.simulateArchiveServer", false)) {
            return true;
        }

        // Fetching the server below blocks on the event dispatch thread via invokeAndWait, so
        // calling from that thread would be rejected here.
        DebugUtilities.assertIsNotGuiThread();
        ServerNode server = getServerFromModel();
        return isArchiveServer(server);
    }

    /**
     * Reads the model's server node on the event dispatch thread; the caller reads the field only
     * after invokeAndWait returns.
     */
    private static class ServerGetter implements Runnable
    {
        private ServerNode serverNode;

        public ServerNode getServerNode()
        {
            return serverNode;
        }

        public void run() {
            serverNode = AdministrationModel.getInstance().getServerNode();
        }
    }

    /**
     * <p>Checks the archive manager property of the given server.</p>
     * @return true, if the server is an avid archive server
     */
    public static boolean isArchiveServer(ServerNode server) throws CommandFailedException
    {
        if (server != null) {
            // A missing property reads as 0, so a server without the key counts as not an archive
            // server.
            int value = server.properties().getInt(IS_ARCHIVE_MANAGER, 0);

            // Only the exact value 1 marks an archive server; any other number, such as 2, yields
            // false.
            if (value == 1) {
                return true;
            }
        }
        return false;
    }

    public static boolean serverHasCapability(
        final CapabilityType capabilityType)
        throws CommandFailedException
    {
        DebugUtilities.assertIsNotGuiThread();
        ServerNode serverNode = getServerFromModel();

        // With no server selected in the model, every capability is reported as absent.
        if (serverNode == null) {
            return false;
        }

        return serverNode
                    .getCentralProjectNode()
                    .getConnection()
                    .getServerInfo()
                    .getCapabilities()
                    .contains(capabilityType);
    }

    /**
     * Returns the model's current server node, which may be null; the model is only read on the
     * event dispatch thread, handing off to it when called from another thread.
     */
    private static ServerNode getServerFromModel() throws CommandFailedException
    {
        try {
            ServerNode server;
            if (!SwingUtilities.isEventDispatchThread()) {
                ServerGetter getter = new ServerGetter();
                SwingTask.invokeAndWait(getter);
                server = getter.getServerNode();
            } else {
                server = AdministrationModel.getInstance().getServerNode();
            }
            return server;
        } catch (InterruptedException e) {
            // An interrupted wait is rethrown as a command failure type so callers only have to
            // handle CommandFailedException.
            throw new InterruptedCommandException(e);
        } catch (InvocationTargetException e) {
            // Unchecked causes from the runnable are rethrown as they are; the assertion below
            // marks a path where no such cause was forwarded.
            ExceptionUtilities.forwardUncheckedCause(e);
            throw new AssertionError(e); // shouldn't reach this
        }
    }

    /**
     * <p>
     *     Send a sync with ccs command to the server.
     * </p>
     * @param serverNode the serverNode.
     * @param aResponseHandler will be informed on command result.
     */
    public static void syncWithCCS(
        final ServerNode serverNode,
        final ResponseHandler aResponseHandler)
    {
        try {
            final SyncWithCCSCommand command = SyncWithCCSCommand.create("SyncAuthorization");
            // The command is sent to every child of the server node, each result going to the
            // given handler.
            serverNode.children().foreach(aResponseHandler, command);
        } catch (CommandFailedException e) {
            Log.write(e);
            ShowMessageDialogInvoker.handleException(e);
        } catch (OperationVetoException e) {
            Log.write(e);
        }
    }
}
