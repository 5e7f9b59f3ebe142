/*
 * Builds the shot list's player view for an empty shot list and checks that the picture shows
 * exactly one text. The GUI configuration and look and feels are set up on the Swing thread.
 * ShotListInfo is created there and initialised off it, and its shot list, timeline model and
 * player are shared into a ShotlistMediaSelection. A PlayerView in a visible frame receives the
 * selection. Visible label texts under its layered panes are then polled until the localized
 * no-clips message appears.
 */
package com.dratetro.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratetro.application.event.ShotlistMediaSelection;
import com.dratetro.application.event.SimplePlayerFactory;
import com.dratetro.application.view.PlayerView;
import com.dratetro.editor.ui.EditorUtils;
import com.dratetro.player.ui.controls.PlayerLookAndFeel;
import com.dratetro.player.ui.media.ExtendedPlayer;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.media.Player;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.Main;
import net.lorrerel.GUI.platf.MultiUIInit;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.Configuration;

import org.junit.Test;

/**
 * The player view showing a new shot list (no clips yet), as View > Shotlist hands it the shot list
 * and its player: the picture shows the one message of the player's state, no other text under it.
 */
public class ShotListPlayerMessageTest {

    /**
     * Fields, because the Runnables assign them and later code reads them.
     */
    private ShotListInfo info;
    private PlayerView view;

    @Test
    public void emptyShotListShowsOnlyItsMessage() throws Exception {
        // The product configuration is added before any UI setup below.
        Configuration.addProductConfiguration(Main.class.getResource("/net/lorrerel/GUI/gui-configuration.xml"));
        SwingTask.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    // as the editor's start sets up its look and feel and the player's
                    new MultiUIInit().initUI();
                    EditorUtils.installLookAndFeel();
                    PlayerLookAndFeel.init();
                    StandIn.editor();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                // The observer ignores player updates, since only the view's labels are checked.
                info = new ShotListInfo(new ShotListInfo.PlayerUpdateObserver() {
                    public void updatePlayer(ShotListInfo source, ExtendedPlayer player) {
                    }
                });
            }
        });
        // init runs on the test thread, after the object was constructed on the Swing thread.
        info.init();
        final ShotlistMediaSelection selection = ShotlistMediaSelection.createShareModel(info.getShotlist(), info.getTimelineModel(),
                new SimplePlayerFactory(info.getPlayer(), new SimplePlayerFactory.ReleasePlayerCallback() {
                    // Releasing the player only stops it.
                    public void releasePlayer(Player player) {
                        player.stop();
                    }
                }));
        SwingTask.invokeAndWait(new Runnable() {
            public void run() {
                view = new PlayerView();
                // The frame is packed and shown because collect counts only labels whose isShowing
                // is true.
                JFrame frame = new JFrame();
                frame.add(view);
                frame.pack();
                frame.setVisible(true);
                view.setSelection(selection);
            }
        });
        Callable<List<String>> texts = new Callable<List<String>>() {
            public List<String> call() {
                List<String> texts = new ArrayList<String>();
                // Only components under a JLayeredPane directly in the view's content pane are
                // searched.
                for (Component c : view.getContentPane().getComponents()) {
                    if (c instanceof JLayeredPane) {
                        collect(c, texts);
                    }
                }
                return texts;
            }
        };
        // The expected text is looked up in GuiLocalization, so the test follows whatever the
        // current locale's message is.
        String message = GuiLocalization.getInstance().getString("ShotListInfo.noClipsInShotlist.message");
        // Polls up to 200 times, 50 ms apart, until the message appears.
        for (int i = 0; i < 200 && !SwingTask.invokeAndWait(texts).contains(message); i++) {
            Thread.sleep(50);
        }
        // The extra 500 ms lets any later label show up, so a second text that arrives after the
        // message still fails the size check.
        Thread.sleep(500);
        List<String> shown = SwingTask.invokeAndWait(texts);
        assertTrue(shown.toString(), shown.contains(message));
        // Exactly one text: the message, with nothing under it.
        assertEquals(shown.toString(), 1, shown.size());
    }

    /**
     * Walks the tree depth first. A JLabel counts only if it is showing and its text is non-null
     * and not blank after trimming. Every Container is descended into, JLabel included, since it
     * is one.
     */
    private static void collect(Component c, List<String> texts) {
        if (c instanceof JLabel && c.isShowing() && ((JLabel) c).getText() != null && !((JLabel) c).getText().trim().isEmpty()) {
            texts.add(((JLabel) c).getText());
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, texts);
            }
        }
    }
}
