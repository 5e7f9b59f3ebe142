package net.lorrerel.GUI.media.controller;

import java.awt.Component;

import javax.media.ControllerAdapter;
import javax.media.bean.playerbean.MediaPlayer;

/**
 * The controls of a media player: a component to put into the viewer, kept up to date by the
 * player's controller events it listens to.
 */
public abstract class ControllerComponent extends ControllerAdapter {

    /**
     * Not final, so dispose can let go of it.
     */
    private MediaPlayer mediaPlayer;

    protected ControllerComponent(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public MediaPlayer getPlayer() {
        return mediaPlayer;
    }

    /** The component showing the controls. */
    public abstract Component getComponent();

    /** Lets go of the player. */
    public void dispose() {
        // After this, getPlayer returns null.
        mediaPlayer = null;
    }
}
