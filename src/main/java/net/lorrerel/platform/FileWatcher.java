/*
 * Declares adding and removing change listeners per file, with a lazily created shared instance
 * that is always a DefaultFileWatcher. getInstance is synchronised so concurrent first calls
 * create one watcher, and the package-private constructor limits subclasses to this package.
 */
package net.lorrerel.platform;

import net.lorrerel.platform.events.FileWatcherListener;

public abstract class FileWatcher {


    private static FileWatcher instance = null;
    
    public synchronized static FileWatcher getInstance() {
        if (instance == null) {
            instance = new DefaultFileWatcher();
        }
        return instance;
    }

    FileWatcher() {
        
    }
    
    public abstract void addFileWatcherListener(PlatformFile file, FileWatcherListener listener);

    public abstract void removeFileWatcherListener(PlatformFile file, FileWatcherListener listener);
}
