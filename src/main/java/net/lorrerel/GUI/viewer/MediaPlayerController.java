/*
 * Wraps a JMF MediaPlayer bean so the viewer can drive it without the bean's own panels, which the
 * constructor hides while registering this object as the bean's controller listener. setMediaURI
 * builds a Player for a URI through Manager, hands it to the bean and realizes it on the Swing
 * thread. controllerUpdate turns the bean's controller events into property-change notifications
 * that callers subscribe to with addPropertyChangeListener. One extra ControllerComponent can be
 * registered as a listener at a time, and dispose later closes the players and strips the bean's
 * listeners, mostly in queued Swing tasks.
 */
package net.lorrerel.GUI.viewer;

import java.awt.Component;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;

import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.InternalErrorEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.Time;
import javax.media.bean.playerbean.MediaPlayer;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.media.controller.ControllerComponent;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.Log;

/**
 * This class enables to control a javax.media.bean.playerbean.MediaPlayer directly.
 */
public class MediaPlayerController implements ControllerListener {

    /**
     * Fired with new value true after the bean reports realization; the old value is null, so
     * PropertyChangeSupport delivers every such event.
     */
    public static final String PROPERTY_REALIZE_COMPLETE = "PROPERTY_REALIZE_COMPLETE";

    /**
     * Fired with a message string: localized text for an internal player error, or the event's own
     * message when a resource is unavailable.
     */
    public static final String PROPERTY_ERROR_MESSAGE    = "PROPERTY_ERROR_MESSAGE";

    static {
        // Runs once when the class loads, so it always precedes the first MediaPlayer built by the
        // constructor.
        QuickTimeInitializer.init();
    }

    /**
     * Assigned only in the constructor; every other method works through this one bean.
     */
    private MediaPlayer              mediaPlayer;

    /**
     * Built lazily by getControlsLarge and set back to null by dispose.
     */
    private ControllerComponent      videoControls;

    /**
     * The single extra listener on the bean, swapped by registerCurrentControllerListener.
     */
    private ControllerListener       currentListener;

    /**
     * PropertyChangeSupport
     */
    private final PropertyChangeSupport propChangeSupport = new PropertyChangeSupport(this);

    public MediaPlayerController() {
        this.mediaPlayer = new MediaPlayer();
        // Needed for controllerUpdate to receive the bean's events; dispose removes it again in a
        // queued task.
        this.mediaPlayer.addControllerListener(this);

        // default configuration
        this.mediaPlayer.setFixedAspectRatio(true);
        this.mediaPlayer.setCachingControlVisible(false);
        this.mediaPlayer.setControlPanelVisible(false);
        this.mediaPlayer.setMediaLocationVisible(false);
        this.mediaPlayer.setPopupActive(false);
        this.mediaPlayer.setPlaybackLoop(false);
    }

    // /////////////////////
    // JMF bean PlayerBean controlling:
    // /////////////////////

    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        this.propChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * The end-of-media check stands apart from the else-if chain and rewinds to time zero; since
     * looping is off, playback stops at the start. Events matching none of the branches are
     * ignored.
     */
    public void controllerUpdate(final ControllerEvent ce) {
        if (ce instanceof EndOfMediaEvent) {
            // seek to beginning
            this.mediaPlayer.setMediaTime(new Time(0));
        }
        if (ce instanceof RealizeCompleteEvent) {
            this.propChangeSupport.firePropertyChange(PROPERTY_REALIZE_COMPLETE, null, new Boolean(true));
        } else if (ce instanceof InternalErrorEvent) {
            this.propChangeSupport.firePropertyChange(
                    PROPERTY_ERROR_MESSAGE,
                    null,
                    GuiLocalization.getInstance().getString(
                            "net.lorrerel.GUI.viewer.controllerUpdate.label.errorInPlayer"));
        } else if (ce instanceof ResourceUnavailableEvent) {
            this.propChangeSupport.firePropertyChange(PROPERTY_ERROR_MESSAGE, null, ((ResourceUnavailableEvent) ce).getMessage());
        } else if (ce instanceof ControllerClosedEvent) {
            Log.writeDebug("JMF ControllerClosedEvent:" + ((ControllerClosedEvent) ce).getMessage());
        }
    }

    public void deallocate() {
        // A nonzero rate means the media is playing, so it is stopped first; deallocate runs in
        // both cases.
        if (mediaPlayer.getRate() != 0) {
            mediaPlayer.stopAndDeallocate();
        }
        mediaPlayer.deallocate();
    }

    /**
     * The Player made by setMediaURI, kept apart from the bean's current player so dispose can
     * close both when they differ.
     */
    private Player player;

    /**
     * Returns null on success and a localized message when the bean has no player; exceptions from
     * Manager.createPlayer propagate to the caller. The null check reads the bean's player, not
     * the one just created.
     */
    public String setMediaURI(final URI mediaUrl) throws InvocationTargetException,
            InterruptedException, IOException, NoPlayerException {

        // get a player object by using the mediaURI and Manager.createPlayer(mediaURI)
        // this player, if not null, is passed into the mediaPlayer

        MediaLocator ml = new MediaLocator(mediaUrl.toString());
        this.player = Manager.createPlayer(ml);
        if (this.player != null) {
            Log.writeDebug("JMF: Player created: " + this.player.getClass().getName());
            mediaPlayer.setPlayer(this.player);
        }
        if (mediaPlayer.getPlayer() == null) {
            return GuiLocalization.getInstance().getString(
                    "net.lorrerel.GUI.viewer.MediaPlayerNodeViewer.message.no_player");
        }
        // Blocks until realize returns on the Swing thread; the later RealizeCompleteEvent fires
        // PROPERTY_REALIZE_COMPLETE.
        SwingTask.invokeAndWait(new Runnable() {
            public void run() {
                mediaPlayer.realize();
            }
        });

        return null;
    }

    /**
     * Controls are disposed and the bean's children removed at once on the caller's thread, while
     * closing players and dropping listeners wait in two queued tasks that run in order.
     */
    public void dispose() {
        if (videoControls != null) {
            videoControls.dispose();
        }
        SwingTask.invokeLater(new Runnable() {
            public void run() {
                try {
                    if (player != null) {
                        player.close();
                    }
                    // The reference check stops the same Player from being closed twice.
                    if (player != mediaPlayer.getPlayer() && mediaPlayer.getPlayer() != null) {
                        mediaPlayer.getPlayer().close();
                    }
                    mediaPlayer.stopAndDeallocate();
                    mediaPlayer.close();
                } catch (NullPointerException npe) {
                    Log.writeDebug("JMF: Disposing MediaPlayer; couldn't be closed. "
                            + mediaPlayer.getPlayer() + " NPE: " + npe);
                }
                deregisterCurrentControllerListener();
                player = null;
            }
        });
        this.mediaPlayer.removeAll();
        SwingTask.invokeLater(new Runnable() {
            public void run() {
                // Unhooks this controller first, then every mouse, component and property listener
                // on the bean, whoever added them.
                mediaPlayer.removeControllerListener(MediaPlayerController.this);
                MouseListener[] mouseListeners = mediaPlayer.getMouseListeners();
                for (MouseListener l : mouseListeners) {
                    mediaPlayer.removeMouseListener(l);
                }
                ComponentListener[] componentListener = mediaPlayer.getComponentListeners();
                for (ComponentListener l : componentListener) {
                    mediaPlayer.removeComponentListener(l);
                }
                PropertyChangeListener[] propertyChangeListener = mediaPlayer.getPropertyChangeListeners();
                for (PropertyChangeListener l : propertyChangeListener) {
                    mediaPlayer.removePropertyChangeListener(l);
                }
            }
        });

        this.videoControls = null;
    }

    /**
     * An earlier listener is removed before the new one is added, so at most one stays attached.
     */
    protected synchronized void registerCurrentControllerListener(final ControllerComponent mpl) {
        if (currentListener != null) {
            deregisterCurrentControllerListener();
        }
        this.currentListener = mpl;
        this.mediaPlayer.addControllerListener(currentListener);
    }

    protected void deregisterCurrentControllerListener() {
        if (currentListener != null) {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.removeControllerListener(currentListener);
            }
            this.currentListener = null;
        }
    }

    public Component getVisualComponent() {
        return this.mediaPlayer.getVisualComponent();
    }

    public MediaPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }

    public Component getVideoComponent() {
        return this.getVisualComponent();
    }

    /**
     * Creates the controls on first call and returns that same instance until dispose clears it.
     */
    public ControllerComponent getControlsLarge() {
        if (videoControls == null) {
            videoControls = createControllerComponent(getMediaPlayer());
        }
        return videoControls;
    }

    /**
     * Subclasses can override this to supply different controls; the default binds
     * SimpleVideoControls to the given bean.
     */
    protected ControllerComponent createControllerComponent(final MediaPlayer mediaPlayer) {
        return new SimpleVideoControls(mediaPlayer);
    }

}
