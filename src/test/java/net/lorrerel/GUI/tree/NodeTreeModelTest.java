package net.lorrerel.GUI.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import net.lorrerel.GUI.util.icons.DefaultIconFactory;
import net.lorrerel.GUI.util.icons.IconFactory;
import net.lorrerel.GUI.util.icons.IconMutator;
import com.dratetro.application.StandIn;

import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.DefaultNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CreateFolderCommand;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.filters.NodeFilter;

import org.junit.Before;
import org.junit.Test;

/**
 * The node tree model loads the children of a node when they are first asked for (filtered and
 * sorted) and follows the node events for the nodes it has loaded.
 */
public class NodeTreeModelTest {

    /** A node whose children are a plain list. */
    static class TestNode extends DefaultNode {
        final String name;
        final TestNode parent;
        final List<Node> kids = new ArrayList<Node>();
        /**
         * Counts children() calls, so a test can tell whether the model fetched the list again or
         * used what it had loaded.
         */
        int childrenCalls;
        /**
         * Holds only the latest call's thread; each children() call overwrites it.
         */
        boolean childrenOnEventThread;

        /**
         * A non-null parent gets this node appended to its kids, so nodes are built in insertion
         * order and the model must sort them itself.
         */
        TestNode(String name, TestNode parent) {
            this.name = name;
            this.parent = parent;
            if (parent != null)
                parent.kids.add(this);
        }

        public Children children() {
            childrenCalls++;
            childrenOnEventThread = SwingUtilities.isEventDispatchThread();
            // kids is read at each call, so a test that edits it changes what the next fetch
            // returns.
            return JXDKUtilities.children(kids);
        }

        public Node getParent() {
            return parent;
        }

        public String getName() {
            return name;
        }
    }

    /** Records the tree model events. */
    static final class Recorder implements TreeModelListener {
        /**
         * One entry per event: its type followed by the child indices, e.g. inserted[2]. A
         * structure change has null indices and reads structurenull, since Arrays.toString(null)
         * is "null".
         */
        final List<String> events = new ArrayList<String>();
        /**
         * The most recent event, kept whole for checks beyond the recorded text.
         */
        TreeModelEvent last;

        public void treeNodesChanged(TreeModelEvent e) {
            record("changed", e);
        }

        public void treeNodesInserted(TreeModelEvent e) {
            record("inserted", e);
        }

        public void treeNodesRemoved(TreeModelEvent e) {
            record("removed", e);
        }

        public void treeStructureChanged(TreeModelEvent e) {
            record("structure", e);
        }

        private void record(String type, TreeModelEvent e) {
            events.add(type + Arrays.toString(e.getChildIndices()));
            last = e;
        }
    }

    /**
     * The shared fixture, rebuilt by setUp before each test, so no test sees another's added or
     * removed nodes.
     */
    private TestNode root;
    private TestNode folderB;
    private TestNode fileA;
    private TestNode fileC;

    @Before
    public void setUp() {
        root = new TestNode("root", null);
        // Children are added as b, A, c, and the model lists them A, b, c. Together with B2
        // landing between b and c later, this shows the sort ignores case.
        folderB = new TestNode("b", root);
        fileA = new TestNode("A", root);
        fileC = new TestNode("c", root);
        // b gets one child, so it is not a leaf, and findPath has a third level to reach.
        new TestNode("inner", folderB);
    }

    /**
     * getChildCount and getChild trigger the parent's load if it has not happened yet, so reading
     * names also loads them.
     */
    private static List<String> childNames(NodeTreeModel model, Object parent) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < model.getChildCount(parent); i++)
            names.add(((TestNode) ((TreeNodeWrapper) model.getChild(parent, i)).getNode()).name);
        return names;
    }

    /**
     * Fires node events as the program does: off the event thread (listeners such as the
     * SelectionManager assert that); the model hands them to the event thread, so wait for it.
     */
    private static void onEventThread(Runnable r) throws Exception {
        // The event is fired on the calling thread. The empty invokeAndWait task then runs only
        // after every task queued before it, including the model's handling of that event, so the
        // model is up to date on return.
        r.run();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    @Test
    public void loadsChildrenOnceSortedByDisplayNameAndFiltered() throws Exception {
        // Creating the model fetches nothing: childrenCalls is still 0 until children are first
        // asked for.
        NodeTreeModel model = new NodeTreeModel(root);
        Object wrapper = model.getRoot();
        assertEquals(root, ((TreeNodeWrapper) wrapper).getNode());
        assertEquals(0, root.childrenCalls);

        // Sorted as A, b, c though they were added as b, A, c.
        assertEquals(Arrays.asList("A", "b", "c"), childNames(model, wrapper));
        model.getChildCount(wrapper);
        // The second getChildCount uses the loaded list, so childrenCalls stays at 1.
        assertEquals("children are fetched only once", 1, root.childrenCalls);

        NodeFilter notC = new NodeFilter() {
            public boolean accept(Node node) {
                return node != fileC;
            }

            public java.util.Collection getKeys() {
                return NO_KEYS_NEEDED;
            }
        };
        // After setFilter, c is gone from the root's children; whether the list was fetched again
        // is not checked here.
        model.setFilter(notC);
        assertEquals(Arrays.asList("A", "b"), childNames(model, model.getRoot()));
    }

    /**
     * A clip checked in as Debug > Av import does lies at the project root as an item named by its
     * mob id; the tree shows it under its display name, as the content view does.
     */
    @Test
    public void showsAClipUnderItsDisplayName() throws Exception {
        // A project with an Imported folder and a clip imported from a one-byte media file; the
        // clip is the link's target, and findPath finds it from the project root.
        ProjectNode project = StandIn.project();
        FolderNode folder = CreateFolderCommand.create("Imported").executeCreateFolder(new ResponseHandler(), project);
        File media = new File(Files.createTempDirectory("media").toFile(), "interview.wav");
        Files.write(media.toPath(), new byte[1]);
        Node clip = ((LinkNode) StandIn.importClip(folder, "interview", media, "A1", 1509, 25)).getTarget();
        final TreePath path = new NodeTreeModel(project).findPath(clip);
        final String[] shown = new String[1];
        // The path's last wrapper is read on the event thread; its toString must be the display
        // name, not the item's name.
        SwingUtilities.invokeAndWait(() -> shown[0] = path.getLastPathComponent().toString());
        assertEquals("interview", shown[0]);
    }

    /** The tree asks on the event thread; the server calls behind children() must not run there. */
    @Test
    public void childrenAskedForOnTheEventThreadAreFetchedOffIt() throws Exception {
        final NodeTreeModel model = new NodeTreeModel(root);
        // getChildCount is called on the event thread and still returns 3. The node records that
        // children() itself ran on another thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                assertEquals(3, model.getChildCount(model.getRoot()));
            }
        });
        assertEquals(1, root.childrenCalls);
        assertFalse(root.childrenOnEventThread);
    }

    /** A tree built over the model fetches its root's children once it is built, so what the fetch calls back finds it. */
    @Test
    public void rootChildrenAreFetchedOnceTheTreeIsBuilt() throws Exception {
        // tree[0] is set only once the NodeTree constructor has returned; children() records
        // whether that had happened when it was called.
        final NodeTree[] tree = new NodeTree[1];
        final boolean[] treeBuilt = new boolean[1];
        final TestNode callingBack = new TestNode("root", null) {
            public Children children() {
                treeBuilt[0] = tree[0] != null;
                return super.children();
            }
        };
        new TestNode("a", callingBack);
        SwingUtilities.invokeAndWait(() -> tree[0] = new NodeTree(callingBack));
        // Two rows are the root and its only child a.
        SwingUtilities.invokeAndWait(() -> assertEquals(2, tree[0].getRowCount()));
        assertTrue(treeBuilt[0]);
    }

    /** Fetching the children of a logged-out project needs the event thread itself (its logon dialog). */
    @Test
    public void childrenOfALoggedOutProjectAreLoadedThroughItsLogon() throws Exception {
        JXDKUtilities.initConfiguration();
        // A project on the loopback address that is not logged on; the TestNode below reports it
        // as its parent.
        final ProjectNode loggedOut = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"), null, null);
        TestNode project = new TestNode("project", null) {
            public Node getParent() {
                return loggedOut;
            }

            // children() needs the event thread, as a logon dialog would. The model's load must
            // let the event thread run tasks while it waits, or the two wait on each other.
            public Children children() {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                        }
                    });
                }
                catch (Exception ex) {
                    throw new AssertionError(ex);
                }
                return super.children();
            }
        };
        new TestNode("asset", project);
        final NodeTreeModel model = new NodeTreeModel(project);
        final int[] count = new int[1];
        final CountDownLatch loaded = new CountDownLatch(1);
        // getChildCount runs on the event thread, which then waits for a fetch that itself waits
        // for the event thread. If that deadlocks, the latch times out after 10 seconds.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                count[0] = model.getChildCount(model.getRoot());
                loaded.countDown();
            }
        });
        assertTrue("the event thread waits for a fetch that waits for it", loaded.await(10, TimeUnit.SECONDS));
        // One child: asset.
        assertEquals(1, count[0]);
    }

    @Test
    public void leafFilterStopsExpansion() {
        NodeTreeModel model = new NodeTreeModel(root);
        // An accepted node counts as a leaf. A and c (and inner) are leaves, while root and b are
        // rejected and so can expand.
        model.setLeafFilter(new NodeFilter() {
            public boolean accept(Node node) {
                return node != folderB && node != root;
            }

            public java.util.Collection getKeys() {
                return NO_KEYS_NEEDED;
            }
        });
        Object rootWrapper = model.getRoot();
        // Index 1 is b in the sorted order A, b, c.
        Object b = model.getChild(rootWrapper, 1);
        assertFalse(model.isLeaf(b));
        assertEquals(1, model.getChildCount(b));
        Object a = model.getChild(rootWrapper, 0);
        assertTrue(model.isLeaf(a));
        assertEquals(0, model.getChildCount(a));
    }

    @Test
    public void findPathLoadsTheAncestors() {
        NodeTreeModel model = new NodeTreeModel(root);
        Node inner = folderB.kids.get(0);
        // Neither the root's nor b's children are loaded yet; findPath loads them to build root,
        // b, inner (three components).
        TreePath path = model.findPath(inner);
        assertNotNull(path);
        assertEquals(3, path.getPathCount());
        assertEquals(folderB, ((TreeNodeWrapper) path.getPathComponent(1)).getNode());
        assertEquals(inner, ((TreeNodeWrapper) path.getLastPathComponent()).getNode());
        // x has no parent, so nothing leads from it back to the model's root.
        assertNull("a node outside the tree has no path", model.findPath(new TestNode("x", null)));
    }

    @Test
    public void followsAddedRemovedAndFlushedChildren() throws Exception {
        final NodeTreeModel model = new NodeTreeModel(root);
        final Recorder recorder = new Recorder();
        model.addTreeModelListener(recorder);
        // The root's children are loaded first, because events for a parent that has not been
        // loaded are ignored.
        assertEquals(3, model.getChildCount(model.getRoot()));

        // B2 is added to kids and then announced. Sorted as A, b, B2, c, it lands at index 2,
        // which the inserted event reports.
        final TestNode added = new TestNode("B2", root);
        onEventThread(new Runnable() {
            public void run() {
                NodeEventModel.getInstance().fireNodesAddedEvent(root, Collections.singletonList(added));
            }
        });
        assertEquals(Arrays.asList("A", "b", "B2", "c"), childNames(model, model.getRoot()));
        assertEquals("inserted[2]", recorder.events.get(recorder.events.size() - 1));

        // A was at index 0, so the removal reports [0], and the model drops A's wrapper.
        root.kids.remove(fileA);
        onEventThread(new Runnable() {
            public void run() {
                NodeEventModel.getInstance().fireNodesRemovedEvent(root, Collections.singletonList(fileA));
            }
        });
        assertEquals(Arrays.asList("b", "B2", "c"), childNames(model, model.getRoot()));
        assertEquals("removed[0]", recorder.events.get(recorder.events.size() - 1));
        assertNull("the removed node is forgotten", model.getWrapper(fileA));

        // A flush carries no list of changes. The model fires a structure change with null indices
        // and fetches again, now without c.
        root.kids.remove(fileC);
        onEventThread(new Runnable() {
            public void run() {
                NodeEventModel.getInstance().fireNodeFlushedEvent(root, 0);
            }
        });
        assertEquals("structurenull", recorder.events.get(recorder.events.size() - 1));
        assertEquals("a flush loads the children again", Arrays.asList("b", "B2"), childNames(model, model.getRoot()));

        // After dispose the model ignores node events, so adding z records nothing.
        model.dispose();
        int count = recorder.events.size();
        onEventThread(new Runnable() {
            public void run() {
                NodeEventModel.getInstance().fireNodesAddedEvent(root, Collections.singletonList(new TestNode("z", root)));
            }
        });
        assertEquals("a disposed model ignores events", count, recorder.events.size());
    }

    @Test
    public void eventsOfUnloadedParentsAreIgnored() throws Exception {
        final NodeTreeModel model = new NodeTreeModel(root);
        Recorder recorder = new Recorder();
        model.addTreeModelListener(recorder);
        // b's children were never loaded, so this event makes no tree event. The first load later
        // fetches both inner and new.
        final TestNode added = new TestNode("new", folderB);
        onEventThread(new Runnable() {
            public void run() {
                NodeEventModel.getInstance().fireNodesAddedEvent(folderB, Collections.singletonList(added));
            }
        });
        assertTrue(recorder.events.isEmpty());
        // Index 1 is b.
        Object b = model.getChild(model.getRoot(), 1);
        assertEquals("the later load sees the added child", 2, model.getChildCount(b));
    }

    /**
     * The icon factory may wait for the lock of a closing connection while the closing waits for
     * the event thread (logout): painting a row must not wait for the factory, and shows its icon
     * once it has answered.
     */
    @Test
    public void rowsArePaintedWithoutWaitingForTheIconFactory() throws Exception {
        final CountDownLatch answer = new CountDownLatch(1);
        final Icon icon = new ImageIcon(new java.awt.image.BufferedImage(7, 7, java.awt.image.BufferedImage.TYPE_INT_ARGB));
        IconFactory previous = IconFactory.getInstance();
        // getIcon blocks until answer is counted down. The previous factory is restored in
        // finally, because IconFactory is shared by every test.
        IconFactory.setInstance(new DefaultIconFactory(Collections.<IconMutator>emptyList()) {
            public Icon getIcon(Node node) {
                try {
                    answer.await();
                }
                catch (InterruptedException ex) {
                    throw new AssertionError(ex);
                }
                return icon;
            }
        });
        try {
            final NodeTreeModel model = new NodeTreeModel(root);
            final JTree tree = new JTree(model);
            final NodeTreeCellRenderer renderer = new NodeTreeCellRenderer();
            final Icon[] shown = new Icon[1];
            final CountDownLatch painted = new CountDownLatch(1);
            // The renderer is called on the event thread while getIcon is blocked; it must return
            // within the timeout, showing some other icon.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    shown[0] = ((JLabel) renderer.getTreeCellRendererComponent(tree, model.getRoot(), false, false, false, 0, false)).getIcon();
                    painted.countDown();
                }
            });
            assertTrue("the event thread waited for the icon factory", painted.await(10, TimeUnit.SECONDS));
            // The blocked factory has not answered, so its icon cannot be the one shown.
            assertTrue(shown[0] != icon);
            answer.countDown();
            // After the factory answers, the row is rendered again every 50 ms, up to 100 times
            // (about five seconds), until it shows the factory's icon.
            for (int i = 0; i < 100 && shown[0] != icon; i++) {
                Thread.sleep(50);
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        shown[0] = ((JLabel) renderer.getTreeCellRendererComponent(tree, model.getRoot(), false, false, false, 0, false)).getIcon();
                    }
                });
            }
            assertTrue("the factory's icon is shown once it answered", shown[0] == icon);
        }
        finally {
            // Releases a getIcon still blocked if the test failed early; counting down a latch
            // already at zero does nothing.
            answer.countDown();
            IconFactory.setInstance(previous);
        }
    }
}
