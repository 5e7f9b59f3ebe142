/*
 * Lazily creates and hands out an ExtendedPlayer; StartPlayBackHandler passes an InitJob to
 * doIfInitialized to act on the player.
 */
package com.dratetro.application.event;

import com.dratetro.player.ui.media.ExtendedPlayer;

import java.lang.reflect.InvocationTargetException;

/**
 * PlayerFactory is the interface used to Lazy load Player objects
 *
 */
public interface PlayerFactory {
    public ExtendedPlayer createPlayer() throws CreatePlayerFailedException;
    
    public ExtendedPlayer getPlayer();
    
    public boolean isInitialized();
    
    public void doIfInitialized(InitJob job);
    
    public void releasePlayer();
    
    public interface InitJob {
        public void run(ExtendedPlayer media);
    }
    
    /**
     * Creation failures wrap their cause as an InvocationTargetException, and
     * MediaIsNotStreamableException is a narrower case that callers can catch separately.
     */
    static public class CreatePlayerFailedException extends InvocationTargetException {
        
        public CreatePlayerFailedException(Throwable cause) {
            super(cause);
        }
    }
    
    static public class MediaIsNotStreamableException extends CreatePlayerFailedException {
        public MediaIsNotStreamableException(Throwable cause) {
            super(cause);
        }
    }
}
