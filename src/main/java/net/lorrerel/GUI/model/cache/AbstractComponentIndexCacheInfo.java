package net.lorrerel.GUI.model.cache;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.common.ArrayUtilities;

/**
 * convenience implementation of <code>IndexCacheInfo</code>
 * 
 */
public abstract class AbstractComponentIndexCacheInfo<T extends Component> extends
        AbstractIndexCacheInfo {

    /** <code>true</code> if visible cache is not up to date anymore. */
    private boolean inValid;

    /**
     * Starts invalid so the first getHardLinkedIndecies call always computes the indices.
     */
    private final T component;

    /** the current visible indices */
    private int[] indecies;

    /**
     * The listener is wired to the current parent right away, and then again on every hierarchy
     * change, so a viewport added or removed later is tracked.
     */
    public AbstractComponentIndexCacheInfo(T component) {
        inValid = true;
        this.component = component;
        EventHandler eventHandler = new EventHandler();
        eventHandler.handleListener();
        component.addHierarchyListener(eventHandler);
    }

    /**
     * return the first visible index.
     * 
     * @return the first visible index.
     */
    public abstract int getFirstVisibleIndex();

    /**
     * return the last visible index.
     * 
     * @return the last visible index.
     */
    public abstract int getLastVisibleIndex();

    /**
     * Translate a view index to model index.
     * 
     * @param i the view index
     * @return the model index or <code>-1</code> if conversion is not possible.
     */
    public abstract int toModelIndex(int i);

    public T getComponent() {
        return component;
    }

    /**
     * Returns the same array until the next change event or forced update, so callers must not
     * modify it.
     */
    public final int[] getHardLinkedIndecies(boolean forceUpdate) {
        if (inValid || forceUpdate) {
            indecies = getIndcies();
            inValid = false;
        }
        return indecies;
    }

    @Override
    protected final void fireChangeEvent() {
        inValid = true;
        super.fireChangeEvent();
    }

    /**
     * Visible view indices run from first to last inclusive, and any that map to -1 are skipped.
     * For first 2 and last 4, where 3 has no model row, the result holds the model indices of 2
     * and 4. If either bound is -1 the result is empty.
     */
    private int[] getIndcies() {
        int first = getFirstVisibleIndex();
        int last = getLastVisibleIndex();
        if (first > -1 && last > -1) {
            List<Integer> indecies = new ArrayList<Integer>();
            int count = 0;
            for (int i = first; i <= last; i++, count++) {
                int modelIndex = toModelIndex(i);
                if (modelIndex > -1) {
                    indecies.add(modelIndex);
                }
            }
            return ArrayUtilities.toIntArray(indecies);
        }
        return new int[0];
    }

    class EventHandler implements HierarchyListener, ChangeListener {

        private JViewport viewport;

        /**
         * Attaches to the parent viewport so scrolling marks the indices invalid, and detaches
         * once the parent is no longer that viewport.
         */
        void handleListener() {
            if (viewport == null && component.getParent() instanceof JViewport) {
                viewport = (JViewport) component.getParent();
                viewport.addChangeListener(this);
            } else if (component.getParent() != viewport && viewport != null) {
                viewport.removeChangeListener(this);
                viewport = null;
            }
        }

        public void hierarchyChanged(HierarchyEvent e) {
            handleListener();
        }

        public void stateChanged(ChangeEvent e) {
            fireChangeEvent();
        }

    }

}
