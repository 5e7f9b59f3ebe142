package net.lorrerel.GUI.media.qt.media.protocol.file;

import javax.media.MediaLocator;

import com.dratetro.streaming.media.content.engine.PlayerSource;

/**
 * The data source of a local media file played through JMF (with QuickTime, where it is
 * installed): a file data source that also carries the player source (frame rate, tracks, spans)
 * the player is built for.
 */
public class QuickTimeDataSource extends com.sun.media.protocol.file.DataSource {

    /**
     * Carried for whoever builds the player from this data source.
     */
    private final PlayerSource playerSource;

    public QuickTimeDataSource(PlayerSource playerSource, MediaLocator locator) {
        this.playerSource = playerSource;
        // Only the locator is set here; nothing is opened.
        setLocator(locator);
    }

    public PlayerSource getPlayerSource() {
        return playerSource;
    }
}
