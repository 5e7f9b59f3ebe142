package com.dratetro.workgroup.gui.search.inner;

import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.dratetro.application.StandIn;

import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.WorkspaceNode;

import org.junit.Test;

/** The search root chooser of a search view. */
public class RootSelectionTest {

    /**
     * Log out of project clears the root of the search view it keeps open while the project is
     * still connected, holding the project until it has logged out; the chooser, laid out again
     * without a root, looks for a connected project. It does not choose the one being logged out,
     * whose search types would then load on the closed connection and fail with an error box.
     */
    @Test
    public void projectBeingLoggedOutIsNotChosen() throws Exception {
        // A temporary home keeps settings and the workspace from other runs out of this one.
        System.setProperty("user.home", Files.createTempDirectory("rootselectionhome").toString());
        StandIn.project();
        // added to the workspace and logged on to as the editor's logon does
        final ProjectNode project = WorkspaceNode.getInstance().addProject(new ResponseHandler(),
                new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"),
                UserAuthentification.fromClearStringPassword("Administrator", ""));
        project.login();
        final RootSelection[] selection = new RootSelection[1];
        final JFrame frame = new JFrame();
        try {
            // The chooser is made and the project logged out while this thread holds the project's
            // monitor, as log out of project holds it until it has logged out.
            synchronized (project) {
                SwingUtilities.invokeAndWait(() -> {
                    selection[0] = new RootSelection("BrowseSearchRoot", null);
                    frame.add(selection[0].getComponent());
                    frame.pack();
                });
                // Waits up to 300 × 10 ms = 3 s for the chooser to take a root before logging out.
                for (int i = 0; i < 300 && selection[0].getSearchRoot() == null; i++) {
                    Thread.sleep(10);
                }
                project.logout();
            }
            // Gives the chooser time to look for a project again; the empty EDT task then lets
            // everything queued before it run first.
            Thread.sleep(1000);
            SwingUtilities.invokeAndWait(() -> { });
            assertNull(selection[0].getSearchRoot());
        } finally {
            // Disposed on the EDT even when the assertion fails.
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }
}
