package com.dratetro.application;

import static org.junit.Assert.assertNotNull;

import com.dratetro.workgroup.abplugins.interfaces.AvCheckinFolderCmd;
import com.dratetro.workgroup.media.util.UMID;

import com.dratetro.application.action.ReloadMonitorAction;
import com.dratetro.application.event.ClipMediaSelection;
import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.DbCreateMediaCommand;
import com.dratetro.editor.ui.event.HeadFrameServiceEvent;
import com.dratetro.editor.ui.event.HeadFrameServiceListener;
import com.dratetro.editor.ui.model.ModelElement;
import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.editor.ui.model.service.HeadFrameService;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.Icon;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.viewer.JMFInitializer;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.commands.CreateAbstractAssetCommand;
import net.lorrerel.JXDK.commands.CreateFolderCommand;

/**
 * The server stand-in on a free loopback port (once per JVM) with its project logged in to as the
 * editor does; the client's URLs go to port 80 and the JDK's proxy settings route them to the
 * stand-in.
 */
public final class StandIn {

    /**
     * Built once per JVM and shared by all tests; access goes through the synchronized project().
     */
    private static ProjectNode project;

    /**
     * Not guarded by a lock; editor() is to be called on the EDT only.
     */
    private static boolean editor;

    public static synchronized ProjectNode project() throws Exception {
        if (project == null) {
            System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
            // The JDK caches one handler per protocol on first use. Opening an http URL while the
            // handler packages are cleared caches the JDK's own http handler, which honours the
            // proxy properties below. The property is then restored.
            String handlers = System.clearProperty("java.protocol.handler.pkgs");
            // openConnection does not connect; it only looks up and caches the handler.
            new URL("http://127.0.0.1/").openConnection();
            if (handlers != null) {
                System.setProperty("java.protocol.handler.pkgs", handlers);
            }
            JXDKUtilities.initConfiguration();
            File folder = Files.createTempDirectory("mediatest").toFile();
            // Port 0 lets the system pick a free port; the port actually bound is read back.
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

    /** A new folder in the project. */
    public static FolderNode folder(String name) throws Exception {
        ProjectNode project = project();
        return CreateFolderCommand.create(name).executeCreateFolder(new ResponseHandler(), project);
    }

    /** A master clip of 25 fps starting at 00:00:00:00, linked in the folder. */
    public static DbNode masterClip(FolderNode folder, String name, String duration) throws Exception {
        // The command answers a link in the folder. The properties go on its target, the clip
        // itself, and the caller gets the link.
        DbNode link = CreateAbstractAssetCommand.create(name, "masterclip", false).executeCreateAbstractAsset(new ResponseHandler(), folder);
        DbNode clip = (DbNode) ((LinkNode) link).getTarget();
        clip.properties().set(PropertyKey.FPS, "25");
        clip.properties().set(PropertyKey.START, "00:00:00:00");
        // A timecode at 25 fps, e.g. "00:00:02:00" is 50 frames.
        clip.properties().set(PropertyKey.DURATION, duration);
        return link;
    }

    /**
     * A clip of one second checked in to the folder with a head frame of one colour, the picture
     * beside its XML mob description, as the editor's import finds it. Answers the clip's link.
     */
    public static DbNode headFrameClip(FolderNode folder, String name, Color color) throws Exception {
        File dir = Files.createTempDirectory("headframe").toFile();
        BufferedImage picture = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 320, 240);
        ImageIO.write(picture, "jpg", new File(dir, name + ".jpg"));
        // The UMID is built from nanoTime, so each call checks in a new mob. A duration of 25
        // frames is one second at 25 fps.
        String xml = "<moblist><mob id=\"" + new UMID(System.nanoTime(), 1) + "\" name=\"" + name + "\" type=\"clip\" tracks=\"V1\" duration=\"25\"><attributes>"
                + "<attr name=\"FPS\" type=\"S\">25</attr><attr name=\"Start\" type=\"S\">00:00:00:00</attr></attributes></mob></moblist>";
        Files.write(new File(dir, name + ".xml").toPath(), xml.getBytes("UTF-8"));
        AvCheckinFolderCmd checkin = AvCheckinFolderCmd.create();
        checkin.setBinaryFile(new File(dir, name + ".xml").getPath());
        checkin.setHeadframeFile(new File(dir, name + ".jpg").getPath());
        return (DbNode) checkin.execute(new ResponseHandler(), folder);
    }

    /**
     * Imports a media file into the folder as the editor's import (AvImportAction) checks in an
     * XML mob description: a master clip of 25 fps with one file mob of the given track and
     * resolution that locates the file. Answers the clip's link.
     */
    public static DbNode importClip(FolderNode folder, String name, File media, String track, int vcid, int frames) throws Exception {
        return importClip(folder, name, media, track, vcid, frames, "");
    }

    /** As importClip above, the file mob's locator with the given further attributes. */
    public static DbNode importClip(FolderNode folder, String name, File media, String track, int vcid, int frames, String attributes) throws Exception {
        // Mob and locator ids share n and differ in the second argument (1 and 2), so they are
        // distinct but made together.
        long n = System.nanoTime();
        String xml = "<moblist><mob id=\"" + new UMID(n, 1) + "\" name=\"" + name + "\" type=\"clip\" tracks=\"" + track
                + "\" duration=\"" + frames + "\"><attributes><attr name=\"name\" type=\"U\">" + name + "</attr><attr name=\"FPS\" type=\"S\">25</attr><attr name=\"Start\" type=\"S\">00:00:00:00</attr>"
                + "</attributes><locators><locator id=\"" + new UMID(n, 2) + "\" path=\"" + media.getPath() + "\" name=\"" + name + "." + track
                + "\" type=\"" + track + "\" resolution=\"" + vcid + "\" format=\"VC" + vcid + "\" size=\"" + media.length() / 1024 + "\"" + attributes + "/></locators></mob></moblist>";
        // Written beside the media file; a description of the same name already there is
        // overwritten.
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
            // Set before the install, so an install that throws is not tried again in this JVM.
            editor = true;
            // setInstance is not public; it is static, hence the null target.
            Method install = Application.class.getDeclaredMethod("setInstance", Application.class);
            install.setAccessible(true);
            install.invoke(null, EditorApplication.createApplication());
            JMFInitializer.init();
            ActionManager.getActionFactory().getAction(ReloadMonitorAction.class);
        }
    }

    /** The clip of the link, opened as the selection job opens the selected node. */
    public static Clip open(DbNode link) throws Exception {
        return (Clip) DbCreateMediaCommand.create().execute(new ResponseHandler(), link);
    }

    /**
     * A movie of 250 frames (TestMovie) imported as the clip of the name into a new folder of the
     * project, opened as the selection job opens it.
     */
    public static Clip movieClip(String folder, String name) throws Exception {
        FolderNode imports = folder(folder);
        File movie = new File(Files.createTempDirectory("media").toFile(), name + ".mov");
        TestMovie.write(movie, 250);
        // A file mob of track V1 covering all 250 frames of the movie.
        return open(importClip(imports, name, movie, "V1", 1509, 250));
    }

    /** The selection of the clip with its model, as the editor makes it when the clip is selected. */
    public static ClipMediaSelection selection(final Clip clip) throws Exception {
        return SwingTask.invokeAndWait(new Callable<ClipMediaSelection>() {
            public ClipMediaSelection call() throws Exception {
                editor();
                ClipMediaSelection selection = new ClipMediaSelection(clip);
                selection.createModel();
                return selection;
            }
        });
    }

    /**
     * The head frame that the selection model's head frame service resolves for the element the
     * callable answers (called on the EDT, where the frame is requested), drawn into an image.
     */
    public static BufferedImage headFrame(final ClipMediaSelection selection, final Callable<? extends ModelElement<?>> element) throws Exception {
        // Hands the event from the thread that resolves it to this test thread.
        final BlockingQueue<HeadFrameServiceEvent> resolved = new LinkedBlockingQueue<HeadFrameServiceEvent>();
        SwingTask.invokeAndWait(new Callable<Void>() {
            public Void call() throws Exception {
                ModelElement<?> requested = element.call();
                HeadFrameService service = selection.createModel().getService(Capability.HEAD_FRAME);
                // The listener is added before the request, so a frame resolved at once is still
                // caught.
                service.addHeadFrameListener(new HeadFrameServiceListener() {
                    public void headFrameResolved(HeadFrameServiceEvent event) {
                        resolved.add(event);
                    }
                });
                service.requestHeadFrame(requested, new Dimension(384, 288));
                return null;
            }
        });
        // Waits at most 20 s; a null event fails the assertion below.
        HeadFrameServiceEvent event = resolved.poll(20000, TimeUnit.MILLISECONDS);
        assertNotNull("head frame resolved", event);
        Icon icon = event.getHeadFrame().getIcon();
        // The icon is painted into an RGB image so that its pixels can be read whatever kind of
        // icon it is.
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
        icon.paintIcon(null, image.getGraphics(), 0, 0);
        return image;
    }

    /** Carries out the action's work on the node as the executor's worker thread does. */
    public static void perform(AsynchronousExecutor executor, Node node) throws Exception {
        // performAction is not public. It runs here on the calling thread, not on the executor's
        // worker thread.
        Method perform = AsynchronousExecutor.class.getDeclaredMethod("performAction", Node.class, ResponseHandler.class);
        perform.setAccessible(true);
        perform.invoke(executor, node, new ResponseHandler());
    }
}
