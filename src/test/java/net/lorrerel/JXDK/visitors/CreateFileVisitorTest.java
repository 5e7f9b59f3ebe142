package net.lorrerel.JXDK.visitors;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;

import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.commands.CreateFileCommand;
import net.lorrerel.JXDK.events.CreateFileEvent;
import net.lorrerel.JXDK.events.CreateFileListener;
import net.lorrerel.JXDK.events.NodeEventModel;

import org.junit.Test;

/** File creation in a project of the server stand-in, with create-file listeners. */
public class CreateFileVisitorTest {

    /** A pre-create listener renaming the file: the file is made under the new name. */
    @Test
    public void theFileIsCreatedFromTheCommandAPreCreateListenerChanged() throws Exception {
        System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
        String handlers = System.clearProperty("java.protocol.handler.pkgs");
        new URL("http://127.0.0.1/").openConnection();
        if (handlers != null) {
            System.setProperty("java.protocol.handler.pkgs", handlers);
        }
        File folder = Files.createTempDirectory("wgtest").toFile();
        JXDKUtilities.initConfiguration();
        int port = workgroupserver.Main.start(0, folder).getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
        System.setProperty("http.nonProxyHosts", "");
        ProjectNode project = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"),
                UserAuthentification.fromClearStringPassword("Administrator", ""), null,
                WorkspaceNode.getInstance().getProjectGroup());
        project.login();
        CreateFileListener listener = new CreateFileListener() {
            public void preCreateFile(CreateFileEvent e) {
                e.getParam().setName("renamed.txt");
            }

            public void postCreateFile(CreateFileEvent e) {
            }

            public void failedCreateFile(CreateFileEvent e) {
            }
        };
        NodeEventModel.getInstance().addCreateFileListener(listener);
        try {
            CreateFileCommand create = CreateFileCommand.create("notes.txt");
            create.setComment("given");
            create.setCreateLocalCopy(false);
            FileNode file = create.executeCreateFile(new ResponseHandler(), project);
            assertEquals("renamed.txt", file.getName());
        } finally {
            NodeEventModel.getInstance().removeCreateFileListener(listener);
        }
    }
}
