package com.dratetro.workgroup.actions;

import static com.dratetro.workgroup.actions.StandIn.child;
import static com.dratetro.workgroup.actions.StandIn.newFolder;
import static com.dratetro.workgroup.actions.StandIn.project;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dratetro.workgroup.abplugins.commands.MasterMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.SetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.dms.dmsutils;
import com.dratetro.workgroup.gui.dialog.WorkgroupPicker;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostUtil;
import com.dratetro.workgroup.gui.model.tracking.HostType;
import com.dratetro.workgroup.util.InterplayUtil;

import net.lorrerel.GUI.datatransfer.NodeSelection;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.ServerNodeFactory;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.commands.CreateProjectCommand;

/**
 * Archive and restore submit their jobs to the data movement client (the stand-in records them) with
 * the broker the admin client set on the project.
 */
public class DataMovementJobsTest {

	/**
	 * These projects are created once for the class. Every test's folders land in them, so folder
	 * names must not repeat across tests.
	 */
	private static ProjectNode online;
	private static ProjectNode archive;

	/** An online and an archive project (in the workspace of a home of this test's own), the online one with its broker set. */
	@BeforeClass
	public static void projects() throws Exception {
		// This is set before the first project is added, so each run starts from an empty home
		// directory.
		System.setProperty("user.home", Files.createTempDirectory("dmshome").toString());
		online = newProject(HostType.ONLINE);
		archive = newProject(HostType.ARCHIVE);
		// Only the online project gets a broker, and both tests expect it in the submitted job.
		InterplayUtil.setAvidConfigurationPropertyValue(online, "DMSBrokerHost", "dmsbroker");
	}

	/** Creates the project of the host type on the stand-in, named as the admin client's create-project screen names it, and adds it to the workspace. */
	static ProjectNode newProject(HostType type) throws Exception {
		project();
		String name = RemoteHostUtil.createTrackingHost("127.0.0.1", type).getDatabaseName();
		UserAuthentification admin = UserAuthentification.fromClearStringPassword("Administrator", "");
		ServerNode server = ServerNodeFactory.getByName("127.0.0.1", admin);
		server.login(new ResponseHandler());
		// The new project's session is closed before the server's own.
		CreateProjectCommand.create(name).executeCreateProject(new ResponseHandler(), server).logout();
		server.logout();
		// added to the workspace as the editor's connect-to-project does
		ProjectNode project = WorkspaceNode.getInstance().addProject(new ResponseHandler(),
				new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", name), admin);
		// The project is logged in so callers can run commands on it at once.
		project.login();
		return project;
	}

	/** With Open the data movement status ticked, one status window opens and lists the job. */
	@Test
	public void archiveSubmitsTheClipsOfTheFolderToTheBroker() throws Exception {
		DbNode rushes = newFolder(online, "Rushes");
		SetMasterMobInfoBulkCommand.create(Collections.singletonList(new MasterMobInfoSet(rushes, "mob-7",
				AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP))).executeSetMasterMobInfoBulk(new ResponseHandler(), online);

		// The overridden dialog fills this on the event thread. It is read only after onEdt has
		// returned.
		final List<List> offered = new ArrayList<List>();
		// the user selects the folder and chooses Archive, then picks the archive server and a folder in the picker
		onEdt(() -> new ArchiveAction().new Archiver(Collections.singletonList(rushes)) {
			protected WorkgroupPicker.PickerResults popUpDialog(ArrayList presets, List selectedNodes) {
				offered.add(mProjects);
				WorkgroupPicker.PickerResults pr = new WorkgroupPicker.PickerResults();
				pr.serverName = archive.getServerName();
				pr.destinationPath = "Archived";
				pr.resolution = "Highest";
				// This is the "Open the data movement status" tick.
				pr.checked = true;
				return pr;
			}
		});
		// The windows are counted before the job is taken. Exactly one is expected, even though
		// the end of the submit shows the status again.
		assertEquals(1, statusWindowsOnceOneLists("mob-7"));
		String[] job = awaitJob();
		// Only the archive project is offered as a target.
		assertEquals(Collections.singletonList(archive.getServerName() + ":Alienbrain:" + archive.getProjectName()), offered.get(0));
		// In the job, index 0 is the type, 2 the host and destination, 3 the broker, and 5 holds
		// the mob id.
		assertEquals("com.dratetro.dms.archive", job[0]);
		assertEquals("127.0.0.1 Archived", job[2]);
		assertEquals("dmsbroker", job[3]);
		assertTrue(job[5], job[5].contains("mob-7"));
	}

	@Test
	public void restoreSubmitsTheArchivedClipsToTheBrokerOfTheChosenProject() throws Exception {
		DbNode archived = newFolder(archive, "Archived");
		SetMasterMobInfoBulkCommand.create(Collections.singletonList(new MasterMobInfoSet(archived, "mob-8",
				InterplayMimeType.WG4ARCHIVEDMASTERCLIP.toString()))).executeSetMasterMobInfoBulk(new ResponseHandler(), archive);

		final List<List> offered = new ArrayList<List>();
		// the user picks a folder of the online project, whose broker the picker reads from its settings
		final String broker = InterplayUtil.getAvidConfigurationPropertyValue(online, "DMSBrokerHost");
		onEdt(() -> new RestoreAction().new Restorer(Collections.singletonList(archived)) {
			protected WorkgroupPicker.PickerResults popupDialog(List presets, List resolutions, List selection) throws Exception {
				offered.add(mProjects);
				WorkgroupPicker.PickerResults pr = new WorkgroupPicker.PickerResults();
				pr.serverName = online.getServerName();
				pr.destinationPath = "Restored";
				pr.workspace = "";
				pr.dmsBroker = broker;
				return pr;
			}
		});
		String[] job = awaitJob();
		// The check uses contains, not equals, because more projects than the online one may be
		// offered.
		assertTrue(offered.get(0).toString(), offered.get(0).contains(online.getServerName() + ":Alienbrain:" + online.getProjectName()));
		assertEquals("com.dratetro.dms.restore", job[0]);
		assertEquals("127.0.0.1 Restored", job[2]);
		assertEquals("dmsbroker", job[3]);
		assertTrue(job[5], job[5].contains("mob-8"));
	}

	/** A cut/paste of two folders selected together, the one's name beginning the other's, moves both. */
	@Test
	public void cutPasteMovesBothFoldersWhenOnesNameBeginsTheOthers() throws Exception {
		// "closed" begins "closed2", and both go into one selection.
		DbNode closed = newFolder(online, "closed");
		DbNode closed2 = newFolder(online, "closed2");
		FolderNode target = (FolderNode) newFolder(online, "Moved");
		// as AvPasteAction runs its paste job on the cut selection
		AvNodePasteJob job = new AvNodePasteJob(null, target, new NodeSelection(Arrays.asList(closed, closed2), NodeSelection.MOVE));
		job.setResponseHandler(new ResponseHandler());
		job.run();
		assertNull(job.getError());
		assertNotNull(child(target, "closed"));
		assertNotNull("closed2 not moved", child(target, "closed2"));
	}

	/**
	 * Unlike Runnable, this lets the body throw checked exceptions.
	 */
	interface Job {
		void run() throws Exception;
	}

	static void onEdt(Job job) throws Exception {
		// The FutureTask catches whatever the job throws, and invokeAndWait never sees it.
		// task.get rethrows it wrapped in an ExecutionException, so failures still reach the test.
		FutureTask<Object> task = new FutureTask<Object>(() -> {
			job.run();
			return null;
		});
		SwingUtilities.invokeAndWait(task);
		task.get();
	}

	/**
	 * Waits until a data movement status window lists the asset, and answers the most status windows
	 * shown from then on for two seconds (the archive submit's end shows the status again).
	 */
	static int statusWindowsOnceOneLists(String asset) throws Exception {
		int most = 0;
		// The loop polls every 100 ms for up to 20 s. Once a window lists the asset, the end moves
		// to 2 s from then.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			// Windows and tables are read on the event thread.
			FutureTask<Integer> count = new FutureTask<Integer>(() -> {
				int windows = 0;
				boolean listed = false;
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof JDialog && "Data movement status".equals(((JDialog) w).getTitle())) {
						windows++;
						listed |= lists(w, asset);
					}
				}
				// The count is 0 unless some window lists the asset. Unrelated status windows
				// therefore neither count nor start the 2-second wait.
				return listed ? windows : 0;
			});
			SwingUtilities.invokeAndWait(count);
			// The end moves only at the first sighting; later sightings do not extend the wait.
			if (most == 0 && count.get() > 0) {
				end = System.currentTimeMillis() + 2000;
			}
			// The highest count seen is kept, so a second window that shows only briefly is still
			// caught.
			most = Math.max(most, count.get());
		}
		// No window listed the asset within 20 s.
		if (most == 0)
			throw new AssertionError("no status window lists " + asset);
		return most;
	}

	/**
	 * This walks the whole component tree, comparing each cell's text form; a null cell reads as
	 * "null".
	 */
	private static boolean lists(Component c, String asset) {
		if (c instanceof JTable) {
			JTable table = (JTable) c;
			for (int row = 0; row < table.getRowCount(); row++)
				for (int column = 0; column < table.getColumnCount(); column++)
					if (String.valueOf(table.getValueAt(row, column)).contains(asset))
						return true;
		}
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				if (lists(child, asset))
					return true;
		return false;
	}

	/**
	 * This polls for 20 s and removes the oldest recorded job, so a later test never takes it.
	 */
	static String[] awaitJob() throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			// The lock is on the list itself, so the check and the removal form one step.
			synchronized (dmsutils.JOBS) {
				if (!dmsutils.JOBS.isEmpty()) {
					return dmsutils.JOBS.remove(0);
				}
			}
		}
		throw new AssertionError("no job submitted");
	}
}
