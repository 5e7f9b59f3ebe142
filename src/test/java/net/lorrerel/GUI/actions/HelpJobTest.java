package net.lorrerel.GUI.actions;

import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.WindowManager;
import net.lorrerel.JXDK.JXDKUtilities;

import org.junit.Test;

/**
 * Help: when the documentation can't be had from the server, the documentation action falls back
 * to the JavaHelp help set of a help jar in the client's help folder and shows it in a help window.
 */
public class HelpJobTest {

    /**
     * Writes one entry of the help jar, its text as UTF-8 bytes; each entry is closed before the
     * next one is started.
     */
    private static void put(JarOutputStream jar, String name, String text) throws Exception {
        jar.putNextEntry(new ZipEntry(name));
        jar.write(text.getBytes(StandardCharsets.UTF_8));
        jar.closeEntry();
    }

    @Test
    public void documentationFallsBackToHelpSet() throws Exception {
        JXDKUtilities.initConfiguration();
        File client = Files.createTempDirectory("client").toFile();
        File help = new File(client, "help");
        help.mkdir();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(help, "editor_help.jar")))) {
            // The help set names its map and its table of contents by entry name, so map.jhm,
            // toc.xml and top.html must sit beside it at the jar's root. Its title, Editor Help,
            // is the window title the loop below looks for.
            put(jar, "editor_help.hs", "<?xml version='1.0' encoding='ISO-8859-1' ?><helpset version=\"2.0\"><title>Editor Help</title>"
                    + "<maps><homeID>top</homeID><mapref location=\"map.jhm\"/></maps><view><name>TOC</name><label>Contents</label>"
                    + "<type>javax.help.TOCView</type><data>toc.xml</data></view></helpset>");
            put(jar, "map.jhm", "<?xml version='1.0' encoding='ISO-8859-1' ?><map version=\"2.0\"><mapID target=\"top\" url=\"top.html\"/></map>");
            put(jar, "toc.xml", "<?xml version='1.0' encoding='ISO-8859-1' ?><toc version=\"2.0\"><tocitem target=\"top\" text=\"Start\"/></toc>");
            put(jar, "top.html", "<html><body>Start</body></html>");
        }
        // The action looks for the help folder under the client's folder; user.dir is not restored
        // and stays set for the rest of the test run.
        System.setProperty("user.dir", client.getAbsolutePath());
        final JFrame editor = new JFrame("Editor");
        // The editor frame is registered on the event thread before the action is given it as its
        // parent.
        SwingUtilities.invokeAndWait(() -> WindowManager.getInstance().addWindow(editor, false));
        // a server that serves no documentation: the fallback help set is opened on the GUI thread
        OpenDocumentationAction.openWebsite("127.0.0.1:9", "Documentation/index.html", editor, ".*help\\.hs");
        boolean shown = false;
        // The help window opens later on the GUI thread, so every frame is polled up to 100 times
        // at 100 ms, about 10 s in all.
        for (int i = 0; i < 100 && !shown; i++) {
            Thread.sleep(100);
            for (Frame frame : Frame.getFrames()) {
                shown |= frame.isShowing() && "Editor Help".equals(frame.getTitle());
            }
        }
        assertTrue("the help window shows the help set", shown);
    }
}
