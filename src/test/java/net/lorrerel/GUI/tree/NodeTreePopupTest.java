package net.lorrerel.GUI.tree;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

import net.lorrerel.GUI.menu.MenuBuilderFactory;
import net.lorrerel.GUI.menu.MenuCreator;
import net.lorrerel.GUI.menu.PopupMenuBuilder;
import net.lorrerel.JXDK.JXDKUtilities;

/**
 * A right click on a row of a node tree opens the application's popup menu (the editor installs
 * its EditorPopupBuilder as the default before the trees are built).
 */
public class NodeTreePopupTest {

    @Test
    public void rightClickOnARowAsksTheApplicationsPopupBuilder() throws Exception {
        JXDKUtilities.initConfiguration();
        final List<InputEvent> asked = new ArrayList<InputEvent>();
        MenuBuilderFactory.setDefaultPopupMenuBuilder(new PopupMenuBuilder() {
            public MenuCreator getPopupMenu(InputEvent firingEvent) {
                asked.add(firingEvent);
                return new MenuCreator();
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                NodeTreeModelTest.TestNode root = new NodeTreeModelTest.TestNode("root", null);
                NodeTree tree = new NodeTree(new NodeTreeModel(root));
                tree.setSize(200, 200);
                Rectangle row = tree.getRowBounds(0);
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                        row.x + 1, row.y + 1, 1, true, MouseEvent.BUTTON3));
            }
        });
        assertEquals(1, asked.size());
    }
}
