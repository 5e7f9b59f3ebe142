package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.gui.userproperties.UserPropertyItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.GUI.model.DefaultPropertyItem;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Configuration;

/**
 * Utility class to be used by commands to enhance the performance. Caches retrieved user- and system-property-values.
 * Cached values will be flushed when cached object are older than the configured flush interval (12 hours by default).
 * 
 */
final class ProjectDataCache {

    /**
     * Keyed by ProjectNode via HashMap, so entries only match when the node's equals/hashCode
     * match; every access goes through synchronized (map).
     */
    private final Map<ProjectNode, ProjectData> map = new HashMap<ProjectNode, ProjectData>();
    private final ProjectContentLoader contentLoader;
    
    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms; the product fits in int, so the multiplication cannot
     * overflow before widening to long.
     */
    private static final long DEFAULT_FLUSH_INTERVAL = 12 * 60 * 60 * 1000; /*ms*/
    /**
     * Read once when the class is initialized; a changed configuration value takes effect only
     * after a restart.
     */
    private static final long FLUSH_INTERVAL = Configuration.getInstance().getLong("ProjectDataCache.FLUSH_INTERVAL", DEFAULT_FLUSH_INTERVAL);
    
    /**
     * Create a cache instance for project data.
     * 
     * @param contentLoader loader used to retrieve actual project data 
     */
    ProjectDataCache(ProjectContentLoader contentLoader) {
        // Fail here so a missing loader shows up at construction rather than on the first property
        // lookup.
        if (contentLoader == null) {
            throw new NullPointerException("contentLoader");
        }
        this.contentLoader = contentLoader;
    }

    /**
     * {@link ProjectData} instance for the given {@link ProjectNode}
     * 
     * @param project node
     * @return {@link ProjectData} instance
     */
    public ProjectData get(ProjectNode project) {
        if (project == null) {
            throw new NullPointerException("project");
        }
        // The lookup, expiry check and replacement happen under one lock, so two threads asking
        // for the same project get the same ProjectData instance.
        synchronized (map) {
            ProjectData result = map.get(project);
            // An expired entry is replaced, not refreshed: callers still holding the old instance
            // keep seeing its old lists.
            if (result == null || isOutDated(result)) {
                // The new entry is empty; nothing is loaded until a getter is called, so get()
                // itself never throws CommandFailedException.
                result = new ProjectDataSync(project, contentLoader);
                map.put(project, result);
            }
            return result;
        }
    }
    
    /**
     * Flush all cached data. 
     */
    public void flushAll() {
        synchronized (map) {
            // Callers holding instances already handed out keep them; only later get() calls load
            // afresh.
            map.clear();
        }
    }
    
    /**
     * Flush cached data for the specified project node.
     * @param project project node whose cached data is dropped
     */
    public void flush(ProjectNode project) {
        if (project == null) {
            throw new NullPointerException("project");
        }
        synchronized (map) {
            // Removing a project that was never cached is a no-op.
            map.remove(project);
        }
    }
    
    private boolean isOutDated(ProjectData projectData) {
        // Strictly greater than: an entry exactly FLUSH_INTERVAL ms old still counts as current. A
        // backward clock jump makes the difference negative, so the entry stays until the clock
        // passes it again.
        return System.currentTimeMillis() - projectData.createdAt() > FLUSH_INTERVAL;
    }
    
    /**
     * Project data	cache to be used for retrieving project specific data. 
     * Implementations of this interface are thread save.
     */
    public interface ProjectData {
        /**
         * @return a list of system properties as defined by {@link ProjectContentLoader#loadSystemProperties(ProjectNode)}
         * @throws CommandFailedException 
         */
        List<DefaultPropertyItem<?>> getSystemProperties() throws CommandFailedException;
        
        /**
         * @param showAll show all available properties or just the editable ones.
         * @return a list of <code>UserPropertyItem</code> as defined by {@link ProjectContentLoader#loadUserProperties(ProjectNode, boolean)}
         * @throws CommandFailedException 
         */
        List<UserPropertyItem> getUserProperties(boolean showAll) throws CommandFailedException;
        
        /**
         * @return the time when all cached data has been retrieved 
         */
        long createdAt();
    }
    
    public interface ProjectContentLoader {
        /** @see ProjectData#getSystemProperties() */
        List<DefaultPropertyItem<?>> loadSystemProperties(ProjectNode project) throws CommandFailedException;
        /** @see ProjectData#getUserProperties(boolean) */
        List<UserPropertyItem> loadUserProperties(ProjectNode project, boolean showAll) throws CommandFailedException;
    }
    
    /**
     * Loads each list lazily on first request and keeps it for the lifetime of the instance; all
     * access to the stored lists is serialized on data.
     */
    private static class ProjectDataSync implements ProjectData {

        private final ProjectDataImpl data = new ProjectDataImpl();
        private final ProjectContentLoader loader;
        private final ProjectNode projectNode;
        
        private ProjectDataSync(ProjectNode prjNod, ProjectContentLoader loader) {
            if (prjNod == null) {
                throw new NullPointerException("projectNode");
            }
            if (loader == null) {
                throw new NullPointerException("loader");
            }
            projectNode = prjNod;
            this.loader = loader;
        }
        
        public List<DefaultPropertyItem<?>> getSystemProperties() throws CommandFailedException {
            synchronized (data) {
                // Null means "not loaded yet". A loader that returns null is therefore called
                // again on every request, and a loader exception leaves the slot empty so the next
                // call retries.
                if (data.getSystemProperties() == null) {
                    // The loader runs while the lock is held, so a slow load blocks every other
                    // getter on this project, including the user-property ones.
                    data.setSystemProperties(loader.loadSystemProperties(projectNode));
                }
                return data.getSystemProperties();
            }
        }
        
        public List<UserPropertyItem> getUserProperties(boolean showAll) throws CommandFailedException {
            synchronized (data) {
                // The editable-only list and the show-all list are cached in separate slots;
                // loading one never fills the other.
                if (data.getUserProperties(showAll) == null) {
                    final List<UserPropertyItem> tmp = loader.loadUserProperties(projectNode, showAll);
                    if (showAll) {
                        data.setAllUserProperties(tmp);
                    } else {
                        data.setUserProperties(tmp);
                    }
                }
                
                return data.getUserProperties(showAll);
            }
        }

        public long createdAt() {
            // Holds no lock: createdAt is final and set at construction.
            return data.createdAt();
        }
        
    }
    
    /**
     * Plain holder with no synchronization of its own; it is only used from ProjectDataSync inside
     * synchronized (data).
     */
    private static class ProjectDataImpl implements ProjectData {
        
        private List<DefaultPropertyItem<?>> systemProperties;
        private List<UserPropertyItem> userProperties;
        private List<UserPropertyItem> allUserProperties;
        /**
         * Fixed when the holder is built, which is when the cache entry is created, not when the
         * lists are loaded; expiry counts from that point.
         */
        private final long createdAt = System.currentTimeMillis();
        
        /**
         * @return the systemProperties
         */
        public List<DefaultPropertyItem<?>> getSystemProperties() {
            return systemProperties;
        }
        /**
         * @return the userProperties
         */
        public List<UserPropertyItem> getUserProperties(boolean showAll) {
            // true picks the show-all slot, false the editable-only slot.
            return showAll ? allUserProperties : userProperties;
        }
        /**
         * @param systemProperties the systemProperties to set
         */
        public void setSystemProperties(List<DefaultPropertyItem<?>> systemProperties) {
            this.systemProperties = systemProperties;
        }
        /**
         * @param userProperties the userProperties to set
         */
        public void setUserProperties(List<UserPropertyItem> userProperties) {
            this.userProperties = userProperties;
        }
        /**
         * @param allUserProperties the allUserProperties to set
         */
        public void setAllUserProperties(List<UserPropertyItem> allUserProperties) {
            this.allUserProperties = allUserProperties;
        }
        
        public long createdAt() {
            return createdAt;
        }
    }
}
