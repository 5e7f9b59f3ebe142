/*
 * Connects a media player to a timeline model and exposes transport commands: play, play between
 * marks, stop, frame steps, fast forward and backward, jumps to marks and annotations, and setting
 * marks. It can also create locators with a captured head-frame image, and create sub clips in the
 * background. Positions travel both ways through EventHandler: timeline position changes are
 * sought into the player through FramePositioningControl, and the player's media time is mapped
 * back to a frame and written into the timeline, with a guard flag stopping the two directions
 * from feeding each other. The flags playing, playingInOut, prefetching and createSubclipEnabled
 * are shared between the public commands and the controller callbacks, and each change is
 * announced to registered ChangeListeners through fireUpdate. While playing, a 25 ms Swing timer
 * pulls the media time into the timeline. Sub clip range errors are shown as a balloon tip on the
 * control pane that hides itself after 15 seconds.
 */
package com.dratetro.player.ui.media;

import com.dratetro.application.EditorApplication;
import com.dratetro.application.SaveController;
import com.dratetro.application.event.MediaSelectionMgr;
import com.dratetro.application.model.MediaUtils;
import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.DbStoreSubClipCommand;
import com.dratetro.editor.model.DefaultMediaVisitor;
import com.dratetro.editor.model.MasterClip;
import com.dratetro.editor.model.Media;
import com.dratetro.editor.model.MediaFilter;
import com.dratetro.editor.model.MediaFunctions;
import com.dratetro.editor.model.MediaHandle;
import com.dratetro.editor.model.OutOfBoundsException;
import com.dratetro.editor.model.Shotlist;
import com.dratetro.editor.model.SubClip;
import com.dratetro.editor.ui.event.AnnotationAdapter;
import com.dratetro.editor.ui.event.AnnotationEvent;
import com.dratetro.editor.ui.event.PositionType;
import com.dratetro.editor.ui.event.ServiceModelEvent;
import com.dratetro.editor.ui.event.ServiceModelListener;
import com.dratetro.editor.ui.event.TimelineModelEvent;
import com.dratetro.editor.ui.event.TimelineModelListener;
import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.AnnotationValueMap;
import com.dratetro.editor.ui.model.SearchPolicy;
import com.dratetro.editor.ui.model.TimelineModel;
import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.editor.ui.model.service.HeadFrame;
import com.dratetro.player.ui.gaincontrol.MultiTrackGainComponent;
import com.dratetro.player.ui.gaincontrol.SimpleGainComponent;
import com.dratetro.ui.balloontip.BalloonTip;
import com.dratetro.ui.balloontip.BalloonTipUtils;
import com.dratetro.ui.balloontip.styles.AdvancedBalloonStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.Buffer;
import javax.media.Clock;
import javax.media.Control;
import javax.media.Controller;
import javax.media.ControllerAdapter;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerErrorEvent;
import javax.media.DeallocateEvent;
import javax.media.EndOfMediaEvent;
import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;
import javax.media.GainControl;
import javax.media.MediaTimeSetEvent;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.StartEvent;
import javax.media.StopAtTimeEvent;
import javax.media.StopEvent;
import javax.media.Time;
import javax.media.TransitionEvent;
import javax.media.control.FrameGrabbingControl;
import javax.media.control.FramePositioningControl;
import javax.media.format.VideoFormat;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.media.ExtendedFrameGrabbingControl;
import net.lorrerel.GUI.media.MultiTrackGainControl;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.GUIExecutorServices;
import net.lorrerel.GUI.util.NXNDialogUtilities;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.annotations.AnnotationUtilities;
import net.lorrerel.JXDK.util.concurrent.SettableFuture;
import net.lorrerel.JXDK.util.concurrent.SettableFutureImpl;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.ImageUtilities;
import net.lorrerel.common.Pair;
import net.lorrerel.common.proxy.AlreadyDisposedException;

/**
 * This class updates all media player action menu entries and tool bar buttons 
 * whenever one of the ui elements is activated. For this reason this
 * class must register for the relevant user interface events.
 */
class PlayerControlImpl implements PlayerControl {

	private static final Logger LOG = Logger.getLogger(PlayerControlImpl.class.getName());

	/**
	 * Frames moved by one fast forward or fast backward step, read from the configuration with 300
	 * as the default when the key is absent.
	 */
	private static int FF_RW_SKIP_LENGTH = Configuration.getInstance().getInt("com.dratetro.player.ui.media.PlayerControl.FF_RW_SKIP_LENGTH", 300);

    /**
     * Holds the ChangeListeners that fireUpdate notifies.
     */
    private final EventListenerList eventListenerList = new EventListenerList();

	private final VideoSourcePlayer player;

	/**
	 * Written by updatePlayingStatus both from the public commands and from controller start and
	 * stop events, which can arrive off the GUI thread; volatile so every thread reads the latest
	 * value.
	 */
	private volatile boolean playing = false;

	/**
	 * True while the range between mark in and mark out is being played; isPlayingInOut also
	 * requires playing, so a stale true after a stop reads as false.
	 */
	private volatile boolean playingInOut = false;

	/**
	 * User-level switch for sub clip creation; isCreateSubclipEnabled also requires loaded media
	 * and mark in/out support.
	 */
	private volatile boolean createSubclipEnabled = true;

	/**
	 * True from the Prefetching transition until prefetch completes.
	 */
	private volatile boolean prefetching = false;

	/**
	 * Created lazily by getControlComponent, so it stays null until the control pane is first
	 * requested.
	 */
	private AbstractVideoControlPane uiControls;

	/**
	 * Null when the player has no GainControl; isGainAvailable and openGain test for that.
	 */
	private final SimpleGainComponent gainComponent;

	/**
	 * Null when the player has no MultiTrackGainControl.
	 */
	private final MultiTrackGainComponent mixerComponent;

	private final TimelineControl timelineControl;

	/**
	 * Repeating 25 ms timer, started by the controller's start event and stopped by stop, error
	 * and close handling.
	 */
	private final Timer timelineUpdateTimer; 

	private final EventHandler eventHandler = new EventHandler();

	/**
	 * Accepts only Shotlist media; mark in/out features are switched off for media this filter
	 * accepts.
	 */
	private final MediaFilter shotListFilter = MediaFunctions.acceptMediaTypes(Shotlist.class);

	private final MediaHelper exporter;
	
	private final TimelineModelUpdateHandler updateHandler;

	/**
	 * Built together with uiControls in getControlComponent, so it is null until then; every use
	 * checks for null.
	 */
	private BalloonTipBasedFeedbackController balloonTipBasedFeedbackController;

	/**
	 * Requires a player offering FramePositioningControl and TimelineControl and fails with
	 * AssertionError otherwise; a disposed player also fails, because isControlAvailable reports
	 * false for it.
	 */
	public PlayerControlImpl(ModifiableExtendedPlayer player) {

		if (player == null) {
			throw new NullPointerException("player");
		}
		this.player = player;

		if (!isControlAvailable(FramePositioningControl.class)) {
			throw new AssertionError("player must support control: " + FramePositioningControl.class.getName());
		}

		if (!isControlAvailable(TimelineControl.class)) {
			throw new AssertionError("player must support control: " + TimelineControl.class.getName());
		}

		// The gain listener turns gain changes into fireUpdate calls; deallocate removes it again.
		if (isControlAvailable(GainControl.class)) {
			this.gainComponent = new SimpleGainComponent(getControl(GainControl.class), false);
			final GainControl gain = getControl(GainControl.class);
			gain.addGainChangeListener(eventHandler);
		}
		else {
			this.gainComponent = null;
		}

		if (isControlAvailable(MultiTrackGainControl.class)) {
			final MultiTrackGainControl gainControl = getControl(MultiTrackGainControl.class);
			this.mixerComponent = new MultiTrackGainComponent(gainControl, true, true, false);
		}
		else {
			this.mixerComponent = null;
		}

		this.timelineControl = getControl(TimelineControl.class);
		final TimelineModel timelineModel = timelineControl.getModel();
		this.exporter = new MediaHelper(timelineModel);
		// Each tick while playing maps the player's current media time (the null argument) to a
		// frame and writes it into the timeline.
		this.timelineUpdateTimer = new Timer(25, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (isPlaying()) {
					eventHandler.updateCurrentPositionUI((Time)null);
				}
			}
		});

		// A zero initial delay makes the first tick fire as soon as the timer starts.
		this.timelineUpdateTimer.setInitialDelay(0);
		this.timelineUpdateTimer.setRepeats(true);
		// install may run only once per handler, since a second call throws; deallocate calls
		// uninstall.
		this.updateHandler = new TimelineModelUpdateHandler();
		this.updateHandler.install(timelineModel);
		timelineModel.addTimelineModelListener(eventHandler);
		// Controller events from here on reach EventHandler, which keeps the timeline and the
		// flags in step with the player.
		player.addControlHandler(eventHandler);
		// A player built realized (PlayerUtils) was realized before this handler listened, so a
		// clip opened without a position (-1) gets its first one here, as on realize complete; a
		// position it has (a reloaded clip's) is sought by the view.
		if (player.getState() >= Controller.Realized && timelineModel.getPosition() < 0) {
			// A null event is accepted, because realizeComplete only reads the player's current
			// time and then completes the realize future.
			eventHandler.realizeComplete(null);
		}
	}

	
	
	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#getExporter()
	 */
	public MediaHelper getExporter() {
		return this.exporter;
	}
	
	TimelineControl getTimelineControl() {
		return timelineControl;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#getControlComponent()
	 */
	public Component getControlComponent() {
		// Built on first call only; later calls return the same pane.
		if(uiControls == null) {
			uiControls = new TransportControlPane(this, this.timelineControl);
			// Listeners are refreshed whenever the pane becomes enabled again, so the action
			// states match the current media.
			uiControls.addPropertyChangeListener("enabled", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if (Boolean.TRUE.equals(evt.getNewValue())) {
						fireUpdate();
					}
				}
			});
			// The feedback controller draws its balloon over this pane, and its
			// BalloonTipController binds Escape on the pane to hide the tip.
			this.balloonTipBasedFeedbackController = new BalloonTipBasedFeedbackController<DefaultFeedbackObject>(uiControls, new BalloonTipController(uiControls));
		}
		return uiControls;
	}  
	
	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#addChangeListener(javax.swing.event.ChangeListener)
	 */
	public void addChangeListener(ChangeListener l) {
		eventListenerList.add(ChangeListener.class, l);
	}
	
	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#removeChangeListener(javax.swing.event.ChangeListener)
	 */
	public void removeChangeListener(ChangeListener l) {
		eventListenerList.remove(ChangeListener.class, l);
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#isEnabled()
	 */
	public boolean isEnabled() {
		// Enabled only when the timeline has at least one segment and a non-zero length, so an
		// empty or unloaded clip disables every timeline command.
		return timelineControl.getModel().getSegmentCount() > 0 && timelineControl.getLength() > 0;
	}	

	/**
	 * Notifies all listeners about updates.
	 */
	protected void fireUpdate() {
		// The event is created only when at least one listener exists, and all listeners receive
		// that same instance.
		ChangeEvent event = null;
		for(ChangeListener l : eventListenerList.getListeners(ChangeListener.class)) {
			if (event == null) {
				event = new ChangeEvent(this);
			}
			l.stateChanged(event);
		}
	}

	<T extends Control> boolean isControlAvailable(Class<T> t) {
		// A disposed player counts as lacking the control rather than throwing.
		try {
			return player.isControlAvailable(t);
		} catch (AlreadyDisposedException x) {
			return false;
		}
	}

	<T extends Control> T getControl(Class<T> t) {
		// Returns null both for an absent control and for a disposed player, so callers must check
		// for null.
		try {
			if (!player.isControlAvailable(t)) {
				return null;
			}
			return player.getControl(t);
		} catch (AlreadyDisposedException x) {
			return null;
		}
	}

	/**
	 * Stores the action type's toString as the name and the enum itself under the "ActionType"
	 * key; the action starts disabled when no usable media is loaded.
	 */
	public PlayerAction createAction(ActionType action) {
		PlayerAction playerAction = internal_createAction(action);
		playerAction.putValue(Action.NAME, action.toString());
		playerAction.putValue("ActionType", action);
		if (!isEnabled()) {
			playerAction.setEnabled(false);
		}
		return playerAction;
	}

	/**
	 * Maps each ActionType to its action class; the locator navigation types differ only in the
	 * startEditing flag, and any other type throws AssertionError.
	 */
	private PlayerAction internal_createAction(ActionType action) {

		switch (action) {
		case CreateLocator: {
			return createLocatorAction();
		}
		case FastBackward: {
			return createFastBackwardAction();
		}
		case FastForward: {
			return createFastForwardAction();
		}
		case JumpToMarkIn: {
			return createJumpToInAction();
		}
		case JumpToMarkOut: {
			return createJumpToOutAction(); 
		}
		case Play: {
			return createPlayAction();
		}
		case SetMarkIn: {
			return createSetInAction();
		}
		case SetMarkOut: {
			return createSetOutAction();
		}
		case StepBackward: {
			return createStepBackwardAction();
		}
		case StepForward: {
			return createStepForwardAction();
		}
		case CreateSubclip: {
			return createCreateSubclipAction(); 
		}
		case OpenGain: {
			return createOpenGainComponentAction();
		}
		case OpenMixer: {
			return createOpenMixerAction();
		}
		case PlayInOut: {
			return createPlayInOutAction();
		}
		case NextLocator: {
			return createNextLocatorAction(false);
		}
		case PreviousLocator: {
			return createPreviousLocatorAction(false);
		}
		case NextLocatorAndEdit: {
			return createNextLocatorAction(true);
		}
		case PreviousLocatorAndEdit: {
			return createPreviousLocatorAction(true);
		}
		case AddToShotlist: {
			return createAddToShotListAction();
		}
		case SetMarkAll: {
			return createMarkAllAction();
		}
		default: {
			throw new AssertionError("ActionType not supported: " + action);
		}
		}
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#getPlayer()
	 */
	public ExtendedPlayer getPlayer() {
		return this.player;
	}

	/**
	 * Notifies listeners on every call, even when the value does not change.
	 */
	private void updatePlayingStatus(boolean play) {
		this.playing = play;
		fireUpdate();
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#isPlaying()
	 */
	public boolean isPlaying() {
		return this.playing;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#isPlayingInOut()
	 */
	public boolean isPlayingInOut() {
		return this.playingInOut && this.playing;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#isCreateSubclipEnabled()
	 */
	public boolean isCreateSubclipEnabled() {
		// Combines the user switch with loaded media and with media that supports marks (not a
		// shot list).
		return this.createSubclipEnabled && this.isEnabled() && this.markInOutFeatureSupported();
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#setCreateSubclipEnabled(boolean)
	 */
	public void setCreateSubclipEnabled(boolean b) {
		// Listeners are notified only on a real change.
		if (createSubclipEnabled != b) {
			this.createSubclipEnabled = b;
			fireUpdate();
		}
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#playInOut()
	 */
	public void playInOut() {
		// Unset marks (negative) fall back to the clip bounds: with mark in -1, mark out 200 and
		// length 500, playback starts at frame 0 and stops at the time of frame 200; with mark out
		// also unset, the stop time is that of frame 500.
		if (isTimelineFeatureAvailable() && isControlAvailable(FramePositioningControl.class)) {
			final FramePositioningControl frameControl = getControl(FramePositioningControl.class);
			final long markIn = (this.timelineControl.getMarkIn() < 0) ? 0 : this.timelineControl.getMarkIn();
			final long markOut = (this.timelineControl.getMarkOut() < 0) ? this.timelineControl.getLength() : this.timelineControl.getMarkOut();
			// The position goes through the timeline, whose position event seeks the player to
			// mark in before start is called.
			this.timelineControl.setPosition(markIn);
			final Time stopTime = frameControl.mapFrameToTime((int) markOut);
			// only a non-negative stop time is passed to the player
			if (stopTime.getNanoseconds() >= 0) {
				this.player.setStopTime(stopTime);
			}
			// Range mode is set before starting, so the stop-at-time event can later clear it.
			setPlayingInOut(true);
			start();
		}
	}

	private void setPlayingInOut(boolean playingInOut) {
		// Leaving range mode also clears the player's stop time, so a later plain play runs to the
		// end of the media.
		if (this.playingInOut != playingInOut) {
			this.playingInOut = playingInOut;
			if (!playingInOut) {
				player.setStopTime(Clock.RESET);
			}
			fireUpdate();
		}
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#play()
	 */
	public void play() {
		// play always leaves range mode first; at or past the last frame (position 499 of length
		// 500) the media time is reset to 0 so playback restarts from the beginning.
		setPlayingInOut(false);
		/* -1 is a valid position */
		if (timelineControl.getPosition() >= timelineControl.getLength() - 1) {
			player.setMediaTime(new Time(0));
		}
		start();
	}

	private void start() {
		int state = player.getState();
		LOG.fine("PlayerControlImpl.start() - state" + state);
		// Does nothing while the player is already heading to Started; otherwise playing is set
		// and listeners are told before the player starts.
		if(player.getTargetState() != Controller.Started) {
			updatePlayingStatus(true);
			player.start();
		}
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#stop()
	 */
	public void stop() {
		// The state is read only for logging and stays -1 when the player is already disposed.
		int state = -1;
		try {
			state = player.getState();
		} catch (AlreadyDisposedException x) {
			// player already disposed; ignore it
		}
		LOG.fine("PlayerControlImpl.stop()- state " + state);
		try {
			player.stop();
		} catch (AlreadyDisposedException x) {
			// player already disposed; ignore it
		}
		// The timer and the playing flag are reset even when the player was already disposed.
		this.timelineUpdateTimer.stop();
		updatePlayingStatus(false);
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#stepForward()
	 */
	public void stepForward() {
		stepFrame(true);
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#stepBackwards()
	 */
	public void stepBackwards() {
		stepFrame(false);
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#setMarkAll()
	 */
	public void setMarkAll() {
		// Marks the whole clip, frames 0 to length-1 (0 to 499 for length 500), and enables sub
		// clip creation; while playing the range, playback jumps to the new mark in.
		if (isTimelineFeatureAvailable()) {
			setCreateSubclipEnabled(true);
			timelineControl.setMarkOut(timelineControl.getLength() - 1);
			timelineControl.setMarkIn(0);
			if (playingInOut) {
				jumpToMarkIn();
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#setMarkIn()
	 */
	public long setMarkIn() {
		// An unset position (-1) is marked as frame 0; returns what the timeline control reports
		// from setMarkIn, or -1 when the timeline feature is unavailable.
		if (isTimelineFeatureAvailable()) {
			long markIn = timelineControl.getPosition();
			if (markIn == -1) {
				markIn = 0;
			}
			setCreateSubclipEnabled(true);
			return timelineControl.setMarkIn(markIn);
		}
		return -1;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#setMarkOut()
	 */
	public long setMarkOut() {
		if (isTimelineFeatureAvailable()) {
			long markOut = timelineControl.getPosition();
			if (markOut == -1) {
				/* playhead at the beginning of the clip: mark out the first frame */
				markOut = 0;
			}
			setCreateSubclipEnabled(true);
			long value = timelineControl.setMarkOut(markOut);
			// Setting mark out while playing the range stops playback.
			if (playingInOut) {
				stop();
			}
			return value;
		}
		return -1;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#fastForward()
	 */
	public void fastForward() {
		// Nothing happens on the last frame; otherwise an unset position counts as 0, and the jump
		// is clamped to the last frame: with length 1000 and skip 300, position 500 goes to 800,
		// position 750 (at least 700) goes to 999, and position -1 goes to 300.
		if (isTimelineFeatureAvailable()) {
			if ( timelineControl.getPosition() + 1 >= timelineControl.getLength() ){
				return;
			}
			long duration = this.timelineControl.getLength();
			long currentPosition;
			currentPosition = this.timelineControl.getPosition();
			currentPosition = (currentPosition >=0)?currentPosition:0;
			long frames = (currentPosition >= (duration-FF_RW_SKIP_LENGTH)) ? duration-1 : currentPosition+FF_RW_SKIP_LENGTH;
			this.timelineControl.setPosition(frames);
		}
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#fastBackward()
	 */
	public void fastBackward() {
		// Goes back by the skip length, clamped at 0: with skip 300, position 450 goes to 150 and
		// position 200 goes to 0; positions 0 and -1 are left alone.
		if (isTimelineFeatureAvailable()) {
			// -1 is a valid position 
			if ( timelineControl.getPosition() <= 0 ){
				return;
			}
			long frames = this.timelineControl.getPosition();
			frames = (frames < FF_RW_SKIP_LENGTH) ? 0 : frames-FF_RW_SKIP_LENGTH;
			this.timelineControl.setPosition(frames);
		}
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#jumpToMarkIn()
	 */
	public void jumpToMarkIn() {
		// An unset mark in jumps to frame 0.
		if (isTimelineFeatureAvailable()) {
			long frames = this.timelineControl.getMarkIn();
			if (frames == -1) { 
				// Mark In is not set: jump to the start
				frames = 0;
			}			
			this.timelineControl.setPosition(frames);
		}
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#jumpToMarkOut()
	 */
	public void jumpToMarkOut() {
		// An unset mark out jumps to the last frame, length-1.
		if (isTimelineFeatureAvailable()) {
			long frames = this.timelineControl.getMarkOut();
			if (frames == -1) { 
				// Mark Out is not set: jump to the end (without calling stop)
				this.timelineControl.setPosition(this.timelineControl.getLength()-1);
			}			
			else {
				this.timelineControl.setPosition(frames);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#jumpToNextAnnotation(boolean)
	 */
	public void jumpToNextAnnotation(boolean startEditing){	
		// With an annotation selected, the model's next annotation is used; otherwise the first
		// annotation found after the playhead (frame 0 when the position is unset) is selected.
		// Either way the playhead moves to it, and editing starts if requested.
		if (isTimelineFeatureAvailable()) {
			long position = 0;
			if (timelineControl.getPosition() > 0) {
				position = timelineControl.getPosition();
			}

			// Checks if we have a annotation selected and jumps on next Annotation
			//
			if (timelineControl.getModel().getAnnotation() != null){
				Annotation annotation = timelineControl.getModel().nextAnnotation();
				if (annotation != null) {
					timelineControl.getModel().setPosition(annotation);
					if (startEditing) {
						timelineControl.getModel().editAnnotation(annotation);
					}
				}
			}

			// Otherwise, find next annotation from the playhead position.
			//
			else{
				Collection<Annotation> annotations = timelineControl.getModel().findAnnotations(position, SearchPolicy.Next);
				Iterator<Annotation> iterator = annotations.iterator(); 
				if (iterator.hasNext()){
					Annotation annotation = iterator.next();
					timelineControl.getModel().setAnnotation(annotation);
					timelineControl.getModel().setPosition(annotation);
					if (startEditing) {
						timelineControl.getModel().editAnnotation(annotation);
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#jumpToPreviousAnnotation(boolean)
	 */
	public void jumpToPreviousAnnotation(boolean startEditing) {
		// Does nothing at position 0 or -1; otherwise works like jumpToNextAnnotation, searching
		// backwards from the playhead when no annotation is selected.
		if (isTimelineFeatureAvailable()) {
			if (timelineControl.getPosition() > 0) {
				// Checks if we have a annotation selected and jumps on previous Annotation
				//
				if (timelineControl.getModel().getAnnotation() != null){
					Annotation annotation = timelineControl.getModel().previousAnnotation();
					if (annotation != null) {
						timelineControl.getModel().setPosition(annotation);
						if (startEditing) {
							timelineControl.getModel().editAnnotation(annotation);
						}
					}
				}

				// Otherwise, find previous annotation from the playhead position.
				//
				else{
					Collection<Annotation> annotations = timelineControl.getModel().findAnnotations(timelineControl.getPosition(), SearchPolicy.Previous);
					Iterator<Annotation> iterator = annotations.iterator(); 
					if (iterator.hasNext()){
						Annotation annotation = iterator.next();
						timelineControl.getModel().setAnnotation(annotation);
						timelineControl.getModel().setPosition(annotation);
						if (startEditing) {
							timelineControl.getModel().editAnnotation(annotation);
						}
					}			
				}
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#createLocator()
	 */
	public void createLocator() {
		// Creates an annotation at the current frame in the default annotation color, with a
		// scaled head-frame image when one can be captured.
		if (isTimelineFeatureAvailable()) {
			final TimelineModel model = timelineControl.getModel();
			final long pos = model.getPosition();
			// Positions below 0 and models without the create-annotation service produce no
			// locator.
			if (pos < 0 || !model.isServiceSupported(Capability.CREATE_ANNOTATION)) {
				return; //ignore annotations at position -1
			}
			BufferedImage image = null;
			if (player.isControlAvailable(ExtendedFrameGrabbingControl.class)) {
				// The frame is grabbed at the current position, so the player need not be stopped.
				final ExtendedFrameGrabbingControl fgControl = player.getControl(ExtendedFrameGrabbingControl.class);
				try {
					// The extended control grabs by frame index; a null buffer leaves the locator
					// without an image.
					Buffer buffer = fgControl.grabFrame((int)pos);
					if (buffer != null) {
						image = PlayerUtils.createBufferedImageFromBuffer(buffer);
					}
				} catch (InterruptedException e) {
					LOG.warning(e.getMessage());
				}
			} else if (player.isControlAvailable(FrameGrabbingControl.class)) {
				// Grabs the frame the player currently shows; before the player has shown one (a
				// clip not played yet) the buffer holds no video, so there is no image.
				final FrameGrabbingControl fgControl = player.getControl(FrameGrabbingControl.class);
				final Buffer buffer = fgControl.grabFrame();
				try {
					// A buffer in a non-video format yields no image.
					if (buffer.getFormat() instanceof VideoFormat) {
						image = PlayerUtils.createBufferedImageFromBuffer(buffer);
					}
				} catch (InterruptedException e) {
					LOG.warning(e.getMessage());
				}
			} else { //should not happen
				image = null;
			}
			// Without an image the annotation is created with a null head frame; an interrupted
			// grab is logged and also ends up here.
			HeadFrame frame = null;
			if (image != null) {
				image = ImageUtilities.convertRenderedImageToBufferedImage(AnnotationUtilities.scaleToPreferredSize(image));
				frame = model.getService(Capability.HEAD_FRAME).createHeadFrame(new ImageIcon(image));
			}
			AnnotationValueMap map = new AnnotationValueMap();
			map.setColor(EditorApplication.getInstance().getDefaultAnnotationColor());
			model.getService(Capability.CREATE_ANNOTATION).createAnnotationAt(pos, map, frame);
		}
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#createSubClip()
	 */
	public void createSubClip() {

		// Stops playback and ends any editing, then works only for a single-segment timeline whose
		// marks are both set.
		if (isTimelineFeatureAvailable()) {
			this.stop();
			MediaSelectionMgr.getInstance().fireStopEditing();
			final TimelineModel model = this.timelineControl.getModel();
			if (model.getSegmentCount() == 1) {
				final long in = model.getMarkIn();
				final long out = model.getMarkOut();
				if (in > -1 && out > -1) {
					player.stop();
					// The playhead moves one frame past mark in when that frame exists: with in
					// 100, out 199 and total length 1000, the position becomes 101, and the sub
					// clip starts at the clip offset plus 100 with a length of 100 frames (out -
					// in + 1).
					long framePos = in;
					if ((in + 1) < model.getTotalLength()) {
						framePos++;
					}
					model.setPosition(framePos);
					final Media media = model.getService(MediaUtils.MEDIA_SERVICE).getMedia();
					SubClip clip = media.accept(new DefaultMediaVisitor<SubClip>() {
						/* (non-Javadoc)
						 * @see com.dratetro.editor.model.DefaultMediaVisitor#visitClip(com.dratetro.editor.model.Clip)
						 */
						@Override
						public SubClip visitClip(Clip media) {
							return media.createSubClip(media.getOffset() + in, (out - in + 1));
						}						
					});

					// The null check skips media for which the visitor returns no sub clip.
					if (clip != null) {
						// Storing runs on a worker, off the GUI thread, because it waits for the
						// player and asks the user for a name.
						AvidSwingWorker<Void> createSubclip = new CreateSubClipJob(clip);
						createSubclip.start();
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#stepFrame(boolean)
	 */
	public void stepFrame(boolean forward) {
		// Playback is stopped first, so the step moves one frame from a still picture.
		stop();

		if (isControlAvailable(FramePositioningControl.class)) {
			final FramePositioningControl frameControl = getControl(FramePositioningControl.class);
			if(frameControl != null) {
				frameControl.skip(forward ? 1 : -1);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#isGainAvailable()
	 */
	public boolean isGainAvailable() {
		return this.gainComponent != null;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#openGain(java.awt.Component)
	 */
	public void openGain(Component source) {

		// Opens or closes the popup only while the gain component is enabled.
		if (this.gainComponent != null && gainComponent.isEnabled()) {
			this.gainComponent.togglePopup(source);
		}
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#openMixer(java.awt.Component)
	 */
	public void openMixer(Component source) {
		if (this.mixerComponent != null && mixerComponent.isEnabled()) {
			mixerComponent.togglePopup(source);
		}
	}

	/* (non-Javadoc)
	 * @see com.dratetro.player.ui.media.PlayerControl#isMute()
	 */
	public boolean isMute() {
		// Reports false when the player has no gain control.
		final GainControl control = getControl(GainControl.class);
		return (control != null) && control.getMute();
	}
	
	public boolean isPrefetching() {
		return prefetching;
	}

	private PlayerAction createPlayAction() {
		return new PlayAction(this);
	}

	private PlayerAction createFastForwardAction() {
		return new FastForwardAction(this);
	}

	private PlayerAction createFastBackwardAction() {
		return new FastBackwardAction(this);
	}

	private PlayerAction createStepBackwardAction() {
		return new StepBackwardAction(this);
	}

	private PlayerAction createStepForwardAction() {
		return new StepForwardAction(this);
	}

	private PlayerAction createMarkAllAction() {
		return new MarkAllAction(this);
	}

	private PlayerAction createSetInAction() {
		return new SetInAction(this);
	}

	private PlayerAction createSetOutAction() {
		return new SetOutAction(this);
	}

	private PlayerAction createPreviousLocatorAction(boolean startEditing) {
		return new PreviousLocatorAction(this, startEditing);
	}

	private PlayerAction createNextLocatorAction(boolean startEditing) {
		return new NextLocatorAction(this, startEditing);
	}

	private PlayerAction createPlayInOutAction() {
		return new PlayInOutAction(this);
	}

	/**
	 * Play-in/out needs mark support, loaded media and frame positioning.
	 */
	boolean playInOutSupported() {
		return markInOutFeatureSupported() 
		&& isTimelineFeatureAvailable()
		&& isControlAvailable(FramePositioningControl.class);
	}

	private PlayerAction createAddToShotListAction() {
		return new AddToShotListAction(this);
	}

	private PlayerAction createJumpToInAction() {
		return new JumpToInAction(this);
	}

	private PlayerAction createJumpToOutAction() {
		return new JumpToOutAction(this);
	}

	private PlayerAction createCreateSubclipAction() {
		return new CreateSubclipAction(this);
	}

	private PlayerAction createLocatorAction() {
		return new CreateLocatorAction(this);
	}

	/**
	 * Marks are supported only when the model offers the media service and its media is not a shot
	 * list.
	 */
	private boolean markInOutFeatureSupported() {
		final TimelineModel timelineModel = this.timelineControl.getModel();
		if (timelineModel.isServiceSupported(MediaUtils.MEDIA_SERVICE)) {
			MediaUtils.MediaService service = timelineModel.getService(MediaUtils.MEDIA_SERVICE);
			return !this.shotListFilter.accept(service.getMedia());
		}
		return false;
	}

	/**
	 * @return true when this player is enabled and control component supports timeline interface.
	 */
	boolean isTimelineFeatureAvailable() {
		// True only while the timeline control is present and media is loaded; all navigation and
		// mark commands check this first.
		return isControlAvailable(TimelineControl.class) && isEnabled();
	}

	private PlayerAction createOpenGainComponentAction() {
		return new OpenGainComponentAction(this);
	}

	private PlayerAction createOpenMixerAction() {
		return new OpenMixerAction(this);
	}

	/**
	 * Receives controller, gain and timeline events and turns them into flag changes, player seeks
	 * and timeline positions.
	 */
	class EventHandler extends ControllerAdapter implements GainChangeListener, TimelineModelListener {

		/**
		 * Re-entry guard used on the GUI thread: while one position update is running, further
		 * updates in either direction return at once, so writing the player's frame into the
		 * timeline does not seek the player back, and the reverse.
		 */
		private boolean positionAdjusting = false;
		
		/**
		 * Looked up on first use and cached afterwards.
		 */
		private FramePositioningControl frameControl;

		/**
		 * Completed with true on realize complete and with false on error, stop and deallocate;
		 * the sub clip job waits on it.
		 */
		private SettableFuture<Boolean> realizeCompleteFuture = new SettableFutureImpl<Boolean>();
		
		/**
		 * Set while the user drags on the timeline, and cleared by the first non-adjusting event
		 * that follows.
		 */
		private volatile boolean timelineAdjusting;
		
		/**
		 * Waits up to 15 seconds for the realize outcome; a timeout throws TimeoutException.
		 */
		public boolean waitForRealizeCompleteState() throws TimeoutException, InterruptedException, ExecutionException {
			return waitForRealizeCompleteState(15, TimeUnit.SECONDS);
		}
		
		public boolean waitForRealizeCompleteState(int timeout, TimeUnit unit) throws TimeoutException, InterruptedException, ExecutionException {
			return realizeCompleteFuture.get(timeout, unit);
		}
		
		/**
		 * Gain events can come from the player's thread, so the update is posted to the GUI
		 * thread.
		 */
		public void gainChange(GainChangeEvent event) {
			SwingTask.invokeLater(new Runnable() {
				public void run() {
					fireUpdate();
				}
			});
		}

		/**
		 * Shows the player's current frame on the timeline and then reports success to any waiting
		 * sub clip job.
		 */
		@Override
		public void realizeComplete(RealizeCompleteEvent event) {
			updateCurrentPositionUI((Time)null);
			realizeCompleteFuture.set(true);		
		}
		
		/**
		 * Puts everything into the stopped state so the controls can be used again, and reports
		 * failure to anyone waiting for realize.
		 */
		@Override
		public void controllerError(ControllerErrorEvent controllerErrorEvent) {
			/* STOP and activate ui components */
			setStopState();
			realizeCompleteFuture.set(false);
		}

		/**
		 * Tears down in turn: the gain listener, the open popups, the balloon feedback, playback,
		 * the realize future, the timeline listener and the update handler; controllerClosed also
		 * calls it with a null event.
		 */
		@Override
		public void deallocate(DeallocateEvent e) {
			GainControl control = null;
			try {
				control = player.getControl(GainControl.class);
			} catch (AlreadyDisposedException x) {
				// player already disposed; continue closing as normal
				control = null;
			}
			if(control != null)
				control.removeGainChangeListener(this);
			if(gainComponent != null)
				gainComponent.hidePopup();
			if(mixerComponent != null)
				mixerComponent.hidePopup();
			if (balloonTipBasedFeedbackController != null) {
				balloonTipBasedFeedbackController.dispose();
			}
			stop();
			realizeCompleteFuture.set(false);
			timelineControl.getModel().removeTimelineModelListener(this);
			updateHandler.uninstall();
		}

		/**
		 * Stops the timer and runs the deallocate teardown before removing this handler and
		 * closing the player; an already disposed player is ignored.
		 */
		@Override
		public void controllerClosed(ControllerClosedEvent e) {
			timelineUpdateTimer.stop();
			deallocate(null);
			
			try {
				/* remove listener even if the controller is in a very unstable state */
				player.removeControllerListener(this);
				player.close();
			} catch (AlreadyDisposedException x) {
				
			}
		}

		/**
		 * The player really started, so playing is set and the position timer runs.
		 */
		@Override
		public void start(StartEvent startEvent) {
			updatePlayingStatus(true);
			timelineUpdateTimer.start();
		}

		/**
		 * Shows the frame the player stopped on, since the timer's last tick may lag behind it.
		 */
		@Override
		public void stop(StopEvent event) {
			setStopState();
			// The timer stopped with the position of its last tick; the stopped player's own time
			// is shown, so a step goes on from the frame shown.
			updateCurrentPositionUI((Time)null);
		}

		private void setStopState() {
			realizeCompleteFuture.set(false);
			timelineUpdateTimer.stop();
			updatePlayingStatus(false);
		}

		@Override
		public void transition(TransitionEvent transitionEvent) {
			if (transitionEvent.getCurrentState() == Controller.Prefetching) {
				prefetching = true;
				fireUpdate();
			}
		}

		@Override
		public void prefetchComplete(PrefetchCompleteEvent prefetchCompleteEvent) {
			prefetching = false;
			fireUpdate();
		}

		/**
		 * Reached when the stop time set by playInOut is hit; range mode is left, which also
		 * resets the player's stop time.
		 */
		@Override
		public void stopAtTime(StopAtTimeEvent event) {
			stop(event);
			setPlayingInOut(false);
		}

		/**
		 * Routed to the outer stop on the GUI thread, which also resets the timer and the playing
		 * flag.
		 */
		@Override
		public void endOfMedia(EndOfMediaEvent event) {
			stop();
		}

		/**
		 * Runs the outer stop directly on the GUI thread and posts it there from any other thread;
		 * the two helpers below do the same.
		 */
		private void stop() {
			if (SwingUtilities.isEventDispatchThread()) {
				PlayerControlImpl.this.stop();
			}
			else {
				SwingTask.invokeLater(new Runnable() {
					public void run() {
						PlayerControlImpl.this.stop();
					}
				});
			}
		}

		private void setCreateSubclipEnabled(final boolean b) {
			if (SwingUtilities.isEventDispatchThread()) {
				PlayerControlImpl.this.setCreateSubclipEnabled(b);
			}
			else {
				SwingTask.invokeLater(new Runnable() {
					public void run() {
						PlayerControlImpl.this.setCreateSubclipEnabled(b);
					}
				});
			}
		}

		private void setPlayingInOut(final boolean b) {
			if (SwingUtilities.isEventDispatchThread()) {
				PlayerControlImpl.this.setPlayingInOut(b);
			}
			else {
				SwingTask.invokeLater(new Runnable() {
					public void run() {
						PlayerControlImpl.this.setPlayingInOut(b);
					}
				});
			}
		}

		/**
		 * Any timeline change hides the balloon feedback. While dragging, playback stops and the
		 * player follows the drag; a dragged mark also moves the UI position and enables sub clip
		 * creation. Releasing stops once more, and a plain current-position change seeks the
		 * player to the timeline's position.
		 */
		private void timelineChanged(TimelineModelEvent event) {
			if (balloonTipBasedFeedbackController != null) {
				balloonTipBasedFeedbackController.reset();
			}
			if (event.isAdjusting()) {
				/* Mouse is down  remember state */
				timelineAdjusting = true;
				if (playing) {
					stop();
				}
				updateCurrentPositionPlayer(event.getNewValue());
				if (event.getType() != PositionType.Current) {
					updateCurrentPositionUI(event.getNewValue());
					setCreateSubclipEnabled(true);
				}
			} 
			/* mouse is released  */
			else if (timelineAdjusting) {
				timelineAdjusting = false;
				stop();
			} else if (event.getType() == PositionType.Current) {
				updateCurrentPositionPlayer( timelineControl.getPosition());
			}
		}


		@Override
		public void markInHasChanged(TimelineModelEvent event) {
			timelineChanged(event);
		}

		@Override
		public void markOutHasChanged(TimelineModelEvent event) {
			timelineChanged(event);
		}

		/**
		 * Length changes need no player update here.
		 */
		@Override
		public void lengthHasChanged(TimelineModelEvent event) {
			/* nothing todo */
		}

		@Override
		public void positionHasChanged(TimelineModelEvent event) {
			timelineChanged(event);
		}
		
		/**
		 * Ignored while the timer is running or the timeline control is adjusting, since those
		 * paths already drive the position; otherwise the new media time is shown on the timeline.
		 */
		@Override
		public void mediaTimeSet(MediaTimeSetEvent mediaTimeSetEvent) {
			/* it seems, that a timeline update is running */
			if (timelineUpdateTimer.isRunning()) {
				/* do nothing */
				return;
			}
			/* plugin is adjusting  */
			if (timelineControl.isAdjusting()) {
				/* do nothing */
				return;
			}
			updateCurrentPositionUI(mediaTimeSetEvent.getMediaTime());
		}

		/**
		 * Posts itself to the GUI thread when called elsewhere; leaves range mode when the new
		 * position lies outside the marks, seeks the player to the frame and notifies listeners.
		 */
		private void updateCurrentPositionPlayer(final long newPosition) {
			if (!SwingUtilities.isEventDispatchThread()) {
				SwingTask.invokeLater(new Runnable() {
					public void run() {
						updateCurrentPositionPlayer(newPosition);
					}
				});
				return;
			}
			/* Guard from changes in the swing worker thread */
			if (positionAdjusting) {
				return;
			}
			// oldState is always false here, because a true guard returned above; the finally
			// block restores it.
			boolean oldState = positionAdjusting;
			positionAdjusting = true;
			try {
				if (frameControl == null) {
					if (null == (frameControl = getControl(FramePositioningControl.class))) {
						// Not sure if this will ever happen
						return;
					}
				}				
				updatePlayInOut();
				frameControl.seek((int) newPosition);		
				// The actions are told of the new position (a jump such as Fast forward moves only
				// the timeline), so the buttons show what it allows.
				fireUpdate();
			}
			finally {
				positionAdjusting = oldState;
			}
		}

		/**
		 * A null time means the player's current media time; the time is mapped to a frame and
		 * passed to the frame overload, and a disposed player is ignored.
		 */
		private void updateCurrentPositionUI(final Time mediaTime) {

			if (!SwingUtilities.isEventDispatchThread()) {
				SwingTask.invokeLater(new Runnable() {
					public void run() {
						updateCurrentPositionUI(mediaTime);
					}
				});

				return;
			} 
			DebugUtilities.assertIsGuiThread();
			try {
				if (frameControl == null) {
					if (null == (frameControl = getControl(FramePositioningControl.class))) {
						// Not sure if this will ever happen
						return;
					}
				}
				Time newMediaTime = (mediaTime == null) ? player.getMediaTime() : mediaTime;
				int frames = frameControl.mapTimeToFrame(newMediaTime);
				updateCurrentPositionUI(frames);
			} catch (AlreadyDisposedException x) {
				//Proxy already deallocated. So ignore it
			}
		}

		/**
		 * Writes a frame into the timeline on the GUI thread. Frames outside the clip are logged
		 * and clamped: with length 500, frame 520 becomes 499 and frame -3 becomes 0, and a
		 * stopped player is then sought to the clamped frame.
		 */
		private void updateCurrentPositionUI(final long newPosition) {
			if (!SwingUtilities.isEventDispatchThread()) {
				SwingTask.invokeLater(new Runnable() {
					public void run() {
						updateCurrentPositionUI(newPosition);
					}
				});
				return;
			} 
			DebugUtilities.assertIsGuiThread();
			/* Guard from changes in the swing worker thread */
			if (positionAdjusting) {
				return;
			}
			boolean oldValue = positionAdjusting;
			positionAdjusting = true;
			try {
				// players can have zero length, but then setPosition is not allowed!
				if (newPosition == 0 && timelineControl.getLength() == 0) {
					// A zero-length timeline cannot take a position, so frame 0 is dropped.
					return;
				}
				if (newPosition >= 0 && newPosition < timelineControl.getLength()) {
					final long oldPosition = timelineControl.getPosition();
					timelineControl.setPosition(newPosition); // This should normaly fire a timeline.positionHasChanged event
					// Moving off the unset position (-1) onto a real frame can change which
					// actions are enabled, so listeners are told.
					if (oldPosition < 0) {
						// New valid position after empty persistent.model
						fireUpdate();
					}
				} else {
					// Should never happen, so log
					LOG.log(Level.INFO, "updateCurrentPositionUI tries to set illegal position: " + newPosition + " TimeModel length is " + timelineControl.getLength());
					timelineControl.setPosition(newPosition < 0 ? 0 : timelineControl.getLength() - 1);
					// A stopped player goes to the frame shown (a play that ran to the end leaves its
					// time past the clip's length), so a step goes on from there.
					if (!playing) {
						frameControl.seek((int) timelineControl.getPosition());
					}
					fireUpdate();
				}
			}
			finally {
				positionAdjusting = oldValue;
			}
		}

		/**
		 * Leaves range mode when the current position lies before mark in or after mark out,
		 * returning true in that case.
		 */
		private boolean updatePlayInOut() {			
			if (isTimelineFeatureAvailable()) {
				long position = timelineControl.getPosition();
				if (playingInOut && (position < timelineControl.getMarkIn() || position > timelineControl.getMarkOut())) {
					setPlayingInOut(false);
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Background job that stores a new sub clip after the player is realized and the user has
	 * chosen a name and folder.
	 */
	private class CreateSubClipJob extends AvidSwingWorker<Void> {
		
		private final SubClip clip;
		
		private final ResponseHandler responseHandler;
		
		public CreateSubClipJob(SubClip clip) {
			super();
			if (clip == null) {
				throw new NullPointerException("clip");
			}
			this.clip = clip;
			// Reports command results against the editor frame.
			this.responseHandler = NXNDialogUtilities.createDefaultResponseHandler(EditorApplication.getEditorFrame(), "", null);
		}

		/* (non-Javadoc)
		 * @see net.lorrerel.GUI.util.AvidSwingWorker#construct()
		 */
		@Override
		public Void construct() throws Exception {
			// Blocks until the realize outcome is known or 15 seconds pass, in which case
			// TimeoutException propagates out of the job.
			eventHandler.waitForRealizeCompleteState();
			try {
				// The range is checked before the user is asked for anything; an out-of-range sub
				// clip is reported as a balloon tip and the job ends.
				DbStoreSubClipCommand.checkCreateSubClip(ResponseHandler.NULL_RESPONSE_HANDLER, clip);
			}
			catch (OutOfBoundsException ex) {
				handleSubClipRangeOutOfBoundsException(clip, ex);
				return null;
			}
			
			final Pair<String, FolderNode> nameAndLocation = getNameAndLocation();
			// A null result ends the job without storing anything.
			if (nameAndLocation == null) {
				return null;
			}
			try {
				final DbStoreSubClipCommand createSubClip = DbStoreSubClipCommand.create(nameAndLocation.getSecond(), nameAndLocation.getFirst());
				createSubClip.execute(responseHandler, clip);
			}
			finally {
				// The end event is fired even when execution throws.
				responseHandler.fireOperationEndEvent();
			}
			return null;
		}

		/* (non-Javadoc)
		 * @see net.lorrerel.GUI.util.AvidSwingWorker#finished()
		 */
		@Override
		public void finished() {
			
		}
		
		/**
		 * Finds the stored database node behind the clip, walking up through unstored sub clips to
		 * their parents, and proposes that node's parent as the location within its project; the
		 * dialog is parented to the player's visual component.
		 */
		private Pair<String, FolderNode> getNameAndLocation() throws CommandFailedException {	
			DbNode node = clip.accept(new DefaultMediaVisitor<DbNode>() {
				/* (non-Javadoc)
				 * @see com.dratetro.editor.model.DefaultMediaVisitor#visitMasterClip(com.dratetro.editor.model.MasterClip)
				 */
				@Override
				public DbNode visitMasterClip(MasterClip media) {
					return media.getMediaHandle().getNode();
				}
				
				/* (non-Javadoc)
				 * @see com.dratetro.editor.model.DefaultMediaVisitor#visitSubClip(com.dratetro.editor.model.SubClip)
				 */
				@Override
				public DbNode visitSubClip(SubClip media) {
					MediaHandle source = media.getMediaHandle();
					if (source.isStored()) {
						return source.getNode();
					}
					return media.getParent().accept(this);
				}
			});
			ProjectNode project = JXDKUtilities.getProjectNode(node);
			Node selected = node.getParent();
			SaveController control = new SaveController(GuiLocalization.getInstance().getString("com.dratetro.editor.application.CreateSubClip.NameDialog"));
			return control.requestNameAndLocation(project, player.getVisualComponent(), selected);
		}
		
	}

	/**
	 * Notifies the listeners whenever a service or an annotation segment is added or removed, so
	 * the actions depend on the current model.
	 */
	private class TimelineModelUpdateHandler extends AnnotationAdapter implements ServiceModelListener {
		
		private TimelineModel model;
		
		/* (non-Javadoc)
		 * @see com.dratetro.editor.ui.event.ServiceModelListener#serviceRemoved(com.dratetro.editor.ui.event.ServiceModelEvent)
		 */
		@Override
		public void serviceRemoved(ServiceModelEvent<?> serviceModelEvent) {
			fireUpdate();
		}
		
		/**
		 * Binding a second model is refused with IllegalArgumentException.
		 */
		public void install(TimelineModel model) {
			if (this.model != null) {
				throw new IllegalArgumentException();
			}
			this.model = model;
			model.addAnnotationListener(this);
			model.getServiceModel().addServiceListener(this);
		}
		
		/**
		 * Calling it again after unbinding does nothing, because the model is null by then.
		 */
		public void uninstall() {
			if (model != null) {
				model.removeAnnotationListener(this);
				model.getServiceModel().removeServiceListener(this);
			}
			model = null;
		}

		/* (non-Javadoc)
		 * @see com.dratetro.editor.ui.event.ServiceModelListener#serviceAdded(com.dratetro.editor.ui.event.ServiceModelEvent)
		 */
		@Override
		public void serviceAdded(ServiceModelEvent<?> serviceModelEvent) {
			fireUpdate();
		}
		
		@Override
		public void segmentAdded(AnnotationEvent annotationEvent) {
			fireUpdate();
		}

		@Override
		public void segmentRemoved(AnnotationEvent annotationEvent) {
			fireUpdate();
		}
		
	}

	// Tells the user that the requested sub clip range lies outside the clip
	private void handleSubClipRangeOutOfBoundsException(final SubClip clip, final OutOfBoundsException exception) {
		// Called from the sub clip worker, so the balloon is built on the GUI thread; it does
		// nothing when no control pane was ever created, since the pane and the feedback
		// controller are created together.
		if(balloonTipBasedFeedbackController != null)
			SwingTask.invokeLater(new Runnable() {
				public void run() {
					balloonTipBasedFeedbackController.reset();
					
					// The message shows the requested start and end (offset, offset plus duration)
					// and the clip's total start and end, with newlines turned into HTML breaks.
					String message = "<html>" + GuiLocalization.getInstance().formatMessage("com.dratetro.editor.application.CreateSubClip.SubClipOutOfBoundsEWC.Text",
			    			new Object[] {exception.getOffset(),
			    			exception.getOffset().add(exception.getDuration()),
			    			exception.getTotalOffset(),
			    			exception.getTotalOffset().add(exception.getTotalDuration())}).replace("\n", "<br/>") + "</html>";

					final JComponent controlComponent = (JComponent) uiControls.getControlComponent(ActionType.CreateSubclip);
					balloonTipBasedFeedbackController.feedback( new DefaultFeedbackObject(controlComponent, message) );
				}
			});
	}

	/**
	 * Shows at most one feedback message at a time in a single balloon; lastFeedbackObject records
	 * the message that is active.
	 */
	private static class BalloonTipBasedFeedbackController<T extends BalloonTipBasedFeedbackController.FeedbackObject> {
		public static interface FeedbackObject {
			public JComponent getFeedbackTargetComponent();
			public String getMessage();
			
			public boolean isEqual(FeedbackObject that);
		}
		
		private JComponent root;
		private BalloonTipController balloonTipController;
		private BalloonTip balloonTip;
		
		private T lastFeedbackObject;
		
		public BalloonTipBasedFeedbackController(JComponent root, BalloonTipController balloonTipController) {
			this.root = root;
			this.balloonTipController = balloonTipController;
			this.balloonTip = createBalloonTip();
		}
		
		public synchronized boolean isFeedbackActive() {
			return lastFeedbackObject != null;
		}
		
		/**
		 * Hides the balloon and forgets the active message; a call off the GUI thread is reposted
		 * there, and nothing happens when no feedback is active.
		 */
		public synchronized void reset() {
			if(!isFeedbackActive())
				return;
			if (!SwingUtilities.isEventDispatchThread()) {
				SwingTask.invokeLater(new Runnable() {
					public void run() {
						reset();
					}
				});
				return;
			}
			lastFeedbackObject = null;
			balloonTip.setVisible(false);
			balloonTipController.deactivateBalloonTip();
		}
		
		/**
		 * A null object hides the tip but keeps it recorded as active. A message equal to the
		 * active one only replaces the reference. A different message is loaded into the hidden
		 * tip, attached to its target and shown again, and it resets itself when auto-hide fires.
		 */
		public synchronized void feedback(T feedbackObject) {
			if(feedbackObject == null) {
				balloonTip.setVisible(false);
			} else {
				if(lastFeedbackObject != null && lastFeedbackObject.isEqual(feedbackObject))
				{
					lastFeedbackObject = feedbackObject;
					// this update is redundant; the logical balloonTip status remains the same for the BalloonTipController
				}
				else {
					balloonTip.setVisible(false);
					balloonTip.setContents(new JLabel(feedbackObject.getMessage()));
					JComponent targetComponent = feedbackObject.getFeedbackTargetComponent();
					balloonTip.setAttachedComponent(targetComponent);
					lastFeedbackObject = feedbackObject;
					balloonTipController.activateBalloonTip(balloonTip, new Runnable() {
						@Override
						public void run() {
							reset();
						}
					});	
				}
			}
		}

		/**
		 * Closes the balloon and cancels any pending auto-hide.
		 */
		public void dispose() {
			balloonTip.closeBalloon();
			balloonTipController.dispose();
		}
		
		/**
		 * The tip starts hidden and stays so until feedback activates it.
		 */
		protected BalloonTip createBalloonTip() {
			AdvancedBalloonStyle style = new AdvancedBalloonStyle(
					5, 5, 
					new Color(255,200,200), new Color(255,100,100), 
			        new Color(64, 64, 64),
			        Color.gray,
			        0.5f
			    );
			style.setAntiAliasingEnabled(true);
			BalloonTip balloonTip = new BalloonTip(root, "", style, false);
			balloonTip.setVisible(false);
			balloonTip.setCloseButton(BalloonTip.getDefaultCloseButton(), false, false);
			return balloonTip;
		}
	}
	
    private static class DefaultFeedbackObject implements BalloonTipBasedFeedbackController.FeedbackObject {
    	private JComponent component;
    	private String message;
    	
		public DefaultFeedbackObject(JComponent component, String message) {
			this.component = component;
			this.message = message;
		}

		public JComponent getFeedbackTargetComponent() {
			return component;
		}

		public String getMessage() {
			return message;
		}
		
		/**
		 * Equal only when the messages match and the target is the same component instance; the
		 * cast assumes both objects are DefaultFeedbackObjects.
		 */
		public boolean isEqual(BalloonTipBasedFeedbackController.FeedbackObject that) {
			DefaultFeedbackObject obj  = (DefaultFeedbackObject) that;
			return obj.message.equals(this.message) && obj.component == this.component;
		}
    }

	/**
	 * Fades a balloon in and hides it again after AUTO_HIDE_INTERVAL milliseconds (15 seconds).
	 */
	private static class BalloonTipController {
		private static final int AUTO_HIDE_INTERVAL = 15000;
		
		private BalloonTip balloonTip;
		private ScheduledExecutorService scheduledExecutorService;
		private ScheduledFuture<?> hideTaskHandle;
		
		public BalloonTipController(JComponent root) {
			scheduledExecutorService = GUIExecutorServices.getInstance().getScheduledExecutorService();
			
			if(root != null) {
				// Escape hides the current tip whenever the pane's window has focus.
				root.registerKeyboardAction(new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						if(balloonTip != null)
							balloonTip.setVisible(false);
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			}
		}
	
		/**
		 * The auto-hide countdown starts only after the fade-in has finished.
		 */
		public void activateBalloonTip(BalloonTip balloonTip, final Runnable postAutoHideCallback) {
			setBalloonTip(balloonTip);
			BalloonTipUtils.fadeInBalloon(balloonTip, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					scheduleHiding(postAutoHideCallback);
				}
			}, 100, 30);
		}
		
		public void deactivateBalloonTip() {
			setBalloonTip(null);
		}
		
		/**
		 * Switching to another tip hides the previous one; setting the same tip again does
		 * nothing.
		 */
		public void setBalloonTip(BalloonTip balloonTip) {
			if(this.balloonTip == balloonTip)
				return;
			
			if(this.balloonTip != null)
				this.balloonTip.setVisible(false);
			this.balloonTip = balloonTip;
		}
		
		public BalloonTip getBalloonTip() {
			return balloonTip;
		}
		
		/**
		 * Cancels the pending hide and closes the tip.
		 */
		public void dispose() {
			cancelHiding();

			if(balloonTip != null)
				balloonTip.closeBalloon();
			
			balloonTip = null;
		}
		
		/**
		 * Replaces any pending hide; after 15 seconds the hide is posted to the GUI thread, which
		 * deactivates the tip and then runs the callback.
		 */
		private synchronized void scheduleHiding(final Runnable postAutoHideCallback) {
			cancelHiding();
			 
			hideTaskHandle = scheduledExecutorService.schedule(new Runnable() {
				public void run() {
					SwingTask.invokeLater(new Runnable() {
						public void run() {
							deactivateBalloonTip();
							if(postAutoHideCallback != null)
								postAutoHideCallback.run();
						}
					});
				}
			}, AUTO_HIDE_INTERVAL, TimeUnit.MILLISECONDS);
		}
		
		private synchronized void cancelHiding() {
			if(hideTaskHandle != null) {
				// The pending task is cancelled with interruption allowed, and the handle is
				// cleared so a new hide can be scheduled.
				hideTaskHandle.cancel(true);
				hideTaskHandle = null;
			}
		}
	}
}
