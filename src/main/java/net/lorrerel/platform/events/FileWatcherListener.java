package net.lorrerel.platform.events;

import java.util.EventListener;

/**
 * Interface required for being notified of file watch events
 */
public interface FileWatcherListener extends EventListener
    {
        /**
         * Called by watched files to notify us that something has changed about
         * them.
         *
         * @param statusChanged
         *            This is the object that describes the condition about the
         *            PlatformFile that has changed.
         */
        public void fileStatusChanged(FileWatcherEvent statusChanged);
    }
