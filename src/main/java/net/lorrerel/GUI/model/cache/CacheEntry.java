package net.lorrerel.GUI.model.cache;

import javax.swing.Icon;

import net.lorrerel.common.ToStringHelper;

/**
 * Value object to store cache item. Used for background loading.
 *
 */
public class CacheEntry {

    /** The Object to resolve. */
    private Object value;

    /** The icon associated with value. */
    private Icon icon;

    /** The last access time. */
    private long lastAccess;

    /** Time when entry was created (icon is set). */
    private long createdAt;

    /** The height of icon. */
    private int height;

    /** The width of icon. */
    private int width;

    /** The ViewIconCache where this entry belongs. */
    private AbstractViewIconCache iconCache;

    /**
     * Create an instance. The icon will be <code>null</code>.<br>
     *
     * @param iconCache the iconCache where cache entry belongs.
     * @param value the associated value of conr entry.
     * @param width the icon width.
     * @param height the icon's height.
     */
    protected CacheEntry(AbstractViewIconCache iconCache, Object value, int width, int height) {
        // A null value is accepted here, but Cache keys are Hashtable keys and may not be null.
        if (iconCache == null) {
            throw new NullPointerException("iconCache");
        }
        this.height = -1;
        this.width = -1;

        this.iconCache = iconCache;
        this.value = value;
        this.width = width;
        this.height = height;
    }

    public Object getValue() {
        return value;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    protected void setHeight(int height) {
        this.height = height;
    }

    protected void setWidth(int width) {
        this.width = width;
    }

    /**
     * Reading the icon updates lastAccess, and this drives the cleanup age. toString calls it too.
     */
    public Icon getIcon() {
        lastAccess = System.currentTimeMillis();
        return icon;
    }

    /**
     * createdAt is reset on every icon change, so getLifeTime measures time since the last icon
     * swap.
     */
    protected void setIcon(Icon i) {
        this.createdAt = System.currentTimeMillis();
        this.icon = i;
    }

    /**
     * If getIcon was never called, lastAccess is 0 and the age is the whole current time.
     */
    public long getAge(long currentTime) {
        return currentTime - lastAccess;
    }

    /**
     * Return the entries life time (time from creation).
     *
     * @param currentTime the current time.
     * @return the elapsed time since entry was created.
     */
    public long getLifeTime(long currentTime) {
        return currentTime - createdAt;
    }

    /**
     * return the ViewIconCache where this entry belongs to.
     *
     * @return the ViewIconCache where this entry belongs to.
     */
    AbstractViewIconCache getIconCache() {
        return iconCache;
    }

    public String toString() {
        long now = System.currentTimeMillis();
        ToStringHelper helper = new ToStringHelper(this);
        helper.appendProperties(this);
        helper.append("lifeTime", getLifeTime(now));
        helper.append("age", getAge(now));
        return helper.toString();
    }

}
