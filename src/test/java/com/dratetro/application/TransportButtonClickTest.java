package com.dratetro.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.dratetro.application.event.ClipMediaSelection;
import com.dratetro.application.model.MediaAnnotationModel;
import com.dratetro.application.view.PlayerView;
import com.dratetro.editor.ui.EditorUtils;
import com.dratetro.player.ui.controls.PlayerLookAndFeel;
import com.dratetro.player.ui.media.ActionType;
import com.dratetro.streaming.media.content.audio.ClientMixer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.Main;
import net.lorrerel.GUI.platf.MultiUIInit;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.Configuration;

import org.junit.Test;

/**
 * The player's transport buttons, as the player view shows them for a selected clip: each shows
 * where a mouse click reaches it, and a real click there runs its action (Step forward moves the
 * playhead by one frame, Create locator makes a locator).
 */
public class TransportButtonClickTest {

    private PlayerView view;

    /** The transport buttons by name (their action type), each with a point where a click reaches it. */
    private Map<String, Point> clickPoints(Container pane, Map<String, JButton> buttons) {
        // Fills buttons with every showing JButton as a side effect. The points are screen
        // coordinates for Robot.
        Map<String, Point> points = new HashMap<String, Point>();
        for (Component c : pane.getComponents()) {
            if (c instanceof JButton && c.isShowing()) {
                buttons.put(c.getName(), (JButton) c);
                // Checks every 4 pixels and stops at the first row with a hit. The break only
                // leaves the x loop.
                for (int y = 0; y < c.getHeight() && !points.containsKey(c.getName()); y += 4) {
                    for (int x = 0; x < c.getWidth(); x += 4) {
                        Point p = SwingUtilities.convertPoint(c, x, y, view.getRootPane());
                        // A point counts only if the button itself is the deepest component there,
                        // not something covering it.
                        if (SwingUtilities.getDeepestComponentAt(view.getRootPane(), p.x, p.y) == c) {
                            SwingUtilities.convertPointToScreen(p, view.getRootPane());
                            points.put(c.getName(), p);
                            break;
                        }
                    }
                }
            } else if (c instanceof Container) {
                points.putAll(clickPoints((Container) c, buttons));
            }
        }
        return points;
    }

    private static void click(Robot robot, Point p) {
        robot.mouseMove(p.x, p.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // Waits until the click has been dispatched before the caller reads the position.
        robot.waitForIdle();
    }

    @Test
    public void everyTransportButtonTakesARealClick() throws Exception {
        // The player needs audio output, so without it the test is skipped rather than failed.
        assumeTrue("no audio output", ClientMixer.getInstance().isAudioAvailable());
        Configuration.addProductConfiguration(Main.class.getResource("/net/lorrerel/GUI/gui-configuration.xml"));
        final ClipMediaSelection selection = StandIn.selection(StandIn.movieClip("Transport", "bars"));
        SwingTask.invokeAndWait(new Callable<Void>() {
            public Void call() throws Exception {
                // as the editor's start sets up its look and feel and the player's
                new MultiUIInit().initUI();
                EditorUtils.installLookAndFeel();
                PlayerLookAndFeel.init();
                view = new PlayerView();
                JFrame frame = new JFrame();
                frame.add(view);
                frame.setSize(500, 500);
                frame.setVisible(true);
                view.setSelection(selection);
                return null;
            }
        });
        final Map<String, JButton> buttons = new HashMap<String, JButton>();
        Callable<Map<String, Point>> points = new Callable<Map<String, Point>>() {
            public Map<String, Point> call() {
                return clickPoints(view, buttons);
            }
        };
        Map<String, Point> reachable = SwingTask.invokeAndWait(points);
        // Polls for up to 10 s (200 x 50 ms) while layout settles, until some buttons exist and
        // each has a reachable point.
        for (int i = 0; i < 200 && (buttons.isEmpty() || reachable.size() < buttons.size()); i++) {
            Thread.sleep(50);
            reachable = SwingTask.invokeAndWait(points);
        }
        assertTrue(buttons.toString(), buttons.containsKey(ActionType.Play.toString()));
        // Every showing button must have a reachable point.
        assertEquals("buttons a click reaches", buttons.keySet(), reachable.keySet());

        Robot robot = new Robot();
        // each step moves the stopped player's frame by one, forward and back; after Fast forward
        // and Fast backward the buttons take clicks as the new position allows, and a play that
        // runs to the end and stops by itself leaves Step back going from the last frame
        ActionType[] steps = {ActionType.StepForward, ActionType.StepForward, ActionType.StepBackward, ActionType.StepBackward,
                ActionType.FastForward, ActionType.StepBackward, ActionType.Play, ActionType.StepBackward, ActionType.StepForward,
                ActionType.FastBackward, ActionType.StepForward};
        // positions[s] is the frame expected after steps[s]. 249 is where FastForward leaves the
        // playhead.
        long[] positions = {1, 2, 1, 0, 249, 248, 249, 248, 249, 0, 1};
        JButton play = buttons.get(ActionType.Play.toString());
        for (int s = 0; s < steps.length; s++) {
            long before = selection.getPositionModel().getPosition();
            click(robot, reachable.get(steps[s].toString()));
            // Waits up to 20 s until the position changes and Play is no longer selected, meaning
            // playback has stopped. A step that leaves the position unchanged runs the full 20 s.
            for (int i = 0; i < 400 && (selection.getPositionModel().getPosition() == before || play.isSelected()); i++) {
                Thread.sleep(50);
            }
            assertEquals("position after " + steps[s] + " from " + before, positions[s], selection.getPositionModel().getPosition());
        }

        click(robot, reachable.get(ActionType.CreateLocator.toString()));
        // The model is read on the event thread, after the click has been processed.
        int locators = SwingTask.invokeAndWait(new Callable<Integer>() {
            public Integer call() {
                MediaAnnotationModel model = selection.createModel();
                return model.getAnnotationCount(model.getSegment(0));
            }
        });
        assertEquals("locators after Create locator", 1, locators);
    }
}
