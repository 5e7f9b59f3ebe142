package net.lorrerel.GUI.model.cache;

/**
 * Observes the view indicies who needs hard link caches.
 * 
 */
public interface IndexCacheInfoObserver {

    /**
     * Links an observer to the IndexCacheInfo giving its visible indices.
     */
    public abstract void setIndexCacheInfo(IndexCacheInfo indexCacheInfo);

    public abstract IndexCacheInfo getIndexCacheInfo();

}
