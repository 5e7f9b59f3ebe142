package net.lorrerel.GUI.tree;

import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import com.dratetro.application.StandIn;
import com.dratetro.workgroup.gui.util.associations.WorkgroupIconMutator;

import net.lorrerel.GUI.model.filters.DefaultLeafNodeFilter;
import net.lorrerel.GUI.model.filters.DefaultViewNodeFilter;
import net.lorrerel.GUI.util.icons.ConnectionStatusIconMutator;
import net.lorrerel.GUI.util.icons.DefaultIconFactory;
import net.lorrerel.GUI.util.icons.IconFactory;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.events.AuthentificationListener;
import net.lorrerel.JXDK.events.ConnectionAdapter;
import net.lorrerel.JXDK.events.ConnectionEvent;
import net.lorrerel.JXDK.events.NodeEventModel;

import org.junit.Test;

/**
 * A project logged out on the event thread (the admin client's Logout with a transfer preset's
 * Destination tree shown) flushes its children while it holds its lock: the tree loads them again
 * once the logout is done, not within it, where the load would wait for that lock.
 */
public class NodeTreeLogoutTest {

    @Test
    public void logoutOnTheEventThreadWithTheTreeShownReturns() throws Exception {
        final ProjectNode project = StandIn.project();
        final NodeTreeModel model = new NodeTreeModel(project, DefaultViewNodeFilter.getDefaultTreeInstance());
        final JFrame frame = new JFrame();
        final CountDownLatch loggedOut = new CountDownLatch(1);
        // invokeLater rather than invokeAndWait: a logout that hangs would block this thread for
        // good, while the latch bounds the wait to 10 seconds.
        SwingUtilities.invokeLater(() -> {
            JTree tree = new JTree(model);
            frame.add(tree);
            frame.pack();
            // More than one row means the project's children are loaded before the logout flushes
            // them.
            assertTrue(tree.getRowCount() > 1);
            // A child load started inside the logout would wait for the lock the logout holds.
            project.logout();
            loggedOut.countDown();
        });
        try {
            assertTrue("the logout waits for the tree", loggedOut.await(10, TimeUnit.SECONDS));
        }
        finally {
            // Disposed even when the logout hangs.
            frame.dispose();
        }
    }

    /**
     * A logout that waits for the event thread (the Content view saves its state there) while the
     * tree paints more rows than the shared job pool has threads: each row's icon job waits for the
     * closing connection, and so does the shown project row's name once its user's name is to be
     * asked for again (as after Refresh all, or once the cache let it go); the rows keep the names
     * last worked out and the logout ends all the same.
     */
    @Test
    public void logoutThatWaitsForTheTreeToPaintEnds() throws Exception {
        final ProjectNode project = StandIn.project();
        // Twenty more folders, so the tree paints more rows than the job pool has threads (checked
        // below as rows > 16).
        for (int i = 0; i < 20; i++)
            StandIn.folder("row " + i);
        final NodeTreeModel model = new NodeTreeModel(project, DefaultViewNodeFilter.getDefaultTreeInstance());
        model.setLeafFilter(new DefaultLeafNodeFilter());
        // Every row's icon asks about the connection status, so each icon job meets the closing
        // connection.
        IconFactory.setInstance(new DefaultIconFactory(Collections.singletonList(new ConnectionStatusIconMutator())));
        final JTree tree = new JTree(model);
        tree.setCellRenderer(new NodeTreeCellRenderer());
        final JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.add(tree);
            frame.pack();
            frame.setVisible(true);
            // A first paint before the logout, so every row has a name and icon worked out
            // already.
            tree.paintImmediately(tree.getVisibleRect());
        });
        // Counted before the logout for the check at the end.
        final int rows = tree.getRowCount();
        ConnectionAdapter saveOnTheEventThread = new ConnectionAdapter() {
            public void connectionWillClose(ConnectionEvent evt) {
                try {
                    // Saves the user's properties and then paints on the event thread while the
                    // connection closes, so the logout waits for the event thread.
                    project.getCurrentUser().properties().flushAll();
                    SwingUtilities.invokeAndWait(() -> tree.paintImmediately(tree.getVisibleRect()));
                }
                catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        };
        NodeEventModel.getInstance().addConnectionListener(saveOnTheEventThread);
        // The logout runs on its own thread, so a hang shows as a thread still alive after 10
        // seconds.
        Thread logout = new Thread(project::logout);
        logout.start();
        logout.join(10000);
        boolean ended = !logout.isAlive();
        logout.interrupt(); // a hung logout lets the event thread go for the next test
        // Removed before the assertion, so a failure leaves no listener on the shared
        // NodeEventModel.
        NodeEventModel.getInstance().removeConnectionListener(saveOnTheEventThread);
        // Without more than 16 rows the paint would not outnumber the pool's threads, and an
        // ending logout would prove nothing.
        assertTrue("the logout waits for the tree", ended && rows > 16);
        frame.dispose();
    }

    /**
     * After a logout a row's icon job (WorkgroupIconMutator asks the project) can be the one that
     * logs the project on, and asks for the user's logon, while the tree loads the project's
     * children. The "connected" event of that logon lists the project's children, as the
     * workspace's listener does; the tree's load waits for the logon without holding them, and the
     * tree gets its rows.
     */
    @Test
    public void logonOfARowsIconWhileTheTreeLoadsTheProjectEnds() throws Exception {
        StandIn.folder("Bin");
        final UserAuthentification administrator = UserAuthentification.fromClearStringPassword("Administrator", "");
        final ProjectNode project = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"), null, null);
        project.setAuthentification(administrator);
        final NodeTreeModel model = new NodeTreeModel(project, DefaultViewNodeFilter.getDefaultTreeInstance());
        final TreeNodeWrapper[] row = new TreeNodeWrapper[1];
        // The first row is taken while the project is logged on, so its wrapper still exists after
        // the logout.
        SwingUtilities.invokeAndWait(() -> row[0] = (TreeNodeWrapper) model.getChild(model.getRoot(), 0));
        project.addPropertyChangeListener(evt -> {
            try {
                // Lists the project's children inside the logon's connected event; a load holding
                // them while it waits for the logon would never end.
                if (evt.getPropertyName().equals(ProjectNode.CONNECTED_PROPERTY) && evt.getNewValue() == Boolean.TRUE)
                    project.children().size();
            }
            catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        // Logged out, so the next icon job has to log on again.
        project.logout();
        final CountDownLatch asked = new CountDownLatch(1), ok = new CountDownLatch(1), loaded = new CountDownLatch(1);
        // Stands for the logon dialog: it reports that it was asked, then holds the logon until ok
        // is counted down.
        AuthentificationListener dialog = e -> {
            asked.countDown();
            try {
                ok.await();
            }
            catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
            return administrator;
        };
        // WorkgroupIconMutator asks the project, so the row's icon job is the one that logs on.
        IconFactory.setInstance(new DefaultIconFactory(Collections.singletonList(new WorkgroupIconMutator())));
        NodeEventModel.getInstance().addAuthentificationListener(dialog);
        final JFrame frame = new JFrame(); // keeps the event thread while it waits for the load
        try {
            SwingUtilities.invokeAndWait(frame::pack);
            // Asking the row's icon on the event thread starts its icon job, which logs on and
            // waits in the dialog.
            SwingUtilities.invokeLater(row[0]::getIcon);
            assertTrue("the row's icon job logs on", asked.await(10, TimeUnit.SECONDS));
            final int[] rows = new int[1];
            // The tree's load is asked for on the event thread while the logon still waits.
            SwingUtilities.invokeLater(() -> {
                rows[0] = model.getChildCount(model.getRoot());
                loaded.countDown();
            });
            // OK in the logon dialog once the tree's load waits for the logon
            for (int i = 0; i < 1000 && Arrays.stream(ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)).noneMatch(
                    t -> t.getLockInfo() != null && t.getLockInfo().getIdentityHashCode() == System.identityHashCode(project)); i++)
                Thread.sleep(10);
            // The loop above waits, at most 1000 × 10 ms, until some thread waits on the project's
            // own monitor; that is taken as the load waiting for the logon.
            ok.countDown();
            assertTrue("the tree waits for the logon for good", loaded.await(10, TimeUnit.SECONDS));
            assertTrue(rows[0] > 0);
        }
        finally {
            // Counted down again so a failed assertion leaves no thread waiting in the dialog;
            // counting a latch already at zero does nothing.
            ok.countDown();
            NodeEventModel.getInstance().removeAuthentificationListener(dialog);
            frame.dispose();
        }
    }
}
