package net.lorrerel.GUI.model.cache;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

import net.lorrerel.GUI.events.IconCacheEvent;
import net.lorrerel.GUI.events.IconCacheListener;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Log;

/**
 * <b>Usage:</b><br>
 * To reduce memory usage aggressive caching is turned off. So you should
 * release view icon cache if it is no longer used. Do do that call
 * {@link #dispose()}.
 * 
 * 
 */
public abstract class AbstractViewIconCache {

	/**
	 * The max <quote>age</quote> of a cache entry in ms. The value is read from the
	 * configuration key <code>net.lorrerel.GUI.PreviewSystem.maxMemoryCacheAge</code>. Defaults to
	 * <code>3000 </code>. Units ms.
	 */
	protected static final long MAX_CACHE_AGE = Configuration.getInstance().getLong(
			"net.lorrerel.GUI.PreviewSystem.maxMemoryCacheAge", 3000);

	/**
	 * Age, in ms since setIcon, after which an entry showing UNKNOWN_ICON is queued for loading
	 * again.
	 */
	protected static final long MAX_ICON_LIFE_TIME = Configuration.getInstance().getLong(
			"net.lorrerel.GUI.model.cache.AbstractViewIconCache.MaxLifeTime", 3000L);

	/**
	 * The number threads in thread pool used to lazy image loading. Value is
	 * read from the configuration key
	 * <code>net.lorrerel.GUI.PreviewSystem.fetchThreadCount</code>. Default is 4.
	 */
	protected static final int LOADING_THREAD_COUNT = Configuration.getInstance().getInt(
			"net.lorrerel.GUI.PreviewSystem.fetchThreadCount", 4);

	/**
	 * Loading icon used if icon is still not loaded.
	 */
	public static final Icon LOADING_ICON = UIManager.getIcon("LoadingNode.icon");

	/**
	 * The icon for unknown image.
	 */
	public static final Icon UNKNOWN_ICON = UIManager.getIcon("Preview.unknownkImageLoading.icon");

	/**
	 * Icon for loading error.
	 */
	public static final Icon ERROR_ICON = UIManager.getIcon("Preview.errorImageLoading.icon");

	/** Used to store images. */
	private Cache cache;

	/** Number of running loading processes. */
	private int runcount;

	/** The lock to synchronized over runcount. */
	private Object syncRunning;

	/** The registered listener. */
	protected EventListenerList listenerList;

	/** The value visibility helper. */
	private ValueVisibility valueVisibility;

	/** The dispatcher to queue and process reading tasks. */
	private CacheJobDispatcher cacheDispatcher;

	/** <code>true</code> if this cache is disposed. */
	private boolean disposed;

	/**
	 * Create an instance. Note: the <code>valueVisibility</code> is used with an
	 * <ul>
	 * <li>{@link #getIcon(Object, int, int)} which should be only call if node is
	 * visible.</li>
	 * <li>Removing cache entries if <quote>age</quote> is reached.</li>
	 * </ul>
	 * 
	 * @param valueVisibility the value visibility; must not be <code>null</code>
	 */
	public AbstractViewIconCache(ValueVisibility valueVisibility) {
		// Set before anything else because the field is declared further down, and getIcon reads
		// it.
		resolveIconDirect = false;
		runcount = 0;
		syncRunning = new Object();
		listenerList = new EventListenerList();
		disposed = false;

		// The checks run before registration, so a failing constructor never registers with the
		// shared dispatcher.
		if (valueVisibility == null) {
			throw new NullPointerException("valueVisiblity");
		}
		this.valueVisibility = valueVisibility;

		cache = createCache();
		cacheDispatcher = CacheJobDispatcher.getInstance();
		cacheDispatcher.registerViewIconCache(this);
	}

	/**
	 * Must put an icon on the entry. The boolean result tells the loader whether listeners get an
	 * iconResolved event.
	 */
	protected abstract boolean createIcon(CacheEntry entry) throws ImageLoadingFailedException;

	/**
	 * A null key throws, and a disposed cache returns ERROR_ICON before the dimensions are
	 * checked. Zero or negative sizes throw.
	 */
	public Icon getIcon(Object key, int width, int height) {
		if (key == null) {
			throw new NullPointerException("key");
		}
		if (isDisposed()) {
			return ERROR_ICON;
		}
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("Illegal Icon dimension: " + width + " : " + height);
		}
		if (getResolveIconDirect()) { // no caching; icon is created in the
									// calling thread
			CacheEntry entry;
			try {
				entry = new CacheEntry(this, key, width, height);
				createIcon(entry);
				if (entry.getIcon() == null) {
					return UNKNOWN_ICON;
				}
				return entry.getIcon();
			} catch (ImageLoadingFailedException ex) {
				Log.writeError("Image loading fails:");
				Log.write(ex.getTargetException());
				return ERROR_ICON;
			}
		} else {
			CacheEntry entry;
			// try to get entry if already in cache. If we can't find
			// the cache entry create a new one and put it
			// in cache with `LOADING_ICON` as default icon
			entry = cache.get(key);
			// New entries show LOADING_ICON until a loader thread replaces it.
			if (entry == null) {
				entry = new CacheEntry(this, key, width, height);
				entry.setIcon(LOADING_ICON);
				cache.add(key, entry);
			} else if (entry.getWidth() != width || entry.getHeight() != height) {
				// dimensions are not mapped -> loading again is needed
				entry.setIcon(LOADING_ICON);
				entry.setWidth(width);
				entry.setHeight(height);
			}

            // enqueue the entry if it is loading, or if its icon is unknown
            // and its lifetime has reached the maximum
			if (entry.getIcon() == AbstractViewIconCache.LOADING_ICON
                    || (entry.getIcon() == AbstractViewIconCache.UNKNOWN_ICON && entry
                    .getLifeTime(System.currentTimeMillis()) >= MAX_ICON_LIFE_TIME)) {
				// The dispatcher ignores entries already on its stack, so repeated calls during
				// painting do not queue duplicates.
				push(entry);
			}
			return entry.getIcon();
		}
	}

	protected void push(CacheEntry entry) {
		cacheDispatcher.push(entry);
	}

	/**
	 * Pending jobs for this cache are dropped as well, but a job already running still finishes.
	 */
	public void flush() {
		cache.flush();
		cacheDispatcher.removeAll(this);
	}

	/**
	 * This method should be called if this cache is no longer need. All caches
	 * are weak hold - a reference have to remain if a cache entry is pushed on
	 * the cache stack. Call {@link #flush()} also.
	 */
	public void dispose() {
		// Set first so loader threads skip entries of this cache that are still queued.
		disposed = true;
		cacheDispatcher.unregisterViewIconCache(this);
		flush();
	}

	/**
	 * Returns <code>true</code> if this cache is disposed.
	 * 
	 * @return <code>true</code> if this cache is disposed; otherwise
	 *         <code>false</code>.
	 */
	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * Returns <code>true</code> if process is loading.
	 * 
	 * @return <code>true</code> if process is loading; otherwise
	 *         <code>false</code>.
	 */
	public boolean isLoading() {
		// Both counts are read under the run count lock, which the loaders also hold while
		// changing runcount.
		synchronized (getRunCountLock()) {
			if (getStackSize() > 0) {
				return true;
			}
			if (runcount > 0) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Returns the number of pending images including currently loading but stack
	 * images.
	 * 
	 * @return the number of pending images including currently loading but stack
	 *         images
	 */
	public int getPendingImages() {
		synchronized (getRunCountLock()) {
			return getStackSize() + runcount;
		}
	}

	/**
	 * Callers must hold getRunCountLock.
	 */
	void decreaseRunCount() {
		runcount--;
	}

	void increaseRunCount() {
		runcount++;
	}

	Object getRunCountLock() {
		return syncRunning;
	}

	boolean isEntryVisible(CacheEntry entry) {
		synchronized (valueVisibility) {
			return valueVisibility.isValueVisible(entry.getValue());
		}
	}

	/**
	 * Register a listener. If icon loading is finished an
	 * IconCacheEvent is fired.
	 * 
	 * @param l the listener to be registered
	 */
    public void addIconCacheListener(IconCacheListener l) {
        listenerList.add(IconCacheListener.class, l);
    }

    /**
     * Remove a registered listener.
     * 
     * @param l the listener to be removed
     */
    public void removeIconCacheListener(IconCacheListener l) {
        listenerList.remove(IconCacheListener.class, l);
    }

	/**
	 * Notify all listeners that have registered interest for notification on this
	 * event type. The event instance is lazily created using the
	 * <code>entry</code> parameter
	 * 
	 * @param entry the cache entry which value's is resolved
	 * @see EventListenerList
	 */
	protected void fireIconResolvedEvent(CacheEntry entry) {
		if (entry == null) {
			throw new NullPointerException("entry");
		}

		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		IconCacheEvent event = null;
		// The listener array alternates class and instance, hence the step of 2.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == IconCacheListener.class) {
				// Lazily create the event:
				if (event == null) {
					event = new IconCacheEvent(this, entry.getValue());
				}
				((IconCacheListener) listeners[i + 1]).iconResolved(event);
			}
		}
	}

	/**
	 * Create the cache. subclass may override this.
	 */
	protected synchronized Cache createCache() {
		return new Cache();
	}

	/**
	 * Returns the used cache. Create the caches if not already done.
	 * 
	 * @return the used cache.
	 */
	protected Cache getCache() {
		// Also covers subclasses whose createCache ran before their own fields were set.
		if (cache == null) {
			cache = createCache();
		}
		return cache;
	}

	/**
	 * Returns current stack size.
	 * 
	 * @return current stack size.
	 */
	public int getStackSize() {
		return cacheDispatcher.getStackSize(this);
	}

	// /////////////////////////////
	// dispatcher task
	// ///////////////////////////

	/**
	 * If <code>true</code>: icons are created directly in the calling thread
	 * without caching.
	 */
	private boolean resolveIconDirect;

	public synchronized void setResolveIconDirect(boolean direct) {
		this.resolveIconDirect = direct;
	}

	public synchronized boolean getResolveIconDirect() {
		return resolveIconDirect;
	}

}
