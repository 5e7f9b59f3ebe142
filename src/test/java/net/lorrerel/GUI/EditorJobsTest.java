/*
 * Runs editor jobs end to end against an HTTP server started in this process on a free port, with
 * one logged-on project shared by all tests. Class setup writes three small files into a temporary
 * folder, serves that folder, routes plain HTTP through the server as a proxy and logs on. Tests
 * that start work on the event thread or in the background poll or flush the event queue before
 * asserting. Helpers turn a search into a sorted name set, find components by name, gather label
 * texts and read private fields by reflection.
 */
package net.lorrerel.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.gui.search.AvSearchUtilities;
import com.dratetro.workgroup.gui.search.SearchResultProducer;
import com.dratetro.workgroup.gui.search.component.TrackSearchComponent;
import com.sun.net.httpserver.HttpServer;

import net.lorrerel.GUI.actions.LogonJob;
import net.lorrerel.GUI.components.JCalendarField;
import net.lorrerel.GUI.dialogs.GetSetPropertyDialog;
import net.lorrerel.GUI.dialogs.MultiMessageDialog;
import net.lorrerel.GUI.favorites.FavoriteUtilities;
import net.lorrerel.GUI.util.NXNDialogUtilities;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.NodeListNodeProducer;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoFactory;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.platf.MultiUIInit;
import net.lorrerel.GUI.preview.NodePreview;
import net.lorrerel.GUI.search.ExtendedSearchPane;
import net.lorrerel.GUI.search.component.ArgumentListElement;
import net.lorrerel.GUI.search.component.AsynchronousArgumentListModel;
import net.lorrerel.GUI.search.model.AnonymousPropertySearchCondition;
import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.MultiSearchModelCondition;
import net.lorrerel.GUI.search.model.SearchModel;
import net.lorrerel.GUI.search.model.SearchModelGroup;
import net.lorrerel.GUI.switchpane.ThumbnailView;
import net.lorrerel.GUI.switchpane.ViewType;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.CreateAbstractAssetCommand;
import net.lorrerel.JXDK.commands.CreateFolderCommand;
import net.lorrerel.JXDK.commands.SettingsUtilities;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Pair;

/**
 * The editor's jobs after logon, against the workgroup server stand-in started in-process (the
 * client's port-80 URLs reach it through the JDK's proxy settings): the quick search, the
 * property dialog and the hand-over of a second start's arguments.
 */
public class EditorJobsTest {

	/**
	 * Started once in logOn and stopped in stopServer after all tests.
	 */
	private static HttpServer server;

	/**
	 * Logged on to in logOn; the tests use it as the search root, the settings owner and the place
	 * where the three files are looked up.
	 */
	private static ProjectNode project;

	@BeforeClass
	public static void logOn() throws Exception {
		// settings and workspace of a home of its own
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
		// With the handler package property cleared, the first http URL makes the URL class load
		// and cache the JDK's own http handler; the earlier value is restored afterwards.
		String handlers = System.clearProperty("java.protocol.handler.pkgs");
		new URL("http://127.0.0.1/").openConnection();
		if (handlers != null) {
			System.setProperty("java.protocol.handler.pkgs", handlers);
		}
		File folder = Files.createTempDirectory("editorjobs").toFile();
		// Two of the names contain alpha, one of them in a subfolder; each file holds its own
		// relative name as bytes.
		for (String name : new String[] {"alpha.txt", "beta.txt", "sub/alphabet.txt"}) {
			File file = new File(folder, name);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), name.getBytes());
		}
		JXDKUtilities.initConfiguration();
		Configuration.addProductConfiguration(EditorJobsTest.class.getResource("/net/lorrerel/GUI/gui-configuration.xml"));
		// Port 0 lets the system choose a free port, which is read back from the server's address
		// for the proxy settings.
		server = workgroupserver.Main.start(0, folder);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
		project = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"), null, null);
		// Logs on with an empty password; run() works on this thread, so the outcome is known as
		// soon as it returns.
		LogonJob logon = new LogonJob(null, UserAuthentification.fromClearStringPassword("Administrator", ""), project);
		logon.run();
		assertTrue(String.valueOf(logon.getError()), logon.wasLogonSuccessfully());
	}

	@AfterClass
	public static void stopServer() {
		// A delay of 0 stops the server at once, without waiting for exchanges in progress.
		server.stop(0);
	}

	/** The search the quick search field starts (QuickSearchField.SearchJob), run as the search view runs it. */
	@Test
	public void quickSearchFindsTheAssetsWhoseNamesMatch() throws Exception {
		List<String> properties = AvSearchUtilities.getAvidSimpleSearchTextProperties(project);
		// The OR group matches an asset when any listed text property or its annotations contain
		// alpha.
		SearchModelGroup allText = new SearchModelGroup("AllUserProperties", GroupOperator.OR);
		allText.add(new MultiSearchModelCondition("AllUserProperties", GroupOperator.OR, properties, ConditionOperator.CONTAINS, "alpha"));
		allText.add(new AnonymousPropertySearchCondition("annontations", 0, ConditionOperator.CONTAINS, "alpha"));
		Pair<SearchModel, SearchModelGroup> parts = ExtendedSearchPane.createModelSkeleton("AvExtendedSearchModel");
		parts.getSecond().add(allText);
		SearchModel model = parts.getFirst();
		model.add(parts.getSecond());

		// alpha.txt and sub/alphabet.txt match while beta.txt does not; the names come back
		// without their folders.
		assertEquals(new TreeSet<String>(Arrays.asList("alpha.txt", "alphabet.txt")), found(model, project));
	}

	/** The search for the Data track type (TrackSearchComponent), run as the search view runs it. */
	@Test
	public void dataTrackSearchFindsTheAssetsWithNoVideoOrAudioTrack() throws Exception {
		// A fresh folder, so the search rooted there sees only the three assets made below.
		FolderNode folder = CreateFolderCommand.create("Tracks").executeCreateFolder(new ResponseHandler(), project);
		PropertyKey tracks = PropertyKey.get(AvPropertyKeys.TRACKS.getPropertyName(), 0);
		for (String name : new String[] {"D1", "V1D1", "A1A2D1"}) {
			DbNode asset = CreateAbstractAssetCommand.create(name, "masterclip", false).executeCreateAbstractAsset(new ResponseHandler(), folder);
			// Each asset's tracks value is its own name; only D1 lacks video and audio tracks, so
			// it alone should match.
			asset.properties().set(tracks, name);
		}
		TrackSearchComponent component = new TrackSearchComponent("Tracks", AvPropertyKeys.TRACKS.getPropertyName());
		((JComboBox) field(component, "valueBox")).setSelectedIndex(2); // Data
		Pair<SearchModel, SearchModelGroup> parts = ExtendedSearchPane.createModelSkeleton("AvExtendedSearchModel");
		parts.getSecond().add(component.toSearchModelElement());
		SearchModel model = parts.getFirst();
		model.add(parts.getSecond());

		// Compared as the set's string form, so exactly one name, D1, must be found.
		assertEquals("[D1]", found(model, folder).toString());
	}

	@Test
	public void propertyDialogChangesThePropertyOnTheServer() throws Exception {
		final Node asset = JXDKUtilities.findNode(project, "alpha.txt");
		// Holds the dialog created on the event thread so that it can be disposed after the check.
		final GetSetPropertyDialog[] dialogs = new GetSetPropertyDialog[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The property name goes into both the combo box editor and its selection, the
				// value goes into the text area, and then Apply is clicked.
				GetSetPropertyDialog dialog = dialogs[0] = new GetSetPropertyDialog(null, Collections.singletonList(asset));
				((JComboBox) field(dialog, "propertyBox")).getEditor().setItem("Comment");
				((JComboBox) field(dialog, "propertyBox")).setSelectedItem("Comment");
				((JTextArea) field(dialog, "valueField")).setText("changed by the editor");
				((JButton) field(dialog, "applyButton")).doClick();
			}
		});
		PropertyKey comment = PropertyKey.get("Comment", 1);
		// Polls up to 50 times at 100 ms, about five seconds, because the change may reach the
		// server after the click returns.
		for (int i = 0; i < 50 && !"changed by the editor".equals(asset.properties().direct().getString(comment, null)); i++) {
			Thread.sleep(100);
		}
		assertEquals("changed by the editor", asset.properties().direct().getString(comment, null));
		dialogs[0].dispose();
	}

	/** A setting never written before is registered on the server (the search view stores its remote hosts so). */
	@Test
	public void newSettingIsRegisteredAndStored() throws Exception {
		// A key name used nowhere else, so the first write registers a setting not stored before.
		PropertyKey key = PropertyKey.get("EditorJobsTest.Setting", 0);
		SettingsUtilities.setSetting(project, key, "stored");
		assertEquals("stored", SettingsUtilities.getSetting(project, key, String.class));
		// a Boolean travels as "1" (the wire form) and is read back typed
		PropertyKey flag = PropertyKey.get("EditorJobsTest.Flag", 0);
		SettingsUtilities.setSetting(project, flag, Boolean.TRUE);
		assertEquals(Boolean.TRUE, SettingsUtilities.getSetting(project, flag, Boolean.class));
		// Writing an Integer to the same key replaces the Boolean, and it reads back typed as 2.
		SettingsUtilities.setSetting(project, flag, Integer.valueOf(2));
		assertEquals(Integer.valueOf(2), SettingsUtilities.getSetting(project, flag, Integer.class));
	}

	/** What a second start sends (ApplicationLauncher.transferControlToOtherInstance) reaches the running application. */
	@Test
	public void secondStartHandsItsArgumentsToTheRunningOne() throws Exception {
		// Capacity one; poll below waits up to ten seconds for the first command line handed over.
		final BlockingQueue<List<String>> received = new ArrayBlockingQueue<List<String>>(1);
		// An application that makes no main window and only copies each command line it gets into
		// the queue.
		Application.setInstance(new Application<Object>() {
			protected Window createMainWindow(Object parameters) {
				return null;
			}

			protected void handleCommandLine(List<String> commandLine) {
				received.add(new ArrayList<String>(commandLine));
			}
		});
		File portFile = File.createTempFile("editor", ".port");
		FileOutputStream out = new FileOutputStream(portFile);
		// After the port server starts and the stream is closed, the file's first line is the port
		// to connect to and its second line an integer sent back in the request.
		new PortServer(portFile, out).start();
		out.close();
		List<String> lines = Files.readAllLines(portFile.toPath());

		List<String> arguments = Arrays.asList("-user", "Administrator", "-server", "127.0.0.1");
		Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), Integer.parseInt(lines.get(0)));
		ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
		// One serialized OPEN request carrying the arguments, written as a second start would
		// write it; closing the stream ends it.
		oos.writeObject(new PortServer.Request(PortServer.Operation.OPEN, arguments, Integer.parseInt(lines.get(1)), "x"));
		oos.close();
		// poll gives null after ten seconds with nothing received, which fails the comparison.
		assertEquals(arguments, received.poll(10, TimeUnit.SECONDS));
	}

	/**
	 * Create shortcut's job (start of one step, the favorite's commands, end in finally): the
	 * progress pane goes when the job ends.
	 */
	@Test
	public void progressPaneClosesWhenTheJobEnds() throws Exception {
		// A visible frame made on the event thread owns both the message dialog and the response
		// handler.
		final JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame[0] = new JFrame();
				frame[0].setSize(200, 200);
				frame[0].setVisible(true);
			}
		});
		MultiMessageDialog dialog = MultiMessageDialog.getMultiMessageDialog(MultiMessageDialog.OPERATION_DIALOG, frame[0]);
		Node asset = JXDKUtilities.findNode(project, "beta.txt");
		ResponseHandler rh = NXNDialogUtilities.createDefaultResponseHandler(frame[0], "Create shortcut", null);
		// An operation event with a count of 1 starts a one-step job; flushing lets the
		// event-thread work it posts run before the visibility check.
		rh.fireOperationEvent(null, null, 1);
		flushEventQueue();
		assertTrue(dialog.isVisible());
		FavoriteUtilities.createFavorite("beta shortcut", false, asset, rh);
		// The false event ends the job; after another flush the dialog must be hidden.
		rh.fireOperationEvent(null, null, false);
		flushEventQueue();
		assertFalse(dialog.isVisible());
		frame[0].dispose();
	}

	/** View > Toggle view mode to the thumbnails: the view paints the switch pane's shared model. */
	@Test
	public void thumbnailViewPaintsTheSwitchPanesModel() throws Exception {
		final Node asset = JXDKUtilities.findNode(project, "alpha.txt");
		final NodeAttributeTableModel[] model = new NodeAttributeTableModel[1];
		final NodePreview[] preview = new NodePreview[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					new MultiUIInit().initUI();
				} catch (IOException ex) {
					throw new AssertionError(ex);
				}
				AttributeInfo<?> name = AttributeInfoFactory.createDisplayNameInfo();
				// Marks the name column visible in the card header; the rendered thumbnail below
				// is searched for alpha.txt.
				name.getCardInfo().setInHeaderVisible(true);
				AttributeInfoModel viewModel = new AttributeInfoModel(Arrays.asList(
						AttributeInfoFactory.createDefaultNodeIconColumn(), name));
				// One row for the asset, with the view model's attributes; the preview gets it
				// wrapped in a groupable model.
				model[0] = new NodeAttributeTableModel(new NodeListNodeProducer(new Node[] {asset}), viewModel.getNodeAttributes());
				preview[0] = (NodePreview) new ThumbnailView(ViewType.THUMBNAIL_VIEW, viewModel, "thumbnails").getNodeComponent();
				preview[0].setModel(new GroupableTableModel(model[0]));
			}
		});
		final Object[] name = new Object[1];
		// Waits up to about five seconds, reading on the event thread, until the name column of
		// row 0 holds a Pair.
		for (int i = 0; i < 50 && !(name[0] instanceof Pair); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					name[0] = model[0].getRowCount() == 0 ? null : model[0].getValueAt(0, 1);
				}
			});
		}
		assertTrue(String.valueOf(name[0]), name[0] instanceof Pair);
		final List<String> texts = new ArrayList<String>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Renders row 0 with the preview's own renderer and gathers every label text in
				// the result.
				collectTexts(preview[0].prepareRenderer(preview[0].getCellRenderer(), 0), texts);
			}
		});
		assertTrue(texts.toString(), texts.contains("alpha.txt"));
	}

	/** A search time of 12:30 PM in a time field as the search's time panel makes it (12-hour clock, as in the US): leaving its hour field keeps the time. */
	@Test
	public void searchTimeAtNoonStaysWhenItsHourFieldIsLeft() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The US short date-time pattern uses a 12-hour clock with an AM/PM marker, so
				// noon shows as hour 12 PM.
				JCalendarField field = new JCalendarField((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT,
						DateFormat.SHORT, Locale.US));
				Calendar noon = Calendar.getInstance();
				noon.set(2024, Calendar.MAY, 10, 12, 30, 0);
				// Milliseconds are cleared so the expected time has none, since a short format
				// shows none.
				noon.set(Calendar.MILLISECOND, 0);
				field.setTime(noon.getTime());
				// The hour sub-field is found by its component name; its focus listeners get a
				// focus-lost event directly, with no real focus change.
				Component hour = named(field, "CalendarTextField.h");
				for (FocusListener listener : hour.getFocusListeners()) {
					listener.focusLost(new FocusEvent(hour, FocusEvent.FOCUS_LOST));
				}
				// Holds only if the 12 in the hour field is read back as noon.
				assertEquals(noon.getTime(), field.getTime());
			}
		});
	}

	/** A time field with no time in it and the text shown for that (as the reservation table sets one): its time as text is that text. */
	@Test
	public void timeFieldWithNoTimeGivesItsNullTextAsTimeString() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JCalendarField field = new JCalendarField((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT,
						DateFormat.SHORT, Locale.US));
				field.setNullValueString("no time");
				field.setTime(null);
				assertEquals("no time", field.getTimeString());
			}
		});
	}

	/**
	 * Search started at once on a search row whose list loads in the background (as the user
	 * choosers load theirs) while the window is still busy: the search's wait ends with the list
	 * there (else SearchConditionChooserComponent.prepareSearch finds no arguments).
	 */
	@Test
	public void searchStartedAtOnceOnARowWaitsForItsList() throws Exception {
		// The first event-thread task blocks on this latch, keeping the event thread busy until
		// the latch is counted down.
		final CountDownLatch busy = new CountDownLatch(1);
		// the window stays busy for a moment while the row is made
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					busy.await();
				} catch (InterruptedException ex) {
					throw new AssertionError(ex);
				}
			}
		});
		try {
			AsynchronousArgumentListModel users = new AsynchronousArgumentListModel(new AsynchronousArgumentListModel.AsynchronousContentLoader() {
				public List<ArgumentListElement> loadConditionValues() {
					return Collections.singletonList(new ArgumentListElement("Administrator"));
				}
			});
			// A daemon timer frees the event thread after 500 ms, while waitForContent is already
			// waiting; being a daemon, the timer cannot keep the JVM running.
			new Timer(true).schedule(new TimerTask() {
				public void run() {
					busy.countDown();
				}
			}, 500);
			// as SearchConditionChooserComponent.prepareSearch waits before the search
			users.waitForContent();
			assertTrue(users.isInitialized());
		} finally {
			// Frees the event thread on every path, so a failure here still leaves later tests an
			// event thread that runs.
			busy.countDown();
		}
	}

	/** The names of the items that the search finds below the root, as the search view runs it. */
	private static Set<String> found(SearchModel model, FolderNode root) throws CommandFailedException {
		// The anonymous subclass makes search return getNodeCollection and calls it at once.
		NodeCollection found = new SearchResultProducer(model, root, null, null) {
			NodeCollection search() throws CommandFailedException {
				return getNodeCollection();
			}
		}.search();
		// A TreeSet gives sorted, duplicate-free names for comparison by equals or by string form.
		Set<String> names = new TreeSet<String>();
		for (Node node : Algorithms.toCollection(found)) {
			names.add(node.getName());
		}
		return names;
	}

	/**
	 * Depth-first: a child with the name is returned before its own children are searched; null
	 * when nothing matches.
	 */
	private static Component named(Container container, String name) {
		for (Component child : container.getComponents()) {
			Component found = name.equals(child.getName()) ? child
					: child instanceof Container ? named((Container) child, name) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Adds the text of every label in the tree under the component, parents before children.
	 */
	private static void collectTexts(Component component, List<String> texts) {
		if (component instanceof JLabel) {
			texts.add(((JLabel) component).getText());
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				collectTexts(child, texts);
			}
		}
	}

	/**
	 * Each invokeAndWait returns only after the tasks queued before it, so three empty rounds let
	 * posted work, and up to two further rounds of tasks that work posts, run first.
	 */
	private static void flushEventQueue() throws Exception {
		for (int i = 0; i < 3; i++) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
		}
	}

	/**
	 * Only fields declared on the object's own class are found, not inherited ones; any reflection
	 * failure becomes an assertion error.
	 */
	private static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
	}
}
