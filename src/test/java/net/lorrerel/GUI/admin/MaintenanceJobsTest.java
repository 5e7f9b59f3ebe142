/*
 * Runs each project maintenance command, the object statistics command and the backup schedule and
 * backup commands against a workgroup server started by the class on a free port, plus one check
 * of the maintenance task dialog's progress bar. logOn starts the server once, routes the client's
 * HTTP through it as a proxy and logs the shared project on as Administrator. The tests that add
 * data build it through folder, clip and destroy, each in a folder or under a mob id of its own,
 * and read results back through child or the command's result counts. Because the project is
 * shared, project-wide counts include whatever earlier tests left behind. The backup tests reach
 * the server node through server(), which logs on to it lazily once.
 */
package net.lorrerel.GUI.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dratetro.workgroup.abplugins.commands.AnonymousPropertyKey;
import com.dratetro.workgroup.abplugins.commands.AnonymousPropertyList;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.SetFileMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.SetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.util.AvConstants;

import net.lorrerel.GUI.admin.project.maintenance.MaintenanceTaskDialog;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.BackupSchedule;
import net.lorrerel.JXDK.commands.BackupType;
import net.lorrerel.JXDK.commands.CreateFolderCommand;
import net.lorrerel.JXDK.commands.DaySchedule;
import net.lorrerel.JXDK.commands.DoBackupNowCommand;
import net.lorrerel.JXDK.commands.GetBackupScheduleCommand;
import net.lorrerel.JXDK.commands.DestroyCommand;
import net.lorrerel.JXDK.commands.ModifyRoleOnDbItemCommand;
import net.lorrerel.JXDK.commands.ObjectStatistics;
import net.lorrerel.JXDK.commands.ObjectStatisticsCommand;
import net.lorrerel.JXDK.commands.RemovePolicy;
import net.lorrerel.JXDK.commands.RoleModificationCommand;
import net.lorrerel.JXDK.commands.SetBackupScheduleCommand;
import net.lorrerel.JXDK.commands.backup.BackupHistoryItem;
import net.lorrerel.JXDK.commands.backup.GetBackupHistoryCommand;
import net.lorrerel.JXDK.commands.maintenance.CleanupInvalidDependenciesCommand;
import net.lorrerel.JXDK.commands.maintenance.DeleteLostFileMobsCommand;
import net.lorrerel.JXDK.commands.maintenance.RecoverLostMasterMobsCommand;
import net.lorrerel.JXDK.commands.maintenance.RemoveDuplicatedLocatorsCommand;
import net.lorrerel.JXDK.commands.maintenance.ValidateAssignedRolesTableCommand;
import net.lorrerel.JXDK.commands.maintenance.VerifyLinkConsistencyCommand;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.events.OperationEvent;

/**
 * The project maintenance tasks and the project statistics of the admin client, each run with the
 * command its task's worker runs, on the project Workgroup of the server stand-in (on a free port
 * the JDK's proxy settings route the client's URLs to).
 */
public class MaintenanceJobsTest {

    /**
     * The logged-on project that logOn sets once; the tests and helpers run their commands against
     * it.
     */
    private static ProjectNode project;
    /**
     * Stays null until server() first runs; after that it holds the logged-on server node for the
     * rest of the class.
     */
    private static ServerNode server;

    /**
     * Runs once before any test. The proxy properties must be set before project.login, because
     * the logon's HTTP requests are routed by them.
     */
    @BeforeClass
    public static void logOn() throws Exception {
        System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
        // openConnection on an http URL only builds the connection object; it does not contact the
        // host.
        new URL("http://127.0.0.1/").openConnection();
        JXDKUtilities.initConfiguration();
        // Port 0 lets the system choose a free port, and the chosen port is read back from the
        // running server's address.
        int port = workgroupserver.Main.start(0, null).getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
        System.setProperty("http.nonProxyHosts", "");
        // The project sits on the loopback address under the name Workgroup, and it logs on as
        // Administrator with an empty password.
        project = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"),
                UserAuthentification.fromClearStringPassword("Administrator", ""), null);
        project.login();
    }

    @Test
    public void verifyLinkConsistencyRemovesALinkWhoseClipIsGone() throws Exception {
        DbNode folder = folder("Links");
        LinkNode link = (LinkNode) clip(folder, new MasterMobInfoSet(folder, "mob-broken", AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP));
        // Destroying the link's target, the mob itself, leaves the link in Links pointing at
        // nothing, which is the broken case the command counts.
        destroy(link.getTarget());
        VerifyLinkConsistencyCommand.Result result = VerifyLinkConsistencyCommand.create(true, 100)
                .executeVerifyLinkConsistency(new ResponseHandler(), project);
        assertEquals(1, result.getTotalBrokenLinkCount());
        assertEquals(0, result.getTotalInconsistentLinkCount());
        // The link counted as broken is also gone from its folder, and not merely reported.
        assertNull(child(folder, "mob-broken"));
    }

    @Test
    public void cleanupInvalidDependenciesRemovesADependencyOnAGoneClip() throws Exception {
        DbNode folder = folder("Sequences");
        MasterMobInfoSet sequence = new MasterMobInfoSet(folder, "mob-sequence", AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE);
        // No mob with id mob-gone is ever checked in, so this dependency of the sequence is
        // invalid from the start.
        sequence.setDependencyUpdateIds(List.of("mob-gone"));
        clip(folder, sequence);
        assertEquals(1, CleanupInvalidDependenciesCommand.create(true).executeCleanupInvalidDependencies(new ResponseHandler(), project)
                .getTotalRemovedCount());
        // A second run with false finds nothing, which shows the first run's removal was stored.
        // Both counts cover the whole project, so a leftover invalid dependency from another test
        // would change them.
        assertEquals(0, CleanupInvalidDependenciesCommand.create(false).executeCleanupInvalidDependencies(new ResponseHandler(), project)
                .getTotalFoundCount());
    }

    @Test
    public void removeDuplicatedLocatorsKeepsOneOfTwoEqualLocators() throws Exception {
        DbNode folder = folder("Locators");
        MasterMobInfoSet clip = new MasterMobInfoSet(folder, "mob-locators", AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP);
        AnonymousPropertyList locators = new AnonymousPropertyList();
        // Both locators hold the same string at different indexes (1 and 2), which makes them
        // duplicates of each other.
        locators.put(AnonymousPropertyKey.getForZeroByIndex(1), "00:00:01:00|Red|note");
        locators.put(AnonymousPropertyKey.getForZeroByIndex(2), "00:00:01:00|Red|note");
        clip.addAnonymousPropertyAddList(locators);
        clip(folder, clip);
        RemoveDuplicatedLocatorsCommand.Result result = RemoveDuplicatedLocatorsCommand.create(true, 100)
                .executeRemoveDuplicatedLocators(new ResponseHandler(), project);
        // Of the two equal locators one is reported and removed, and the second run with false
        // confirms that none remain.
        assertEquals(1, result.getTotalFoundCount());
        assertEquals(1, result.getTotalFixedCount());
        assertEquals(0, RemoveDuplicatedLocatorsCommand.create(false, 100).executeRemoveDuplicatedLocators(new ResponseHandler(), project)
                .getTotalFoundCount());
    }

    @Test
    public void recoverLostMasterMobsLinksAClipNoFolderHolds() throws Exception {
        DbNode folder = folder("Lost");
        // its only link destroyed, as emptying the recycle bin does
        destroy(clip(folder, new MasterMobInfoSet(folder, "mob-lost", AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP)));
        // The mob checked in at the previous step now has no link in any folder.
        RecoverLostMasterMobsCommand.Result result = RecoverLostMasterMobsCommand.create(true, 100)
                .executeRecoverLostMasterMobs(new ResponseHandler(), project);
        // The results are keyed by mime type, and only the master clip entry is read here.
        assertEquals(1, result.getMobTotalResults().get(AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP).getProcessedMobCount());
        // The recovered link is looked for at the project root and not in Lost, where the
        // destroyed link used to be.
        assertTrue(child(project, "mob-lost") instanceof LinkNode);
    }

    @Test
    public void deleteLostFileMobsDeletesAFileMobNoClipHoldsAndItsMedia() throws Exception {
        // A real file on disk stands as the media, so that its deletion can be checked with
        // File.exists.
        File media = Files.createTempFile("lost", ".wav").toFile();
        PropertyList locator = new PropertyList();
        // The locator's UNC path property points the file mob at the temp file.
        locator.put(PropertyKey.get(PropertyKey.INTERPLAY_PROPERTY_SYSTEM_PREFIX + ".UNCPath", PropertyKey.DIRECT), media.getPath());
        // Only a file mob is checked in, with no master mob referring to it, so the next command
        // counts it as lost.
        SetFileMobInfoBulkCommand.create(List.of(new FileMobInfoSet("filemob-lost", locator)))
                .executeSetFileMobInfoBulk(new ResponseHandler(), project);
        DeleteLostFileMobsCommand.Result result = DeleteLostFileMobsCommand.create(true, true, 100)
                .executeDeleteLostFileMobs(new ResponseHandler(), project);
        assertEquals(1, result.getTotalLostMobCount());
        assertEquals(0, result.getTotalDeleteMediaError());
        // The media file was removed from disk, and the result reports no media deletion error.
        assertFalse(media.exists());
        assertEquals(0, DeleteLostFileMobsCommand.create(false, false, 100).executeDeleteLostFileMobs(new ResponseHandler(), project)
                .getTotalLostMobCount());
    }

    @Test
    public void validateAssignedRolesTableKeepsTheRolesOfTheProject() throws Exception {
        DbNode folder = folder("Restricted");
        // The Read role from the project's roles folder and the Administrator user from its
        // everyone folder.
        RoleNode reader = (RoleNode) child(project.getSpecialFolder(ProjectNode.FolderType.FOLDER_ROLES), "Read");
        UserBaseNode admin = (UserBaseNode) child(project.getSpecialFolder(ProjectNode.FolderType.FOLDER_EVERYONE), "Administrator");
        // Granting the role on Restricted adds one row, for this folder, to the assigned roles
        // table.
        ModifyRoleOnDbItemCommand.create(reader, admin, RoleModificationCommand.GRANT).execute(new ResponseHandler(), folder);
        ValidateAssignedRolesTableCommand.Result result = ValidateAssignedRolesTableCommand.create(true, 1000)
                .executeValidateAssignedRolesTable(new ResponseHandler(), project);
        assertTrue(result.getTotalProcessedCount() > 0);
        // None of the rows, the new one included, were removed, so they all counted as valid.
        assertEquals(0, result.getTotalRemovedCount());
        // a folder's roles go with it, so the table has none left on a gone folder
        destroy(folder);
        // Worked example: if the first run processed 5 rows, this run with false must process 4,
        // since the destroyed folder took its one granted row with it.
        assertEquals(result.getTotalProcessedCount() - 1, ValidateAssignedRolesTableCommand.create(false, 1000)
                .executeValidateAssignedRolesTable(new ResponseHandler(), project).getTotalProcessedCount());
    }

    @Test
    public void projectStatisticsCountTheProjectsItemsByType() throws Exception {
        List<ObjectStatistics> before = ObjectStatisticsCommand.create().executeObjectStatistics(new ResponseHandler(), project);
        // Adding one folder must raise both the total object count and the folder row by exactly
        // one between the two reads.
        folder("Counted");
        List<ObjectStatistics> after = ObjectStatisticsCommand.create().executeObjectStatistics(new ResponseHandler(), project);
        // the first row says the server counts by type (the table shows them), the next the objects
        assertEquals(1, after.get(ObjectStatistics.STATISTICS_SUPPORT).getObjectCount());
        assertEquals(before.get(ObjectStatistics.OBJECTS_COUNT).getObjectCount() + 1, after.get(ObjectStatistics.OBJECTS_COUNT).getObjectCount());
        assertEquals(count(before, "folder") + 1, count(after, "folder"));
    }

    @Test
    public void aSavedScheduleKeepsItsDifferentialFastBackup() throws Exception {
        BackupSchedule schedule = new BackupSchedule();
        // A daily incremental backup of the Differential type; whether the type survives a save
        // and a read is what this test checks.
        schedule.setIncrementalDays(DaySchedule.daily());
        schedule.setIncrementalType(BackupType.Differential);
        SetBackupScheduleCommand save = SetBackupScheduleCommand.create(project);
        save.setBackupSchedule(schedule);
        // The command is built for the project but runs against the server node.
        save.executeSetBackupSchedule(new ResponseHandler(), server());
        assertEquals(BackupType.Differential, GetBackupScheduleCommand.create(project).executeGetBackupSchedule(new ResponseHandler(), server())
                .getIncrementalType());
    }

    @Test
    public void backUpProjectMakesABackupOfTheChosenTypeThatTheHistoryLists() throws Exception {
        DoBackupNowCommand backup = DoBackupNowCommand.create(project);
        backup.setBackupType(BackupType.Differential);
        // The backup's entry may show up in the history only after this call has returned, which
        // is why the loop below polls for it.
        backup.executeDoBackupNow(new ResponseHandler(), server());
        List<BackupHistoryItem> history;
        // Re-reads the history every 200 ms while it is empty; the assertion in the loop body
        // fails the test once 30 s have passed with nothing listed.
        for (long end = System.currentTimeMillis() + 30000; (history = GetBackupHistoryCommand.create("Workgroup")
                .execute(new ResponseHandler(), server())).isEmpty(); Thread.sleep(200)) {
            assertTrue("no backup listed", System.currentTimeMillis() < end);
        }
        // Only this test makes a backup, so the first history entry is expected to be the one just
        // made.
        assertEquals(BackupType.Differential, history.get(0).getType());
        assertEquals(0, history.get(0).getFailureCount());
    }

    @Test
    public void aTasksProgressBarStopsWhenTheTaskEnds() throws Exception {
        final MaintenanceTaskDialog[] view = new MaintenanceTaskDialog[1];
        // The dialog is built on the event thread, and its progress bar is then found by its
        // component name.
        SwingUtilities.invokeAndWait(() -> view[0] = new MaintenanceTaskDialog(null, null, "Validate user tree", null));
        JProgressBar bar = (JProgressBar) named(view[0], MaintenanceTaskDialog.PROGRESS_BAR_NAME);
        // the task worker's handler reports to its view, as the task's controller makes it
        ResponseHandler handler = new ResponseHandler();
        // Registering the dialog's listener makes the handler's events reach the dialog.
        handler.addOperationListener(view[0].getOperationListener());
        // the user tree task's one step without progress, ended when its command has run
        handler.fireOperationEvent(null, "ValidateUserTree", 1, null, OperationEvent.NO_PROGRESS);
        // An empty task queued with invokeAndWait returns only after everything posted before it
        // has run, so any bar update that the listener put on the event thread is done before the
        // check.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(bar.isIndeterminate());
        // The end event for the same operation name, ValidateUserTree, turns the indeterminate
        // mode off again.
        handler.fireOperationEvent(null, "ValidateUserTree", false, 0);
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(bar.isIndeterminate());
        SwingUtilities.invokeAndWait(view[0]::dispose);
    }

    /** The project's server, logged on to as the admin client does. */
    private static synchronized ServerNode server() throws Exception {
        // The method is synchronized, so the server node is created and logged on to at most once,
        // with the project's own authentication.
        if (server == null) {
            server = project.getServerNode(project.getAuthentification());
            server.login(new ResponseHandler());
        }
        return server;
    }

    /**
     * Skips the rows before index ObjectStatistics.LAST, which are not per-type rows, and returns
     * the count of the first row whose type matches. It returns 0 when the type has no row, so a
     * type that appears for the first time still compares as +1.
     */
    private static long count(List<ObjectStatistics> stats, String type) {
        for (ObjectStatistics s : stats.subList(ObjectStatistics.LAST, stats.size())) {
            if (s.getType().equals(type)) {
                return s.getObjectCount();
            }
        }
        return 0;
    }

    /** A master clip (or other mob) checked in with its link in folder, as a checked-in sequence brings it. */
    private static DbNode clip(DbNode folder, MasterMobInfoSet mob) throws Exception {
        // The mob is checked in through the bulk command, and a link named by its mob id is
        // expected to appear in the folder. assertNotNull fails the test when no such link
        // appears, and the link node is what gets returned.
        SetMasterMobInfoBulkCommand.create(Collections.singletonList(mob)).executeSetMasterMobInfoBulk(new ResponseHandler(), project);
        DbNode clip = child(folder, mob.getMobId());
        assertNotNull(clip);
        return clip;
    }

    /** A new folder at the project root, as the editor's New folder makes it. */
    private static DbNode folder(String name) throws Exception {
        CreateFolderCommand cmd = CreateFolderCommand.create(name);
        cmd.setCreateLocalCopy(false);
        cmd.setAbstractFolder(true);
        cmd.setMimeType(AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);
        // Running the command against the project node puts the new folder at the project root.
        return cmd.execute(new ResponseHandler(), project);
    }

    /** Destroys the node for good, without asking. */
    private static void destroy(Node node) throws Exception {
        DestroyCommand destroy = DestroyCommand.create();
        // RemovePolicy.ALWAYS destroys the node without asking the user.
        destroy.setRemovePolicy(RemovePolicy.ALWAYS);
        destroy.execute(new ResponseHandler(), node);
    }

    /**
     * Searches depth first, going into each child's subtree before it moves on to the next
     * sibling. It returns the first component whose name is equal to the given name, or null when
     * none is.
     */
    private static Component named(Container c, String name) {
        for (Component child : c.getComponents()) {
            Component found = name.equals(child.getName()) ? child : child instanceof Container ? named((Container) child, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static DbNode child(Node parent, String name) throws Exception {
        // The children are refreshed before they are listed, so that nodes just created or
        // destroyed on the server are seen. It returns the first DbNode with that name, or null,
        // and tests rely on that null to assert that a node is gone.
        parent.children().update();
        for (Node n : Algorithms.toCollection(parent.children())) {
            if (n instanceof DbNode && name.equals(n.getName())) {
                return (DbNode) n;
            }
        }
        return null;
    }
}
