package net.lorrerel.GUI.tree;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import com.dratetro.application.StandIn;

import net.lorrerel.GUI.model.filters.DefaultViewNodeFilter;
import net.lorrerel.JXDK.ProjectNode;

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
        SwingUtilities.invokeLater(() -> {
            JTree tree = new JTree(model);
            frame.add(tree);
            frame.pack();
            assertTrue(tree.getRowCount() > 1);
            project.logout();
            loggedOut.countDown();
        });
        try {
            assertTrue("the logout waits for the tree", loggedOut.await(10, TimeUnit.SECONDS));
        }
        finally {
            frame.dispose();
        }
    }
}
