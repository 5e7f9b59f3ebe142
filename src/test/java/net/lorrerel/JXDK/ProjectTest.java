package net.lorrerel.JXDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

/** Projects as keys of sets and maps, as logged-in and listed projects meet there. */
public class ProjectTest {

    /**
     * A project that has its GUID after login equals the same project as the server lists it
     * without one, so a set holding the one finds the other.
     */
    @Test
    public void aProjectWithAGuidIsFoundInASetByTheSameProjectWithout() throws Exception {
        Project loggedIn = new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup");
        loggedIn.setServerType(Project.ServerType.ALIENBRAIN);
        loggedIn.setGUID(new ProjectGUID("4f1c0d2e9a7b4c3d"));
        Project listed = new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup");
        listed.setServerType(Project.ServerType.ALIENBRAIN);
        assertTrue(loggedIn.equals(listed));
        assertEquals(loggedIn.hashCode(), listed.hashCode());
        assertTrue(new HashSet<Project>(Collections.singleton(loggedIn)).contains(listed));
    }
}
