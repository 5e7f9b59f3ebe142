/*
 * Opens the debug tool for handle lookup on the project's users folder, types that folder's handle
 * into the tool's first text field and presses Enter there. The test then checks that some label
 * in the tool shows the folder's database path. The tool is built and searched only on the event
 * thread, and both the field and the result are polled for, since they may appear later.
 */
package com.dratetro.application.debug;

import static org.junit.Assert.assertTrue;

import com.dratetro.application.StandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ProjectNode;

import org.junit.Test;

/**
 * The debug menu's Get Asset Info By Handle tool on an item without custom properties of its own
 * (the project's users group): it shows the item's information.
 */
public class AssetInfoOfAUserGroupTest {

    /**
     * Walks the component tree depth first and matches only a JLabel whose text is exactly the
     * given text.
     */
    private static boolean shows(Component c, String text) {
        if (c instanceof JLabel && text.equals(((JLabel) c).getText())) {
            return true;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                if (shows(child, text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void userGroupShowsItsPath() throws Exception {
        ProjectNode project = StandIn.project();
        DbNode users = project.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS);
        // Keeps only the handle's digits, the form the tool's field is given.
        final String handle = users.getHandle().toString().replaceAll("\\D", "");
        final String path = users.getDbPath();
        final GetAssetByHandleNumberTool[] tool = new GetAssetByHandleNumberTool[1];
        SwingUtilities.invokeAndWait(() -> tool[0] = new GetAssetByHandleNumberTool(project));
        final JTextField[] field = new JTextField[1];
        // Waits up to 100 rounds of 50 ms (5 s) for the tool to show its text field.
        for (int i = 0; i < 100 && field[0] == null; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> field[0] = find(tool[0].getContentPane()));
        }
        SwingUtilities.invokeAndWait(() -> {
            field[0].setText(handle);
            // The event goes straight to the field's key listeners rather than through the event
            // queue, so only listeners added to the field see it.
            KeyEvent enter = new KeyEvent(field[0], KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field[0].getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
        final boolean[] shown = new boolean[1];
        // Waits up to 200 rounds of 50 ms (10 s) for the lookup to show the path.
        for (int i = 0; i < 200 && !shown[0]; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> shown[0] = shows(tool[0].getContentPane(), path));
        }
        assertTrue("no information on " + path, shown[0]);
    }

    /**
     * Returns the first JTextField found depth first, or null when there is none yet, which keeps
     * the polling loop going.
     */
    private static JTextField find(Component c) {
        if (c instanceof JTextField) {
            return (JTextField) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JTextField f = find(child);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
