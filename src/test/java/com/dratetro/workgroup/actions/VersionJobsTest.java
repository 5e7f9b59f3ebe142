package com.dratetro.workgroup.actions;

import static com.dratetro.workgroup.actions.StandIn.await;
import static com.dratetro.workgroup.actions.StandIn.child;
import static com.dratetro.workgroup.actions.StandIn.onEdt;
import static com.dratetro.workgroup.actions.StandIn.project;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.dratetro.workgroup.gui.dialog.AvHistoryDialog;
import com.dratetro.workgroup.gui.search.SearchResultProducer;

import net.lorrerel.GUI.actions.VersionControlFilters;
import net.lorrerel.GUI.activation.ActivationUtilities;
import net.lorrerel.GUI.activation.MultipleFilesDataSource;
import net.lorrerel.GUI.search.ExtendedSearchPane;
import net.lorrerel.GUI.search.factory.MyCheckedOutItemsSearchCompFactory;
import net.lorrerel.GUI.search.model.SearchModel;
import net.lorrerel.GUI.search.model.SearchModelGroup;
import net.lorrerel.GUI.activation.MultipleNodesMimeTypeDataSource;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.GroupableTableModelRow;
import net.lorrerel.GUI.groupabletable.NodeGroupableTable;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.platf.MultiUIInit;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.attributes.CurrentLastUserAttribute;
import net.lorrerel.JXDK.attributes.HeadFrameAttribute;
import net.lorrerel.JXDK.attributes.InstantAttribute;
import net.lorrerel.JXDK.attributes.StringAttribute;
import net.lorrerel.JXDK.attributes.VersionCommentAttribute;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.CheckInCommand;
import net.lorrerel.JXDK.commands.AddLabelCommand;
import net.lorrerel.JXDK.commands.CheckOutCommand;
import net.lorrerel.JXDK.commands.CreateFolderCommand;
import net.lorrerel.JXDK.commands.GetLabelsCommand;
import net.lorrerel.JXDK.commands.ImportCommand;
import net.lorrerel.JXDK.commands.SetWorkingDirectoryCommand;
import net.lorrerel.JXDK.commands.UndoCheckOutCommand;
import net.lorrerel.JXDK.filters.VersionControlNodeFilters;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.FileUtilities;
import net.lorrerel.common.Pair;
import net.lorrerel.common.activation.ActivationLoader;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/** Version jobs of the editor (check out, undo check out, check in, history, show differences) against the server stand-in. */
public class VersionJobsTest {

	static {
		// the diff application goes into the user's command map in the preferences folder: a home of the test's own
		try {
			// user.home is set in the static initializer so it is in place before any test reads
			// the preferences folder. Command maps from other homes are never seen.
			System.setProperty("user.home", Files.createTempDirectory("home").toString());
		} catch (java.io.IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		// as the editor adds it at start, before the configuration is first read (the history dialog's views)
		Configuration.addProductConfiguration(VersionJobsTest.class.getResource("/net/lorrerel/GUI/gui-configuration.xml"));
	}

	/** As CheckOutAction's executor runs it with its dialog hidden. */
	private static void checkOut(DbNode node) throws Exception {
		CheckOutCommand out = CheckOutCommand.create();
		// Check out is run with an empty comment.
		out.setComment("");
		out.setRecursionFilter(VersionControlFilters.getVersionControlRecursionFilter());
		out.setFilter(VersionControlFilters.getVersionControlNodeFilter());
		out.execute(new ResponseHandler(), node);
	}

	@Test
	public void checkOutUndoCheckInHistory() throws Exception {
		DbNode clip = child(project(), "clip.mov");
		checkOut(clip);
		// as UndoCheckOutAction's executor runs it: no new version
		UndoCheckOutCommand undo = UndoCheckOutCommand.create();
		undo.setFilter(VersionControlFilters.getVersionControlNodeFilter());
		undo.execute(new ResponseHandler(), clip);
		// The state is checked on the node looked up again after the command, not on the clip
		// variable.
		assertFalse(child(project(), "clip.mov").isCheckedOut());
		checkOut(clip);
		DbNode out = child(project(), "clip.mov");
		assertTrue(out.isCheckedOut());
		// the check-out details of the properties pane: by whom, when, on which computer
		assertEquals("Administrator", CurrentLastUserAttribute.getInstance().get(out));
		// The check-out time is read from the SCOT property.
		assertNotNull(new InstantAttribute(PropertyKey.get("SCOT")).get(out));
		assertEquals(PlatformManager.getComputerName(), new StringAttribute(PropertyKey.LOCKEDON_DIRECT).get(out));
		// the editor's "my checked-out items" search, run as the search view runs it
		Pair<SearchModel, SearchModelGroup> parts = ExtendedSearchPane.createModelSkeleton("AvExtendedSearchModel");
		parts.getSecond().add(new MyCheckedOutItemsSearchCompFactory(project()).createComponent("FileSearchMyCheckedOutItems", "").toSearchModelElement());
		parts.getFirst().add(parts.getSecond());
		NodeCollection mine = new SearchResultProducer(parts.getFirst(), project(), null, null) {
			NodeCollection search() throws CommandFailedException {
				return getNodeCollection();
			}
		}.search();
		assertEquals("clip.mov", Algorithms.toCollection(mine).iterator().next().getName());
		// as CheckInAction's executor runs it
		CheckInCommand in = CheckInCommand.create();
		in.setFilter(VersionControlFilters.getVersionControlNodeFilter());
		in.setComment("edited");
		in.execute(new ResponseHandler(), clip);
		assertFalse(child(project(), "clip.mov").isCheckedOut());
		// history as the history dialog lists it: the versions in the node's history container
		Node history = JXDKUtilities.findNode(child(project(), "clip.mov"), "NxN:History");
		history.children().updateIfNeeded(true);
		// There are two versions, the import and this check in. The undone check out added none.
		assertEquals(2, Algorithms.toCollection(history.children()).size());
		// the history dialog's comment and user columns of the new version
		for (Node v : Algorithms.toCollection(history.children())) {
			assertEquals("Administrator", CurrentLastUserAttribute.getInstance().get(v));
			// Either comment is accepted, as the order of the children isn't fixed here.
			assertTrue(VersionCommentAttribute.getInstance().get(v).matches("edited|Imported"));
		}
		// a label's comment as the label is read back
		AddLabelCommand label = AddLabelCommand.create("cut");
		label.setComment("first cut");
		label.execute(new ResponseHandler(), clip);
		LabelNode read = (LabelNode) Algorithms.toCollection(GetLabelsCommand.create(true).execute(new ResponseHandler(), clip)).iterator().next();
		assertEquals("first cut", read.getComment());
	}

	/** A touch time file left empty (as a crash while it is written leaves it) holds no times: the files of its folder still check out. */
	@Test
	public void checkOutWithEmptyTouchTimeFile() throws Exception {
		ProjectNode project = project();
		File file = new File(Files.createTempDirectory("touch").toFile(), "touch.txt");
		Files.write(file.toPath(), "one".getBytes());
		ImportCommand imp = ImportCommand.create(PlatformManager.fileFromLocalPath(file));
		imp.setComment("");
		imp.setCreateLocalCopy(true);
		imp.executeImport(new ResponseHandler(), project);
		// The touch time file sits under touchtime/<project GUID>/<project handle with ':'
		// replaced by '-'>.dat in local application data.
		File info = new File(FileUtilities.getLocalApplicationDataFolder(false),
				"touchtime/" + project.getGUID() + "/" + project.getHandle().toString().replace(':', '-') + ".dat");
		info.getParentFile().mkdirs();
		// The file is left with zero bytes, as an interrupted write leaves it.
		Files.write(info.toPath(), new byte[0]);
		VersionControlFileNode touch = (VersionControlFileNode) child(project, "touch.txt");
		checkOut(touch);
		assertTrue(child(project, "touch.txt").isCheckedOut());
		// The undo leaves the file no longer checked out in the shared project.
		UndoCheckOutCommand undo = UndoCheckOutCommand.create();
		undo.setFilter(VersionControlFilters.getVersionControlNodeFilter());
		undo.execute(new ResponseHandler(), touch);
	}

	/** The pictures of a checked-in picture's versions, as the history table fetches them from the server's preview service. */
	@Test
	public void historyPicturesAfterCheckIn() throws Exception {
		ProjectNode project = project();
		File file = new File(Files.createTempDirectory("pic").toFile(), "kpic.png");
		// A new TYPE_INT_RGB image is all zero, so the imported version is black.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
		ImportCommand imp = ImportCommand.create(PlatformManager.fileFromLocalPath(file));
		imp.setComment("");
		imp.setCreateLocalCopy(true);
		imp.executeImport(new ResponseHandler(), project);
		VersionControlFileNode pic = (VersionControlFileNode) child(project, "kpic.png");
		checkOut(pic);
		BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = red.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 8, 8);
		// Overwriting the local copy with red makes the checked-in version differ in colour.
		ImageIO.write(red, "png", pic.getLocalFile().toFile());
		CheckInCommand in = CheckInCommand.create();
		in.setFilter(VersionControlFilters.getVersionControlNodeFilter());
		in.setComment("red");
		in.execute(new ResponseHandler(), pic);
		Node history = JXDKUtilities.findNode(child(project, "kpic.png"), "NxN:History");
		history.children().updateIfNeeded(true);
		for (Node v : Algorithms.toCollection(history.children())) {
			// version 001 shows the old black picture, 002 the red one
			int shade = "red".equals(((VersionNode) v).getComment()) ? 255 : 0;
			// The sample at pixel (4, 4), band 0, must be within 16 of 255 for the red version and
			// within 16 of 0 for the black one.
			assertEquals(shade, new HeadFrameAttribute(new Dimension(170, 128)).get(v).getSecond().getData().getSample(4, 4, 0), 16);
		}
	}

	/** History opened again after more check ins than its table shows at once lists the newest version first (sorted by date). */
	@Test
	public void historyListsNewVersionsFirst() throws Exception {
		File file = new File(Files.createTempDirectory("many").toFile(), "many.txt");
		Files.write(file.toPath(), "0".getBytes());
		ProjectNode project = project();
		ImportCommand imp = ImportCommand.create(PlatformManager.fileFromLocalPath(file));
		imp.setComment("");
		imp.executeImport(new ResponseHandler(), project);
		DbNode many = child(project, "many.txt");
		// the history as an earlier opening of History left it
		Algorithms.toCollection(JXDKUtilities.findNode(many, "NxN:History").children());
		// The loop runs 11 check ins (2 to 12), which with the import gives 12 versions.
		for (int i = 2; i <= 12; i++) {
			checkOut(many);
			CheckInCommand in = CheckInCommand.create();
			in.setFilter(VersionControlFilters.getVersionControlNodeFilter());
			in.setComment("c" + i);
			in.execute(new ResponseHandler(), many);
		}
		// what the content list has read of the selected file
		VersionControlNodeFilters.labelManagementFilter.accept(many);
		VersionControlNodeFilters.structureVersioningFilter.accept(many);
		// as HistoryAction opens it; the version in its first row: the twelfth (number 11, shown as 012)
		AvHistoryDialog dialog = onEdt(() -> {
			new MultiUIInit().initUI();
			return new AvHistoryDialog(null, false);
		});
		onEdt(() -> { dialog.setNode(many); dialog.setVisible(true); return null; });
		Callable<Integer> first = () -> {
			GroupableTableModel m = table(dialog).getGroupableTableModel();
			// The result is -1 until all 12 rows are listed. Version numbers count from 0, so the
			// newest is 11.
			return m.getChildCount(m.getRoot()) < 12 ? -1 : ((VersionNode) ((NodeAttributeTableModel) m.getModel())
					.getNodeForRow(((GroupableTableModelRow) m.getChild(m.getRoot(), 0)).getRowIndex())).getVersionNum();
		};
		// The test waits until the first row is the newest, then reads it once more on the event
		// dispatch thread to assert.
		await(() -> first.call() == 11);
		assertEquals(11, (int) onEdt(first));
		onEdt(() -> { dialog.dispose(); return null; });
	}

	private static NodeGroupableTable table(Container c) {
		for (Component k : c.getComponents()) {
			// The search is depth first and returns the first NodeGroupableTable found.
			NodeGroupableTable t = k instanceof NodeGroupableTable ? (NodeGroupableTable) k : k instanceof Container ? table((Container) k) : null;
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** The local path of an object below a folder with a working path, as the Get latest dialog shows it. */
	@Test
	public void localPathBelowWorkingPath() throws Exception {
		Node work = CreateFolderCommand.create("work").execute(new ResponseHandler(), project());
		PlatformFile dir = PlatformManager.fileFromLocalPath(Files.createTempDirectory("work").toFile());
		SetWorkingDirectoryCommand.create(dir).executeSetWorkingDirectory(new ResponseHandler(), work);
		CreateFolderCommand.create("sub").execute(new ResponseHandler(), work);
		// Server paths use backslashes, so the child's local path is the working directory's
		// server path plus "\sub".
		assertEquals(dir.toServerPath() + "\\sub", child(child(project(), "work"), "sub").properties().getString(PropertyKey.LOCALPATH_DIRECT));
	}

	@Test
	public void showDifferencesWithConfiguredDiffApplication() throws Exception {
		ProjectNode project = project();
		File folder = Files.createTempDirectory("diff").toFile();
		File out = new File(folder, "out.diff");
		// the diff application as the settings' application panel stores it: text files (*.txt), command "diff"
		ActivationLoader loader = ActivationLoader.getInstance();
		// Mapping txt to text/plain makes the diff command apply to notes.txt.
		loader.getUserFileTypeMap().setMimetypeFileMappings("text/plain", Collections.singleton("txt"));
		loader.getUserFileTypeMap().store();
		loader.getUserCommandMap().addCommand("text/plain", "diff",
				"net.lorrerel.GUI.activation.ApplicationExecuter sh -c \"diff {0} {1} > " + out + "\"");
		loader.getUserCommandMap().store();
		File file = new File(folder, "notes.txt");
		Files.write(file.toPath(), "one\ntwo\n".getBytes());
		ImportCommand imp = ImportCommand.create(PlatformManager.fileFromLocalPath(file));
		imp.setComment("");
		imp.setCreateLocalCopy(true);
		imp.executeImport(new ResponseHandler(), project);
		VersionControlFileNode notes = (VersionControlFileNode) child(project, "notes.txt");
		// the action is enabled for the file (ShowDifferencesAction's enable checker asks the same)
		assertTrue(ActivationUtilities.createDataHandler(new MultipleNodesMimeTypeDataSource(Collections.singletonList(notes)))
				.getCommand("diff") != null);
		checkOut(notes);
		File local = notes.getLocalFile().toFile();
		// Line two changes from "two" to "2".
		Files.write(local.toPath(), "one\n2\n".getBytes());
		// as ShowDifferencesAction's worker runs it for one file: its local copy against the latest version
		File latest = ActivationUtilities.getLatestVersionToTempFile(new ResponseHandler(), notes).toFile();
		assertTrue(ActivationUtilities.getCommand("diff", new MultipleFilesDataSource(new File[] {local, latest})) != null);
		assertEquals("2c2\n< 2\n---\n> two\n", waitForOutput(out));
		// for two versions picked in the history: the application gets both versions fetched from the server
		CheckInCommand in = CheckInCommand.create();
		in.setFilter(VersionControlFilters.getVersionControlNodeFilter());
		in.setComment("");
		in.execute(new ResponseHandler(), notes);
		Node history = JXDKUtilities.findNode(child(project, "notes.txt"), "NxN:History");
		history.children().updateIfNeeded(true);
		// The array is sized for exactly two versions, the import and this check in.
		VersionNode[] versions = Algorithms.toCollection(history.children()).toArray(new VersionNode[2]);
		// The newer version, the one holding "2", is put first so the output matches the one
		// expected above.
		if (versions[0].getTime().compareTo(versions[1].getTime()) < 0) {
			versions = new VersionNode[] {versions[1], versions[0]};
		}
		// The old output is deleted so that waitForOutput waits for the new run rather than
		// returning the first result.
		Files.delete(out.toPath());
		assertTrue(ActivationUtilities.getCommand("diff", new MultipleNodesMimeTypeDataSource(versions)) != null);
		assertEquals("2c2\n< 2\n---\n> two\n", waitForOutput(out));
	}

	private static String waitForOutput(File out) throws Exception {
		// This waits at most 10 s (100 × 100 ms) for output, then reads whatever is there.
		for (int i = 0; i < 100 && out.length() == 0; i++) {
			Thread.sleep(100);
		}
		return new String(Files.readAllBytes(out.toPath()));
	}
}
