/*
 * Drives SendToWorkgroupAction through its Swing dialogs and checks the transfer jobs it submits
 * by polling abutils.JOBS, a shared list read and drained under a lock on itself. configure sets
 * up the sending transfer manager, the remote host and the "Remote" preset once for the class. The
 * tests then check in a clip with clip, send it with send and wait on windows or jobs. Every wait
 * polls every 100 ms for up to 20 seconds.
 */
package com.dratetro.workgroup.actions;

import static com.dratetro.workgroup.actions.StandIn.newFolder;
import static com.dratetro.workgroup.actions.StandIn.project;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dratetro.workgroup.abplugins.interfaces.AvCheckinFolderCmd;
import com.dratetro.workgroup.abplugins.util.AvPluginUtils;
import com.dratetro.workgroup.gui.dialog.WorkgroupPicker;
import com.dratetro.workgroup.gui.model.WorkgroupTransferPreset;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostModel;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostUtil;
import com.dratetro.workgroup.media.util.UMID;
import com.dratetro.workgroup.tm.TmUtil;
import com.dratetro.workgroup.tm.abutils;

import net.lorrerel.GUI.platf.MultiUIInit;
import net.lorrerel.GUI.util.MultiMessageDialogMessageHandler;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.drm.DRM;
import net.lorrerel.JXDK.commands.drm.SetDRMsCommand;

/**
 * Send to workgroup checks the clip out of the stand-in and hands its binary to the transfer managers
 * of the preset the user picks; a clip under a restriction is not sent, as the metadata library's
 * stand-in can't write the restriction into the binary.
 */
public class SendToWorkgroupJobsTest {

	/**
	 * The project's sending transfer manager, a remote transfer manager workgroup and a preset for it, as
	 * the admin client sets them.
	 */
	@BeforeClass
	public static void configure() throws Exception {
		// "tmlocal" reappears as the first element of the expected job array.
		AvPluginUtils.setTMWorkgroupSendersList(project(), "tmlocal");
		TmUtil.setTmUIConfig(project(), "tmlocal");
		// the look and the error dialogs, as the editor's start sets them
		DataMovementJobsTest.onEdt(() -> new MultiUIInit().initUI());
		ShowMessageDialogInvoker.setMessageHandler(new MultiMessageDialogMessageHandler());
		// The remote host "tmremote" is saved, and a "Remote" preset with workspace "Media" points
		// at it. The picker offers this preset by name, and its server and workspace appear in the
		// job.
		new RemoteHostModel(project(), Collections.singletonList(RemoteHostUtil.createTransferManagerHost("tmremote", "tmremote"))).saveModel();
		WorkgroupTransferPreset preset = new WorkgroupTransferPreset();
		preset.name = "Remote";
		preset.serverName = "tmremote";
		preset.workspace = "Media";
		AvPluginUtils.setWorkgroupTransferPresets(project(), Collections.singletonList(preset));
	}

	@Test
	public void sendsTheCheckedOutBinaryToThePresetsTransferManagers() throws Exception {
		File binary = binary("Shot");
		send((DbNode) clip(binary).getTarget(), false);
		Object[] job = awaitJob();
		// The job is compared element by element: local sender, remote server, host and user
		// joined by a semicolon, workspace, 1, and the binary's length. The binary "Shot" is the
		// four UTF-8 bytes of its name, so the last element is 4.
		assertArrayEquals(new Object[] {"tmlocal", "tmremote", "127.0.0.1;Administrator", "Media", 1, binary.length()}, job);
	}

	@Test
	public void clipUnderRestrictionIsNotSent() throws Exception {
		DbNode clip = (DbNode) clip(binary("Restricted")).getTarget();
		// Sets a restriction on the clip for Administrator before it is sent.
		SetDRMsCommand.create(Collections.singleton(new DRM.Builder(null, 0, 25, "Administrator").create()))
				.execute(new ResponseHandler(), clip);
		send(clip, false);
		// The window is closed once it is found. Because earlier tests drain their jobs, an empty
		// list here means nothing was submitted for this clip.
		awaitText("restrictions");
		synchronized (abutils.JOBS) {
			assertTrue(abutils.JOBS.isEmpty());
		}
	}

	/** Sent twice with Open the transfer status ticked: one status window, refreshed to list both transfers. */
	@Test
	public void transferStatusIsOneWindow() throws Exception {
		send((DbNode) clip(binary("First")).getTarget(), true);
		send((DbNode) clip(binary("Second")).getTarget(), true);
		// most is the largest number of "Transfer status" dialogs seen at once. listed turns true
		// the first time a dialog's table shows two rows.
		int most = 0;
		boolean listed = false;
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			// Windows are counted on the event dispatch thread through invokeAndWait, so
			// count.get() returns at once with the finished result.
			FutureTask<int[]> count = new FutureTask<int[]>(() -> {
				int[] windowsAndRows = new int[2];
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof JDialog && "Transfer status".equals(((JDialog) w).getTitle())) {
						windowsAndRows[0]++;
						windowsAndRows[1] = Math.max(windowsAndRows[1], rows(w));
					}
				}
				return windowsAndRows;
			});
			SwingUtilities.invokeAndWait(count);
			// Once both transfers are listed, the deadline is cut to 2 more seconds, enough to
			// catch a second window without waiting the full 20.
			if (!listed && count.get()[1] == 2) {
				listed = true;
				end = System.currentTimeMillis() + 2000;
			}
			most = Math.max(most, count.get()[0]);
		}
		// Both jobs are drained so later tests start with an empty list.
		awaitJob();
		awaitJob();
		assertEquals(1, most);
	}

	/** A clip's binary, as an editor writes it. */
	static File binary(String name) throws Exception {
		// Each call makes its own temporary directory, so a name used again does not clash. The
		// file holds its name in UTF-8, so its length is that name's byte count.
		File file = new File(Files.createTempDirectory("send").toFile(), name + ".aaf");
		Files.write(file.toPath(), name.getBytes("UTF-8"));
		return file;
	}

	/** Checks the clip in with its binary as the editor's import does, through an XML mob description. */
	static LinkNode clip(File binary) throws Exception {
		String name = binary.getName();
		File description = new File(binary.getParentFile(), name + ".xml");
		// The UMID is built from System.nanoTime, which gives each clip its own id. fn points at
		// the binary, and the name attribute is the file name, for example "Shot.aaf".
		Files.write(description.toPath(), ("<moblist><mob id=\"" + new UMID(System.nanoTime(), 1) + "\" name=\"" + name + "\" type=\"clip\" fn=\""
				+ binary.getPath() + "\"><attributes><attr name=\"name\" type=\"U\">" + name + "</attr></attributes></mob></moblist>").getBytes("UTF-8"));
		AvCheckinFolderCmd checkin = AvCheckinFolderCmd.create();
		checkin.setBinaryFile(description.getPath());
		// The clip is checked into a new folder named after the file.
		return checkin.execute(new ResponseHandler(), newFolder(project(), name));
	}

	/** The clip selected, Send to workgroup chosen, the preset picked, Open the transfer status set and OK pressed. */
	private static void send(final DbNode clip, final boolean status) throws Exception {
		// The action runs on the event dispatch thread, with getSelectedNodes overridden to return
		// the one clip.
		SwingUtilities.invokeAndWait(() -> new SendToWorkgroupAction() {
			public List<Node> getSelectedNodes() {
				return Collections.singletonList(clip);
			}
		}.actionPerformed(null));
		WorkgroupPicker picker = null;
		// If no picker shows within 20 seconds, picker stays null.
		for (long end = System.currentTimeMillis() + 20000; picker == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
			for (Window w : Window.getWindows()) {
				if (w instanceof WorkgroupPicker && w.isShowing()) {
					picker = (WorkgroupPicker) w;
				}
			}
		}
		final WorkgroupPicker shown = picker;
		SwingUtilities.invokeAndWait(() -> {
			((JComboBox) field(shown, "comboPreset")).setSelectedItem("Remote");
			AbstractButton openStatus = (AbstractButton) field(shown, "jCheckBox1");
			if (openStatus.isSelected() != status) {
				openStatus.doClick();
			}
			((AbstractButton) field(shown, "buttonOK")).doClick();
		});
	}

	/** Waits for a shown window with a text that holds the words. */
	private static void awaitText(String words) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && hasText(w, words)) {
					w.dispose();
					return;
				}
			}
		}
		// Fails after 20 seconds with no window holding the words.
		throw new AssertionError("no window says " + words);
	}

	private static boolean hasText(Component c, String words) {
		// Only JLabel and JTextComponent give text; every component is then searched through its
		// children.
		String text = c instanceof JLabel ? ((JLabel) c).getText() : c instanceof JTextComponent ? ((JTextComponent) c).getText() : null;
		if (text != null && text.contains(words)) {
			return true;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				if (hasText(child, words)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The rows of the table in the component. */
	private static int rows(Component c) {
		// Takes the largest row count of any one table in the component tree, not the sum, so two
		// tables of one row each give 1.
		int rows = c instanceof JTable ? ((JTable) c).getRowCount() : 0;
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				rows = Math.max(rows, rows(child));
			}
		}
		return rows;
	}

	private static Object field(Object owner, String name) {
		try {
			// getDeclaredField looks only in the owner's own class, not its superclasses, and any
			// reflective failure becomes an AssertionError.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Object[] awaitJob() throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			synchronized (abutils.JOBS) {
				if (!abutils.JOBS.isEmpty()) {
					// remove(0) takes the oldest job, so two sends are returned in the order they
					// were submitted.
					return abutils.JOBS.remove(0);
				}
			}
		}
		throw new AssertionError("no transfer submitted");
	}
}
