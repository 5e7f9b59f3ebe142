/*
 * Builds a Swing control bar for a JMF MediaPlayer bean: a play/pause label, a seek slider
 * counting milliseconds, an elapsed-time label and, when the player has a gain control, a
 * loudspeaker label that opens a popup volume ruler. Controller event callbacks update the
 * volatile flags isPlaying, playerReady and sliderReady, and updateControls reads them after every
 * event to set the play button. While playing, a 25 ms Swing timer copies the media time into the
 * slider and label, and the slider's change listener seeks the player; valueIsAdjusting stops
 * these two from feeding each other. Deallocate and close events call dispose, which tears
 * everything down on the event thread. Volume and mute live in static fields, so each new gain
 * ruler starts from the last setting.
 */
package net.lorrerel.GUI.viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.media.Controller;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.DeallocateEvent;
import javax.media.EndOfMediaEvent;
import javax.media.GainControl;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.RestartingEvent;
import javax.media.StartEvent;
import javax.media.StopByRequestEvent;
import javax.media.StopEvent;
import javax.media.Time;
import javax.media.TransitionEvent;
import javax.media.bean.playerbean.MediaPlayer;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.components.ActionLabel;
import net.lorrerel.GUI.media.controller.ControllerComponent;
import net.lorrerel.GUI.media.qt.media.content.video.quicktime.Handler;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.Log;
import net.lorrerel.common.ResourceUtilities;

/**
 * Controller event handlers here first call the inherited handler, then adjust local state; the
 * Swing parts are built once in the constructor and released in dispose.
 */
public class SimpleVideoControls extends ControllerComponent {

    private static final Icon PLAY_ICON = ResourceUtilities.loadIconResource("images/mediaplayer/media_play.png");

    private static final Icon PAUSE_ICON = ResourceUtilities.loadIconResource("images/mediaplayer/media_pause.png");

    static final Icon LOUDSPEAKER_ON_ICON = ResourceUtilities
            .loadIconResource("images/mediaplayer/media_loudspeaker.png");

    static final Icon LOUDSPEAKER_OFF_ICON = ResourceUtilities
            .loadIconResource("images/mediaplayer/media_loudspeaker_off.png");

    private JPanel component;

    private ActionLabel playButton;

    private JSlider slider;

    private ActionLabel gainButton;

    private TimeLabel timeLabel;

    /**
     * Set only while the timer moves the slider, so the change listener ignores those changes and
     * does not seek the player back to where it already is.
     */
    private volatile boolean valueIsAdjusting = false;

    /**
     * These flags are written from controller callbacks and PlayerJob bodies and read by Swing
     * listeners and the timer, so they are volatile.
     */
    private volatile boolean playerReady = false;

    /**
     * Becomes true once the slider model has been checked against the player's real duration;
     * until then a Started transition schedules that check.
     */
    private volatile boolean sliderReady = false;

    private volatile boolean isPlaying = false;

    private volatile boolean isDisposed = false;

    private Timer sliderTimer;

    private GainRulerComponent gainRulerComponent;

    public SimpleVideoControls(final MediaPlayer player) {
        super(player);
        initComponent(player);
    }

    private void initComponent(final MediaPlayer player) {
        // Decides once whether the loudspeaker label and gain ruler are built at all; gainButton
        // and gainRulerComponent stay null when it is false.
        final boolean supportsGainControl = player.getGainControl() != null;
        // Shared by the play label and the space key; isPlaying is read when the job runs, so the
        // same action pauses a started player and starts a stopped one.
        Action playPauseAction = new AbstractAction() {
            public void actionPerformed(ActionEvent event) {

                new PlayerJob() {
                    @Override
                    public void run() {
                        if (isPlaying) {
                            player.stop();
                        } else {
                            player.start();
                        }
                    }
                }.start();

                // Returns focus to the slider because the space key binding is registered on the
                // slider's focused input map and the play label itself is not focusable.
                if (slider != null) {
                    slider.requestFocus();
                }

            }
        };

        component = new JPanel(new BorderLayout());
        component.setBorder(UIManager.getBorder("PlayerControl.border"));
        Box leftBox = new Box(BoxLayout.X_AXIS);
        Box rightBox = new Box(BoxLayout.X_AXIS);

        playButton = new ActionLabel(PLAY_ICON);
        playButton.setFocusable(false);
        playButton.setActiveIcon(null);
        playButton.setActionListener(playPauseAction);
        playButton.setEnabled(true);
        playButton.setOpaque(false);
        leftBox.add(playButton);

        // The slider works in milliseconds: its maximum is the player's duration in ms, and a
        // value is turned back into nanoseconds for the player.
        slider = new MediaSlider(new SliderModel(player));
        slider.setOpaque(false);
        slider.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
        slider.setOrientation(SwingConstants.HORIZONTAL);
        slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (valueIsAdjusting) {
                    return;
                }

                // The timer is paused during a seek so its next tick cannot overwrite the position
                // just chosen; restart at the end waits a full 25 ms before the next tick.
                if (sliderTimer.isRunning()) {
                    sliderTimer.stop();
                }
                // Converts milliseconds to nanoseconds, e.g. a slider value of 1500 becomes
                // 1,500,000,000 ns, i.e. 1.5 s.
                Time newMediaTime = new Time(slider.getValue() * 1000000L);
                if (slider.getValueIsAdjusting()) {
                    // This local isPlaying comes from the player's state at this moment and
                    // shadows the field of the same name.
                    boolean isPlaying = (player.getState() == Controller.Started);

                    // While dragging a started player, it is stopped, moved and restarted at the
                    // new time with syncStart; players backed by the quicktime Handler, or players
                    // not started, are only moved.
                    if (isPlaying && !(player.getPlayer() instanceof Handler)) {
                        player.stop();
                        player.setMediaTime(newMediaTime);
                        player.syncStart(newMediaTime);
                    } else {
                        player.setMediaTime(newMediaTime);
                    }
                } else {
                    player.setMediaTime(newMediaTime);
                }

                timeLabel.setTime(newMediaTime);
                sliderTimer.restart();
            }

        });
        // Every 25 ms while isPlaying is true, the media time is copied into the slider (as ms)
        // and the time label; valueIsAdjusting is raised around setValue so the change listener
        // returns at once.
        sliderTimer = new Timer(25, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (isPlaying) {
                    valueIsAdjusting = true;
                    Time mediaTime = player.getMediaTime();
                    slider.setValue((int) (mediaTime.getNanoseconds() / 1000000L));
                    timeLabel.setTime(mediaTime);
                    valueIsAdjusting = false;
                }
            }
        });
        sliderTimer.start();

        timeLabel = new TimeLabel();
        rightBox.add(timeLabel);

        if (supportsGainControl) {
            gainButton = new ActionLabel(LOUDSPEAKER_ON_ICON);
            gainButton.setFocusable(false);
            gainButton.setActiveIcon(null);
            gainButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Left press opens the volume popup at the press point unless it is already
                    // showing; any other press, or a press while it shows, just sends focus back
                    // to the slider.
                    if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0 && !gainRulerComponent.isShowing()) {
                        gainRulerComponent.show(gainButton, e.getPoint(), true);
                    } else {
                        slider.requestFocus();
                    }
                }
            });
            rightBox.add(gainButton);
            // Built after the button so it can set the button's icon from the saved volume and
            // mute state.
            gainRulerComponent = new GainRulerComponent(player, gainButton);
        }

        component.add(leftBox, BorderLayout.WEST);
        component.add(slider, BorderLayout.CENTER);
        component.add(rightBox, BorderLayout.EAST);

        ActionMap actionMap = slider.getActionMap();
        InputMap inputMap = slider.getInputMap();

        // Binds the space key to play/pause while the slider has focus.
        actionMap.put("PlayPauseAction", playPauseAction);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "PlayPauseAction");
        slider.setInputMap(JComponent.WHEN_FOCUSED, inputMap);

    }

    /**
     * Replaces the slider model with one sized from the player's current duration and rewinds to
     * 0; it does nothing after dispose, since the slider is then null.
     */
    private void updateSlider() {
        if (isDisposed) {
            return;
        }
        slider.setModel(new SliderModel(getPlayer()));
        sliderReady = true;
        slider.setValue(0);
        slider.revalidate();
        if (sliderTimer != null) {
            sliderTimer.restart();
        }
    }

    public Component getComponent() {
        return component;
    }

    /**
     * Clears isPlaying and halts the timer; sliderTimer is checked for null because dispose clears
     * it.
     */
    private void setStopped() {
        isPlaying = false;
        if (sliderTimer != null) {
            sliderTimer.stop();
        }
    }

    /**
     * Marks the player as running and ready and restarts the timer so the slider follows playback
     * right away.
     */
    public void start(StartEvent startEvent) {
        super.start(startEvent);
        isPlaying = true;
        playerReady = true;
        if (sliderTimer != null) {
            sliderTimer.restart();
        }
    }

    public void stop(StopEvent stopEvent) {
        super.stop(stopEvent);
        setStopped();
    }

    public void stopByRequest(StopByRequestEvent stopByRequestEvent) {
        super.stopByRequest(stopByRequestEvent);
        setStopped();
    }

    /**
     * A restart counts as playing; the timer is left as it is.
     */
    public void restarting(RestartingEvent restartingEvent) {
        super.restarting(restartingEvent);
        isPlaying = true;
        playerReady = true;
    }

    /**
     * After stopping, the slider is put back to 0 on the event thread; the null check covers a
     * slider already removed by dispose.
     */
    public void endOfMedia(EndOfMediaEvent endOfMediaEvent) {
        super.endOfMedia(endOfMediaEvent);
        setStopped();
        new PlayerJob() {
            @Override
            public void run() {
                SwingTask.invokeLater(new Runnable() {
                    public void run() {
                        if (slider != null) {
                            slider.setValue(0);
                            slider.revalidate();
                        }
                    }
                });
            }
        }.start();
    }

    public void prefetchComplete(PrefetchCompleteEvent prefetchCompleteEvent) {
        super.prefetchComplete(prefetchCompleteEvent);
        playerReady = true;
    }

    /**
     * A realized player can be used but is not yet playing, so the button shows play.
     */
    public void realizeComplete(RealizeCompleteEvent realizeCompleteEvent) {
        super.realizeComplete(realizeCompleteEvent);
        playerReady = true;
        isPlaying = false;
    }

    /**
     * Both deallocation and closing end this control bar; dispose ignores repeat calls, so getting
     * both events is harmless.
     */
    public void deallocate(DeallocateEvent deallocateEvent) {
        super.deallocate(deallocateEvent);
        setStopped();
        this.dispose();

    }

    public void controllerClosed(ControllerClosedEvent controllerClosedEvent) {
        super.controllerClosed(controllerClosedEvent);
        setStopped();
        this.dispose();
    }

    /**
     * JMF state constants are all positive and Started is the highest, so the last branch clears
     * isPlaying for every other state, such as Realized or Prefetching.
     */
    public void transition(TransitionEvent transitionEvent) {
        super.transition(transitionEvent);

        if (Controller.Started == transitionEvent.getCurrentState()) {
            isPlaying = true;
            playerReady = true;
            if (sliderTimer != null) {
                sliderTimer.restart();
            }
            // The first time playback starts, a job waits 100 ms, giving up if playback stopped
            // before or after the wait, then compares the slider maximum with the duration in ms.
            // If they differ, e.g. 0 against 90,000 for a 90 s clip, the model is rebuilt on the
            // event thread.
            if (!sliderReady) {
                new PlayerJob() {
                    @Override
                    public void run() {
                        if (!isPlaying) {
                            return;
                        }
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            Log.write(e);
                        }
                        if (!isPlaying) {
                            return;
                        }
                        long durationNanos = getPlayer().getDuration().getNanoseconds();
                        if (slider.getMaximum() != (int) (durationNanos / 1000000L)) {
                            SwingTask.invokeLater(new Runnable() {
                                public void run() {
                                    updateSlider();
                                }
                            });
                        }
                        SwingTask.invokeLater(new Runnable() {
                            public void run() {
                                slider.setEnabled(true);
                            }
                        });
                        sliderReady = true;
                    }
                }.start();
            }
        } else if (Controller.Prefetched == transitionEvent.getCurrentState()) {
            playerReady = true;
            isPlaying = false;
        } else if (transitionEvent.getCurrentState() > 0) {
            isPlaying = false;
        }
    }

    /**
     * Every controller event, after the inherited handling, refreshes the play button from the
     * current flags.
     */
    public void controllerUpdate(ControllerEvent event) {
        super.controllerUpdate(event);
        updateControls();

    }

    /**
     * The button is enabled only once the player is ready and shows the pause icon while playing,
     * the play icon otherwise.
     */
    private void updateControls() {
        if (isDisposed) {
            return;
        }
        if (playButton != null) {
            playButton.setEnabled(playerReady);
            playButton.setIcon(!isPlaying ? PLAY_ICON : PAUSE_ICON);
        }
    }

    /**
     * Tear-down runs only on the event dispatch thread; a call from any other thread re-posts
     * itself there. isDisposed makes later calls return at once, and every field is nulled so late
     * timer ticks or events find nothing to update.
     */
    public void dispose() {
        if (SwingUtilities.isEventDispatchThread()) {
            if (isDisposed) {
                return;
            }
            isDisposed = true;
            if (component != null) {
                component.removeAll();
            }
            component = null;

            if (sliderTimer != null) {
                sliderTimer.stop();
                sliderTimer = null;
            }

            if (playButton != null) {
                playButton.removeAll();
            }
            playButton = null;

            if (gainButton != null) {
                gainButton.removeAll();
            }
            gainButton = null;

            if (timeLabel != null) {
                timeLabel.removeAll();
            }
            timeLabel = null;

            if (slider != null) {
                slider.removeAll();
            }
            slider = null;

            if (gainRulerComponent != null) {
                gainRulerComponent.removeAll();
            }
            gainRulerComponent = null;
            super.dispose();
        } else {
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    dispose();
                }
            });
        }
    }

    /**
     * Shows the media time as hours, minutes, seconds and milliseconds in a slightly smaller bold
     * font with a brighter colour.
     */
    private static class TimeLabel extends JLabel {
        private static final DateFormat FORMAT = new SimpleDateFormat("HH:mm:ss.SSS");

        private static final Date date = new Date();

        static {
            // Formatting in GMT makes a millisecond count read as elapsed time, e.g. 3,723,456 ms
            // shows as 01:02:03.456, with no local zone offset added.
            FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        public TimeLabel() {
            super();
            setTime(null);
            Font smallerFont = getFont().deriveFont(Font.BOLD, getFont().getSize() - 1);
            setFont(smallerFont);
            setForeground(getForeground().brighter());
        }

        public void setTime(Time time) {
            setText(timeToString(time));
        }

        /**
         * A null time is shown as zero, which the constructor uses for the initial text; all calls
         * share one static Date and format.
         */
        public static String timeToString(Time time) {
            if (time == null) {
                time = new Time(0);
            }
            long currentTime = time.getNanoseconds() / 1000000L;
            date.setTime(currentTime);
            return FORMAT.format(date);
        }
    }

    /**
     * Range runs from 0 to the player's duration in ms, or to Integer.MAX_VALUE when there is no
     * player.
     */
    public static class SliderModel extends DefaultBoundedRangeModel {

        public SliderModel(MediaPlayer player) {
            int max = player == null ? Integer.MAX_VALUE : (int) (player.getDuration().getNanoseconds() / 1000000L);
            int min = 0;
            // The extent is the range divided by one million, e.g. 2147 for the Integer.MAX_VALUE
            // range, and 0 for any duration under 1,000,000 ms.
            int extend = (max - min) / 1000000;
            this.setValue(0);
            this.setMinimum(min);
            this.setMaximum(max);
            this.setExtent(extend);
        }

        public void setValue(int value) {
            super.setValue(value);
        }

    }

    /**
     * A vertical volume slider between a loud and a silent button, shown in a popup menu; both
     * buttons toggle mute.
     */
    private static class GainRulerComponent extends JPanel {

        static final Icon LOUDSPEAKER_LOUD_ICON = ResourceUtilities
                .loadIconResource("images/mediaplayer/media_loudspeaker_loud.png");

        static final Icon LOUDSPEAKER_SILENT_ICON = ResourceUtilities
                .loadIconResource("images/mediaplayer/media_loudspeaker_silent.png");

        static final Icon LOUDSPEAKER_OFF_ICON = ResourceUtilities
                .loadIconResource("images/mediaplayer/media_loudspeaker_mute.png");

        /**
         * Static, so the level and mute chosen in one player's ruler carry over to every ruler
         * built later.
         */
        static int gloabalGainLevel = 50;

        static boolean globalMuted = false;

        private JSlider gainSlider;
        private ActionLabel loudButton;
        private ActionLabel silentButton;
        private final GainPopup gainPopup;

        public GainRulerComponent(final MediaPlayer player, final JLabel source) {
            super(new BorderLayout());
            setBorder(createBorder());
            JPanel contentPanel = new JPanel(new BorderLayout());
            contentPanel.setBorder(UIManager.getBorder("PlayerControl.border"));

            // The default model runs 0 to 100, which setGainLevel maps to a gain level of 0.0 to
            // 1.0.
            gainSlider = new MediaSlider(new DefaultBoundedRangeModel());
            gainSlider.setOrientation(JSlider.VERTICAL);
            gainSlider.setOpaque(false);
            int startValue = (int) player.getGainControl().getLevel() * 100;
            // A player reporting zero gain starts the slider at the last level used anywhere.
            if (startValue == 0) {
                startValue = gloabalGainLevel;
            }
            gainSlider.setValue(startValue);
            gainSlider.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    setGainLevel(player, source, gainSlider.getValue());
                }
            });
            // Toggles mute from the gain control's own current state, not from globalMuted.
            ActionListener muteListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setMute(source, player, !player.getGainControl().getMute());
                }
            };
            loudButton = new ActionLabel(LOUDSPEAKER_LOUD_ICON);
            loudButton.setActiveIcon(LOUDSPEAKER_OFF_ICON);
            loudButton.setActionListener(muteListener);

            silentButton = new ActionLabel(LOUDSPEAKER_SILENT_ICON);
            silentButton.setActiveIcon(LOUDSPEAKER_OFF_ICON);
            silentButton.setActionListener(muteListener);

            contentPanel.add(loudButton, BorderLayout.NORTH);
            contentPanel.add(gainSlider, BorderLayout.CENTER);
            contentPanel.add(silentButton, BorderLayout.SOUTH);

            add(contentPanel);
            setVisible(true);
            gainPopup = new GainPopup();
            this.setPreferredSize(new Dimension(25, 160));

            // Applies the shared level and mute to this player, so a new player plays at the
            // volume last chosen.
            setGainLevel(player, source, gloabalGainLevel);
            setMute(source, player, globalMuted);
            source.setIcon((globalMuted || startValue <= 0) ? SimpleVideoControls.LOUDSPEAKER_OFF_ICON
                    : SimpleVideoControls.LOUDSPEAKER_ON_ICON);
        }

        /**
         * Stores the level for all rulers and applies it as level / 100, e.g. 50 gives 0.5; the
         * loudspeaker label shows the off icon when the level is 0 or below.
         */
        private void setGainLevel(MediaPlayer player, JLabel source, int level) {
            gloabalGainLevel = level;

            GainControl gainControl = player.getGainControl();
            float newLevel = (float) level / (float) 100D;
            gainControl.setLevel(newLevel);
            source.setIcon(gloabalGainLevel <= 0 ? SimpleVideoControls.LOUDSPEAKER_OFF_ICON
                    : SimpleVideoControls.LOUDSPEAKER_ON_ICON);
        }

        /**
         * While muted the slider is disabled and both buttons show the mute icon, with the active
         * icons swapped so hovering shows the state a click would switch to.
         */
        private void setMute(JLabel source, MediaPlayer player, boolean mute) {
            globalMuted = mute;
            player.getGainControl().setMute(mute);
            gainSlider.setEnabled(!mute);
            loudButton.setIcon(mute ? LOUDSPEAKER_OFF_ICON : LOUDSPEAKER_LOUD_ICON);
            loudButton.setActiveIcon(!mute ? LOUDSPEAKER_OFF_ICON : LOUDSPEAKER_LOUD_ICON);
            silentButton.setIcon(mute ? LOUDSPEAKER_OFF_ICON : LOUDSPEAKER_SILENT_ICON);
            silentButton.setActiveIcon(!mute ? LOUDSPEAKER_OFF_ICON : LOUDSPEAKER_SILENT_ICON);
            source.setIcon(mute ? SimpleVideoControls.LOUDSPEAKER_OFF_ICON : SimpleVideoControls.LOUDSPEAKER_ON_ICON);
        }

        private Border createBorder() {
            return BorderFactory.createMatteBorder(1, 1, 2, 2, Color.DARK_GRAY);
        }

        /**
         * Opens the popup 5 px right of and 3 px above the given point on the source.
         */
        public void show(JComponent source, Point location, boolean visible) {
            gainPopup.show(source, location.x + 5, location.y - 3);
            gainPopup.repaint();
        }

        /**
         * Converts the player's 0.0 to 1.0 gain back to 0 to 100, e.g. 0.75 gives 75; a changed
         * value fires the slider listener, which calls setGainLevel.
         */
        public void updateLevel(MediaPlayer player) {
            int value = (int) (player.getGainControl().getLevel() * 100);
            gainSlider.setValue(value);
        }

        /**
         * The popup holds the enclosing ruler as its only child.
         */
        private class GainPopup extends JPopupMenu {
            public GainPopup() {
                setBorder(BorderFactory.createEmptyBorder());
                add(GainRulerComponent.this);
            }

            @Override
            public void show(Component invoker, int x, int y) {
                GainRulerComponent.this.setVisible(true);
                super.show(invoker, x, y);
            }

            @Override
            public void setVisible(final boolean visible) {
                // When hiding, the hide is also queued to run again later on the event thread,
                // after the immediate call below.
                if (!visible) {
                    SwingTask.invokeLater(new Runnable() {
                        public void run() {
                            GainPopup.super.setVisible(visible);
                        }
                    });
                }
                super.setVisible(visible);
            }

        }

    }

}
