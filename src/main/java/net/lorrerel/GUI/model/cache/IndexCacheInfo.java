package net.lorrerel.GUI.model.cache;

import javax.swing.event.ChangeListener;

/**
 * Provide information about visisble indecies. Instances of <code>IndexCacheInfos</code> can
 * register each other to create hard links.
 * 
 */
public interface IndexCacheInfo {

    /**
     * Returns the visisble indices of this <code>IndexCacheInfo</code>
     * 
     * @param force
     *            If <code>true</code> an update of visible indices is forced even if data may
     *            already up to date.
     * @return the indices of visible elements
     */
    int[] getHardLinkedIndecies(boolean force);

    /**
     * Register a <code>ChangeListener</code>
     * 
     * @param listener
     *            the listender to be registered
     */
    void addChangeListener(ChangeListener listener);

    /**
     * Remove a registered <code>ChangeListener</code>.
     * 
     * @param listener
     *            the listener to be removed
     */
    void removeChangeListener(ChangeListener listener);
}
