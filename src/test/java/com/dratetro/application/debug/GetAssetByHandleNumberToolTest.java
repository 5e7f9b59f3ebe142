/*
 * Opens the handle lookup tool on a folder inside a new project and drives it only through its
 * Swing component tree. The helpers collect every component, type into each text field, fire Enter
 * at its key listeners, and poll its labels for expected text. The handle of a master clip's
 * target node is reduced to its digits and typed in, after which a label must name that clip; a
 * non-numeric text must bring up the not-found message. Each check polls up to 100 times at 50 ms,
 * about five seconds, because the answer is not awaited by the key press itself.
 */
package com.dratetro.application.debug;

import static org.junit.Assert.assertTrue;

import com.dratetro.application.StandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CreateFolderCommand;

import org.junit.Test;

/**
 * The debug menu's Get Asset Info By Handle tool against the server stand-in: typing a handle
 * number and Enter shows the asset with that handle; a text that is no handle shows that no asset
 * is found.
 */
public class GetAssetByHandleNumberToolTest {

    /**
     * Depth-first walk that adds each component before its descendants, so the list holds the
     * whole tree under the root.
     */
    private static void collect(Component c, List<Component> all) {
        all.add(c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, all);
            }
        }
    }

    /**
     * Reads the tree on the event thread into a fresh list on each call, so labels added by a
     * later answer are seen on the next poll.
     */
    private static List<Component> components(final GetAssetByHandleNumberTool tool) throws Exception {
        final List<Component> all = new ArrayList<Component>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                collect(tool.getContentPane(), all);
            }
        });
        return all;
    }

    private static boolean shows(GetAssetByHandleNumberTool tool, String text) throws Exception {
        for (Component c : components(tool)) {
            // Matches a substring of the label text and skips labels whose text is null.
            if (c instanceof JLabel && ((JLabel) c).getText() != null && ((JLabel) c).getText().contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void ask(GetAssetByHandleNumberTool tool, final String text) throws Exception {
        for (final Component c : components(tool)) {
            // Every text field in the tool gets the text and the key press, not only the first
            // one.
            if (c instanceof JTextField) {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        ((JTextField) c).setText(text);
                        // The event is handed straight to each registered key listener instead of
                        // being dispatched, so only listeners reacting in keyPressed see it.
                        KeyEvent enter = new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
                        for (KeyListener l : c.getKeyListeners()) {
                            l.keyPressed(enter);
                        }
                    }
                });
            }
        }
    }

    @Test
    public void typedHandleShowsThatAsset() throws Exception {
        ProjectNode project = StandIn.project();
        FolderNode folder = CreateFolderCommand.create("Handles").executeCreateFolder(new ResponseHandler(), project);
        DbNode clip = (DbNode) ((LinkNode) StandIn.masterClip(folder, "handle clip", "00:00:01:00")).getTarget();
        // The regex \D removes every non-digit, so a handle whose string form mixes digits with
        // other characters becomes the bare number that is typed.
        final String handle = clip.getHandle().toString().replaceAll("\\D", "");

        final GetAssetByHandleNumberTool[] tool = new GetAssetByHandleNumberTool[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // as the tool's action opens it on the selected node
                tool[0] = new GetAssetByHandleNumberTool(folder);
            }
        });
        // Typing starts only once the project name is shown, which is the sign that the tool has
        // finished opening.
        for (int i = 0; i < 100 && !shows(tool[0], project.getName()); i++) {
            Thread.sleep(50);
        }
        // it opens on the project
        assertTrue(shows(tool[0], project.getName()));
        ask(tool[0], handle);
        for (int i = 0; i < 100 && !shows(tool[0], "handle clip"); i++) {
            Thread.sleep(50);
        }
        assertTrue(shows(tool[0], "handle clip"));

        // a text that is no handle finds no asset
        ask(tool[0], "abc");
        for (int i = 0; i < 100 && !shows(tool[0], "Sorry, cannot find this asset"); i++) {
            Thread.sleep(50);
        }
        assertTrue(shows(tool[0], "Sorry, cannot find this asset"));
    }
}
