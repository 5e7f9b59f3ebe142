package net.lorrerel.GUI.platf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.components.JTriStateBox;
import net.lorrerel.GUI.components.TriStateModel;

/** The UI defaults the program's components read, as the program's UI init puts them. */
public class UIDefaultsTest {

	@Before
	public void initUI() throws Exception {
		// Points the home folder at a new empty directory before the UI init, so every run starts
		// from the same empty home.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		// UI defaults are installed on the event thread, and invokeAndWait makes the install
		// finish before each test starts.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					new MultiUIInit().initUI();
				} catch (java.io.IOException ex) {
					// The checked IOException cannot leave run(); wrapped, invokeAndWait rethrows
					// it and the setup fails.
					throw new AssertionError(ex);
				}
			}
		});
	}

	/** The import dialog's file table paints its selection column with tri-state boxes. */
	@Test
	public void triStateBoxPaintsInEveryState() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTriStateBox box = new JTriStateBox();
				assertNotNull(box.getUI());
				box.setSize(20, 20);
				box.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
				for (TriStateModel.State state : TriStateModel.State.values()) {
					box.setSelectionState(state);
					// Each state is painted onto its own image, and painting must not throw in any
					// of them.
					box.paint(new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB).getGraphics());
				}
			}
		});
	}

	/**
	 * The actions name their accelerators by a letter (History: 'H'); the UI defaults give them a
	 * modifier, or typing that letter into a text field (the quick search) starts the action.
	 */
	@Test
	public void actionLettersNeedAModifier() throws Exception {
		final javax.swing.KeyStroke[] stroke = new javax.swing.KeyStroke[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				stroke[0] = new AbstractGUIAction(null, 'H') {
					public void actionPerformed(java.awt.event.ActionEvent e) {
					}
				}.getAcceleratorKey();
			}
		});
		// Modifiers of 0 would mean the bare letter; the stroke's text is the failure message.
		assertTrue(String.valueOf(stroke[0]), stroke[0].getModifiers() != 0);
	}
}
