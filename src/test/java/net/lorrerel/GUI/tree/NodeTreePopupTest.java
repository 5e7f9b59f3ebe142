/*
 * Checks that a right-button press on a row of one node tree, while a second tree holds the focus
 * and its own selection, makes the popup builder see the pressed row's node as the
 * SelectionManager's selection. The test installs a recording popup builder, builds both trees on
 * the event thread, registers each with the SelectionManager and moves the focus to the second
 * tree. It then waits until the manager reports that tree as the source, dispatches a synthetic
 * press on the first tree and polls the recorded selections. Each wait polls at most 100 times at
 * 100 ms, so about ten seconds.
 */
package net.lorrerel.GUI.tree;

import static org.junit.Assert.assertEquals;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.menu.MenuBuilderFactory;
import net.lorrerel.GUI.menu.MenuCreator;
import net.lorrerel.GUI.menu.PopupMenuBuilder;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;

/**
 * A right click on a row of a node tree opens the application's popup menu (the editor installs
 * its EditorPopupBuilder as the default before the trees are built) for that row: its actions take
 * their nodes from the SelectionManager, also when another view had the focus.
 */
public class NodeTreePopupTest {

    @Test
    public void rightClickWhileAnotherViewHasTheFocusOpensThePopupOfTheClickedRow() throws Exception {
        JXDKUtilities.initConfiguration();
        // Synchronized because the builder adds to it on the event thread while the test thread
        // reads it through last.
        final List<List<Node>> asked = Collections.synchronizedList(new ArrayList<List<Node>>());
        MenuBuilderFactory.setDefaultPopupMenuBuilder(new PopupMenuBuilder() {
            public MenuCreator getPopupMenu(InputEvent firingEvent) {
                // Records what the SelectionManager holds at the moment the popup is asked for;
                // the empty MenuCreator returned means only this record matters to the test.
                asked.add(SelectionManager.getInstance().getSelectedNodes());
                return new MenuCreator();
            }
        });
        final Node clicked = new NodeTreeModelTest.TestNode("project", null);
        // An array, so that the Runnable running on the event thread can hand the built trees back
        // to the test thread.
        final NodeTree[] trees = new NodeTree[2];
        final JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                trees[0] = new NodeTree(new NodeTreeModel(clicked));
                trees[1] = new NodeTree(new NodeTreeModel(new NodeTreeModelTest.TestNode("file", null)));
                frame.add(trees[0], BorderLayout.WEST);
                frame.add(trees[1], BorderLayout.EAST);
                frame.setSize(400, 200);
                frame.setVisible(true);
                // Each tree is registered with its own node selection model, so the manager can
                // tell which tree is the source of the current selection.
                for (NodeTree tree : trees)
                    SelectionManager.getInstance().register(tree, tree.getNodeSelectionModel());
            }
        });
        // the other view has the focus and a selection of its own
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                trees[1].setSelectionRow(0);
                trees[1].requestFocus();
            }
        });
        try {
            // Without this wait the press could arrive before trees[1] is the source, and the test
            // would not cover the other-view case; after 100 tries the loop gives up without
            // failing, and the final assertion decides.
            for (int i = 0; i < 100 && SelectionManager.getInstance().getSourceComponent() != trees[1]; i++)
                Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    Rectangle row = trees[0].getRowBounds(0);
                    // The point row.x + 1, row.y + 1 lies inside row 0 of the first tree; BUTTON3
                    // with popupTrigger true makes it the right-button press that asks for the
                    // popup.
                    trees[0].dispatchEvent(new MouseEvent(trees[0], MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                            InputEvent.BUTTON3_DOWN_MASK, row.x + 1, row.y + 1, 1, true, MouseEvent.BUTTON3));
                }
            });
            // The popup may be built after dispatchEvent returns, so the test polls until the last
            // record is the clicked node alone or 100 tries pass.
            for (int i = 0; i < 100 && !Collections.singletonList(clicked).equals(last(asked)); i++)
                Thread.sleep(100);
            assertEquals(Collections.singletonList(clicked), last(asked));
        }
        finally {
            // Disposes on the event thread even when the assertion fails.
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /**
     * Returns the newest recorded selection, or null while the builder has not been called;
     * holding the list's lock keeps isEmpty and get consistent against a concurrent add.
     */
    private static List<Node> last(List<List<Node>> asked) {
        synchronized (asked) {
            return asked.isEmpty() ? null : asked.get(asked.size() - 1);
        }
    }
}
