package com.dratetro.application.debug;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.dratetro.application.StandIn;
import com.dratetro.application.event.ClipMediaSelection;
import com.dratetro.application.event.MediaSelection;
import com.dratetro.application.util.BarcodeImageUtil;
import com.dratetro.editor.model.Clip;
import com.dratetro.streaming.media.content.audio.ClientMixer;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.lorrerel.GUI.WindowManager;
import net.lorrerel.GUI.util.SwingTask;

import org.junit.Test;

/**
 * The debug menu's grab frame test window on a clip streamed by the server stand-in: a frame typed
 * into "Jump to" is grabbed from the stream and shown.
 */
public class GrabFrameTestWindowTest {

    /**
     * Thirty seconds, one deadline shared by the wait for the title and the later wait for the
     * image within the same test.
     */
    private static final long TIMEOUT = 30000;

    /**
     * Collects every descendant of the type at any depth, in depth-first order, into the given
     * list and returns that list; unlike a first-match search it also descends into matching
     * containers.
     */
    private static <T extends Component> List<T> find(Container parent, Class<T> type, List<T> found) {
        for (Component child : parent.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                find((Container) child, type, found);
            }
        }
        return found;
    }

    /**
     * Returns the first button whose text equals the given text exactly, colon included, and fails
     * the test when there is none.
     */
    private static AbstractButton button(Container parent, String text) {
        for (AbstractButton button : find(parent, AbstractButton.class, new ArrayList<AbstractButton>())) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Opens the tool on the given selection in a window of its own. */
    private static GrabFrameTestWindow open(final ClipMediaSelection selection) throws Exception {
        // The window is built and shown on the event thread, and SwingTask hands it back to the
        // test thread.
        return SwingTask.invokeAndWait(new Callable<GrabFrameTestWindow>() {
            public GrabFrameTestWindow call() throws Exception {
                // A fresh frame is registered with the window manager before the tool is
                // constructed.
                WindowManager.getInstance().addWindow(new JFrame(), false);
                GrabFrameTestWindow window = new GrabFrameTestWindow();
                window.setSelection(selection);
                window.pack();
                window.setVisible(true);
                return window;
            }
        });
    }

    @Test
    public void grabsTheFrameTypedIntoJumpTo() throws Exception {
        // assumeTrue marks the test as skipped, not failed, when the client mixer reports no
        // audio.
        assumeTrue("no audio output", ClientMixer.getInstance().isAudioAvailable());
        final Clip clip = StandIn.movieClip("Grabs", "count");

        // the clip is selected in the editor and the tool opened on that selection
        final ClipMediaSelection selection = StandIn.selection(clip);
        final GrabFrameTestWindow window = open(selection);
        try {
            long end = System.currentTimeMillis() + TIMEOUT;
            // The title starting with the clip name is the sign the selection has loaded; the
            // assertion fails with the current title once the deadline passes.
            while (!window.getTitle().startsWith(clip.properties().getName())) {
                assertTrue(window.getTitle(), System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
            final JLabel label = SwingTask.invokeAndWait(new Callable<JLabel>() {
                public JLabel call() {
                    // All these steps run in one event-thread task. The first text field in the
                    // content pane is taken as the Jump to input, and postActionEvent fires its
                    // action listeners as Enter would.
                    button(window.getContentPane(), "Jump to:").doClick();
                    JTextField input = find(window.getContentPane(), JTextField.class, new ArrayList<JTextField>()).get(0);
                    input.setText("100");
                    input.postActionEvent();
                    for (JLabel label : find(window.getContentPane(), JLabel.class, new ArrayList<JLabel>())) {
                        // The image label is identified as the one with empty text and no icon,
                        // which holds only before the frame arrives, so it must be found in this
                        // same task.
                        if ("".equals(label.getText()) && label.getIcon() == null) {
                            return label;
                        }
                    }
                    throw new AssertionError("no image label");
                }
            });
            Icon icon;
            // Polls the label from the test thread until the grabbed frame is set as its icon,
            // reusing the deadline set before the title wait.
            while ((icon = label.getIcon()) == null) {
                assertTrue(window.getTitle() + " " + label.getText(), System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
            assertTrue(window.getTitle(), window.getTitle().endsWith("Frame request: 100"));
            // Draws the icon into an RGB image of the same size so the barcode reader gets a
            // BufferedImage; the cast requires the icon to be an ImageIcon.
            BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
            image.getGraphics().drawImage(((ImageIcon) icon).getImage(), 0, 0, null);
            // a stream shows the frame it was started at a few frames late
            int frame = BarcodeImageUtil.fromImage(image);
            // Accepts frames 100 to 149, so a frame delivered up to 49 frames late still passes.
            assertTrue("grabbed frame " + frame, frame >= 100 && frame < 150);
        } finally {
            // Disposed in finally so that a failed assertion does not leave the window open.
            SwingTask.invokeAndWait(new Runnable() {
                public void run() {
                    window.dispose();
                }
            });
        }
    }

    @Test
    public void nextFrameDoesNothingOnceTheSelectionIsNoClip() throws Exception {
        assumeTrue("no audio output", ClientMixer.getInstance().isAudioAvailable());
        final Clip clip = StandIn.movieClip("Steps", "count");
        final ClipMediaSelection selection = StandIn.selection(clip);
        final GrabFrameTestWindow window = open(selection);
        try {
            long end = System.currentTimeMillis() + TIMEOUT;
            while (!window.getTitle().startsWith(clip.properties().getName())) {
                assertTrue(window.getTitle(), System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
            SwingTask.invokeAndWait(new Runnable() {
                public void run() {
                    button(window.getContentPane(), "Jump to:").doClick();
                    JTextField input = find(window.getContentPane(), JTextField.class, new ArrayList<JTextField>()).get(0);
                    input.setText("100");
                    input.postActionEvent();
                    // another selection, no clip, then ">" as the user clicks it
                    window.setSelection(MediaSelection.EMPTY_SELECTION);
                    // There is no assertion: the test passes as long as the jump, the selection
                    // change and this click complete without an exception.
                    button(window.getContentPane(), ">").doClick();
                }
            });
        } finally {
            SwingTask.invokeAndWait(new Runnable() {
                public void run() {
                    window.dispose();
                }
            });
        }
    }
}
