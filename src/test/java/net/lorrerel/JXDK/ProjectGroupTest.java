package net.lorrerel.JXDK;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;

import net.lorrerel.platform.PlatformManager;

import org.junit.BeforeClass;
import org.junit.Test;

/** Project groups holding projects and other groups, as a console session links the workspace's. */
public class ProjectGroupTest {

    @BeforeClass
    public static void pureJavaPlatform() {
        PlatformManager.setAllowNative(false);
    }

    /**
     * A session's group takes the workspace's group while it is still empty, then a project of its
     * own; a project the workspace opens afterwards is found in the session's group too.
     */
    @Test
    public void projectsAddedToAGroupAfterItJoinedEmptyAreFoundInTheOuterGroup() throws Exception {
        ProjectGroup session = new ProjectGroup("session");
        ProjectGroup workspace = new ProjectGroup("workspace");
        session.add(workspace);
        ProjectNode own = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Own"), null, null, session);
        ProjectNode opened = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"), null, null, workspace);
        HashSet<ProjectNode> found = new HashSet<ProjectNode>();
        for (ProjectNode project : session) {
            found.add(project);
        }
        assertEquals(new HashSet<ProjectNode>(Arrays.asList(own, opened)), found);
    }
}
