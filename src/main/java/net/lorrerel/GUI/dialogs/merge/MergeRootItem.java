/*
 * Forms the root of the merge tree and builds the whole tree from a merge report when it is
 * constructed. Each conflict becomes a MergeReportItem, filed in a path cache under its database
 * path. Each item is then attached beneath the items cached for its parent path.
 * MergeHierarchyItem nodes are created for missing ancestors until a cached path such as the root
 * at / is reached. The cache also reports which items share a path, and the root relays item
 * updates to registered ChangeListeners, which is how MergeModel learns of them.
 */
package net.lorrerel.GUI.dialogs.merge;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.merge.DataType;
import net.lorrerel.JXDK.merge.MergeConflict;
import net.lorrerel.JXDK.merge.MergeReport;
import net.lorrerel.JXDK.merge.MergeType;
import net.lorrerel.common.ArrayUtilities;

/**
 * This is the root of the MergeHierachy.
 *
 */
public final class MergeRootItem extends MergeItem {

    /**
     * Holds the ChangeListeners that fireMergeItemUpdated notifies.
     */
    private EventListenerList listenerList = new EventListenerList();

    /**
     * Filled by computeHierarchy: each path maps to one item, or to a Vector of the items sharing
     * that path.
     */
    private Cache itemCache;
    private DbNode root;

    /**
     * Creates a new instance of MergeRootItem.
     */
    public MergeRootItem(MergeReport report, DbNode root) throws CommandFailedException {
        super(report);

        // Without an explicit root node, the report's target project is used.
        if (root == null) {
            root = report.getTargetProject();
        }
        this.root = root;

        computeHierarchy(report);
    }

    /** @inheritDoc */
    String getDbPath() throws CommandFailedException {
        return "/";
    }

    MergeItem[] getMatchedItems(MergeReportItem item) throws CommandFailedException {
        return itemCache.getMatchedItems(item);

    }

    MergeReport getMergeReport() {
        return (MergeReport) getUserObject();
    }

    String getDisplayName(DataType type) {
        if (type == DataType.TARGET_BRANCH_TYPE) {
            return "/";
        } else {
            return "";
        }

    }

    /**
     * @inheritDoc
     */
    boolean isStructureResult(DataType type) {
        return false;
    }

    /**
     * @inheritDoc
     */
    boolean isContentResult(DataType type) {
        return false;
    }

    /**
     * @inheritDoc
     */
    boolean isContentConflict() {
        return false;
    }

    /**
     * @inheritDoc
     */
    boolean isStructureConflict() {
        return false;
    }

    MergeType getMergeType() {
        return getMergeReport().getMergeType();
    }

    /* ------------------------ HIERARCHY ------------------------------ */
    private final void computeHierarchy(MergeReport report) throws CommandFailedException {

        // The root is cached under / before any item, so parent lookups for top-level items end at
        // it.
        itemCache = new Cache(report.length());

        // add root item to cache
        itemCache.put("/", this);

        MergeItem[] items = new MergeItem[report.length()];
        MergeConflict obj;

        // step 1: create report items
        String identifier;
        MergeReportItem reportItem;
        for (int i = 0, n = report.length(); i < n; i++) {
            obj = report.get(i);
            reportItem = new MergeReportItem(obj);
            // Two conflicts with the same path are both kept, because Cache.put turns that entry
            // into a Vector.
            identifier = reportItem.getDbPath();
            itemCache.put(identifier, reportItem);
            items[i] = reportItem;
        }


        // create hierarchy
        for (int i = 0; i < items.length; i++) {
            if (items[i] != this) {
                // Linking starts only after every conflict is cached, so a conflict whose path is
                // another's parent is found and used instead of a new MergeHierarchyItem.
                computeHierarchy(items[i]);
            }
        }
    }

    /* -------------------------- HELPERS --------------------------------- */
    private final void computeHierarchy(MergeItem item) throws CommandFailedException {
        String parentPath = MergeUtilities.getParentPath(item.getDbPath());
        if (parentPath != null) {
            MergeItem[] items = itemCache.getItems(parentPath);

            // A missing parent gets a new MergeHierarchyItem, cached at once so that later
            // siblings find and reuse it, and the new item is then linked to its own parent the
            // same way.
            if (items == null) {
                MergeItem parentItem = new MergeHierarchyItem(parentPath);
                parentItem.add(item);
                itemCache.put(parentPath, parentItem);
                // go up the ladder
                computeHierarchy(parentItem);
            } else {
                MergeItem parentItem;
                // The child is added to each item cached for the parent path, except one that
                // already holds it.
                for (int i = 0; i < items.length; i++) {
                    parentItem = items[i];
                    if (parentItem.getIndex(item) < 0) {
                        // we only need to add the item once
                        parentItem.add(item);
                    }
                }
            }
        } else {
            // the root path is cached up front, so no item may end up without a parent path
            throw new AssertionError("ParentPath is null");
        }
    }

    /**
     * The root never reports text-based content.
     */
    boolean isTextBasedContent() {
        return false;
    }

    void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    /**
     * The listener array stores class and listener pairs, hence the step of two. One event, with
     * the updated item as its source, is created only when a ChangeListener is present and is
     * shared by all of them.
     */
    void fireMergeItemUpdated(MergeItem item) {
        Object[] listeners = listenerList.getListenerList();
        ChangeEvent event = null;

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                if (event == null) {
                    event = new ChangeEvent(item);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(event);
            }
        }
    }

    /**
     * Maps a db path to its MergeItem, or to a Vector of all MergeItems sharing that path.
     */
    class Cache extends Hashtable {

        public Cache(int size) {
            super(size);
        }

        /**
         * Returns the items cached under the item's path other than the item itself, or null when
         * the path holds a single item or nothing; a Vector of three items including this one
         * yields an array of two.
         */
        public MergeItem[] getMatchedItems(MergeReportItem item) throws CommandFailedException {
            Object obj = get(item.getDbPath());
            if (obj != null) {
                if (!(obj instanceof MergeItem)) {
                    Vector v = (Vector) obj;
                    MergeItem[] items = new MergeItem[v.size() - 1];
                    int index = 0;

                    MergeItem aItem;
                    for (int i = 0; i < v.size() && index < items.length; i++) {
                        aItem = (MergeItem) v.elementAt(i);
                        if (aItem != item) {
                            items[index] = aItem;
                            index++;
                        }
                    }
                    return items;
                } else {
                    return null;
                }
            }
            return null;
        }

        /**
         * Returns the entry as an array, with one element when a single item is stored, or null
         * when the key is absent.
         */
        public MergeItem[] getItems(Object key) {
            Object obj = get(key);
            if (obj != null) {
                if (obj instanceof Vector) {
                    Vector v = (Vector) obj;
                    return ArrayUtilities.createArray(v, MergeItem.class);
                } else {
                    return new MergeItem[]{(MergeItem) obj};
                }
            }
            return null;
        }

        /**
         * A second value for a key turns the entry into a Vector holding both, and later values
         * are appended to it. The return is null for a new key, the replaced item when the entry
         * becomes a Vector, and the Vector itself when appending.
         */
        public Object put(Object key, Object value) {
            Object obj = get(key);
            if (obj == null) {
                return super.put(key, value);
            } else if (obj instanceof Vector) {
                Vector v = ((Vector) obj);
                v.addElement(value);
                return v;
            } else {
                MergeItem item = (MergeItem) obj;
                Vector v = new Vector(2);
                v.addElement(item);
                v.addElement(value);
                return super.put(key, v);
            }
        }
    }
}
