package com.dratetro.workgroup.adminplugins;

import static org.junit.Assert.assertFalse;

import com.dratetro.application.StandIn;
import com.dratetro.workgroup.abplugins.interfaces.AvCreateProjectCommand;
import com.dratetro.workgroup.abplugins.util.WorkgroupUtil;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostUtil;
import com.dratetro.workgroup.gui.model.tracking.HostType;

import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.ServerNodeFactory;
import net.lorrerel.JXDK.UserAuthentification;

import org.junit.Test;

/**
 * A workgroup transfer preset aimed at a workgroup server host: the workgroup's information, as the
 * admin client's preset page fetches it, offers the workspaces of the online project that the admin
 * client's Create project makes there.
 */
public class TransferPresetWorkspacesTest {

    @Test
    public void aWorkgroupServerOffersItsWorkspaces() throws Exception {
        // The returned project is not used here.
        StandIn.project();
        UserAuthentification admin = UserAuthentification.fromClearStringPassword("Administrator", "");
        ServerNode server = ServerNodeFactory.getByName("127.0.0.1", admin);
        server.login(new ResponseHandler());
        // The online project is named after this tracking host's database name.
        String online = RemoteHostUtil.createTrackingHost("127.0.0.1", HostType.ONLINE).getDatabaseName();
        ((ProjectNode) AvCreateProjectCommand.create(online).execute(new ResponseHandler(), server)).logout();
        server.logout();
        // Fetched without a session of this test; the check is only that some workspace is
        // offered, not which one.
        WorkgroupUtil.RemoteWorkgroupInfo info = WorkgroupUtil.getWorkgroupInfo("127.0.0.1", admin, null, null);
        assertFalse(info.workspaces.isEmpty());
    }
}
