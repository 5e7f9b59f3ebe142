package com.dratetro.application;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.commands.CreateAbstractAssetCommand;

/**
 * The server stand-in on a free loopback port (once per JVM) with its project logged in to as the
 * editor does; the client's URLs go to port 80 and the JDK's proxy settings route them to the
 * stand-in.
 */
public final class StandIn {

    private static ProjectNode project;

    public static synchronized ProjectNode project() throws Exception {
        if (project == null) {
            System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
            String handlers = System.clearProperty("java.protocol.handler.pkgs");
            new URL("http://127.0.0.1/").openConnection();
            if (handlers != null) {
                System.setProperty("java.protocol.handler.pkgs", handlers);
            }
            JXDKUtilities.initConfiguration();
            File folder = Files.createTempDirectory("mediatest").toFile();
            int port = workgroupserver.Main.start(0, folder).getAddress().getPort();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", Integer.toString(port));
            System.setProperty("http.nonProxyHosts", "");
            project = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"),
                    UserAuthentification.fromClearStringPassword("Administrator", ""), null, WorkspaceNode.getInstance().getProjectGroup());
            project.login();
        }
        return project;
    }

    /** A master clip of 25 fps starting at 00:00:00:00, linked in the folder. */
    public static DbNode masterClip(FolderNode folder, String name, String duration) throws Exception {
        DbNode link = CreateAbstractAssetCommand.create(name, "masterclip", false).executeCreateAbstractAsset(new ResponseHandler(), folder);
        DbNode clip = (DbNode) ((LinkNode) link).getTarget();
        clip.properties().set(PropertyKey.FPS, "25");
        clip.properties().set(PropertyKey.START, "00:00:00:00");
        clip.properties().set(PropertyKey.DURATION, duration);
        return link;
    }
}
