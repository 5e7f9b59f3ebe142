package com.dratetro.application;

import com.dratetro.workgroup.abplugins.interfaces.AvCheckinFolderCmd;
import com.dratetro.workgroup.media.util.UMID;

import com.dratetro.application.action.ReloadMonitorAction;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.viewer.JMFInitializer;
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

    private static boolean editor;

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

    /**
     * Imports a media file into the folder as the editor's import (AvImportAction) checks in an
     * XML mob description: a master clip of 25 fps with one file mob of the given track and
     * resolution that locates the file. Answers the clip's link.
     */
    public static DbNode importClip(FolderNode folder, String name, File media, String track, int vcid, int frames) throws Exception {
        long n = System.nanoTime();
        String xml = "<moblist><mob id=\"" + new UMID(n, 1) + "\" name=\"" + name + "\" type=\"clip\" tracks=\"" + track
                + "\" duration=\"" + frames + "\"><attributes><attr name=\"name\" type=\"U\">" + name + "</attr><attr name=\"FPS\" type=\"S\">25</attr><attr name=\"Start\" type=\"S\">00:00:00:00</attr>"
                + "</attributes><locators><locator id=\"" + new UMID(n, 2) + "\" path=\"" + media.getPath() + "\" name=\"" + name + "." + track
                + "\" type=\"" + track + "\" resolution=\"" + vcid + "\" format=\"VC" + vcid + "\" size=\"" + media.length() / 1024 + "\"/></locators></mob></moblist>";
        File description = new File(media.getParentFile(), name + ".xml");
        Files.write(description.toPath(), xml.getBytes("UTF-8"));
        AvCheckinFolderCmd checkin = AvCheckinFolderCmd.create();
        checkin.setBinaryFile(description.getPath());
        return (DbNode) checkin.execute(new ResponseHandler(), folder);
    }

    /**
     * Installs the editor application as ApplicationLauncher does (once per JVM) and sets up what
     * its start sets up before a player is built: JMF and the player's actions. Call on the EDT.
     */
    public static void editor() throws Exception {
        if (!editor) {
            editor = true;
            Method install = Application.class.getDeclaredMethod("setInstance", Application.class);
            install.setAccessible(true);
            install.invoke(null, EditorApplication.createApplication());
            JMFInitializer.init();
            ActionManager.getActionFactory().getAction(ReloadMonitorAction.class);
        }
    }
}
