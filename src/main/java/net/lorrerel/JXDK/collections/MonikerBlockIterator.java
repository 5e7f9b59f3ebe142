/*
 * Resolves a list of object monikers block by block. A subclass supplies the monikers, which are
 * fetched and sorted by their string form on first use. Each getNextBlock call takes up to count
 * monikers from the current position and keeps only those belonging to one project. It then sends
 * a single moniker-resolve request for them on that project's connection, with the requested and
 * the required property keys.
 */
package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.ObjectMoniker;

public abstract class MonikerBlockIterator extends AbstractBlockIterator {
    private final ResolveParam resolveParam;
    /**
     * Null until first loaded; once set, it also tells hasMoreBlocks that the real size is known.
     */
    private List<ObjectMoniker> monikerList;
    /**
     * Index of the next moniker not yet consumed; it only moves forward.
     */
    private int pos;
    
    public MonikerBlockIterator(ResolveParam resolveParam) {
        if (resolveParam == null) throw new NullPointerException("resolveParam");
        this.resolveParam = resolveParam;
    }

    protected abstract List<ObjectMoniker> getMonikerList() throws CommandFailedException;
    
    protected List<ObjectMoniker> getMonikerListOnce() throws CommandFailedException {
        if (monikerList == null) {
            monikerList = getMonikerList();
            // Sorting happens in place, so getMonikerList must return a modifiable list.
            Collections.sort(monikerList, new TargetComparator());
        }
        return monikerList;
    }
    
    @Override
    public ObjectBlock getNextBlock(Collection<PropertyKey> keys, int count) throws CommandFailedException {
        if (!hasMoreBlocks()) throw new NoSuchElementException("nextBlock");
        if (count < 0) throw new IllegalArgumentException("count < 0");

        ParamList params = new ParamList();
        ParamObjectList requestObjects = new ParamObjectList(count);
        params.add("ObjectList", requestObjects);

        // end is bounded by the list size, so the last block may be shorter than count. A count of
        // 0 leaves the loop empty and returns an empty block without moving pos.
        int end = Math.min(getMonikerListOnce().size(), pos + count);

        ProjectNode connection = null;
        List<String> requestMonikers = new ArrayList<String>(count);
        // Monikers whose project resolves to null are skipped but still consumed. Example with
        // count 4 over a(P1), b(no project), c(P1), d(P2): a and c are requested, b is dropped,
        // and the loop stops at d with pos 3, so d opens the next block.
        for (int i=pos; i < end; i++) {
            ObjectMoniker moniker = getMonikerListOnce().get(i);
            ProjectNode project = moniker.resolveProject(resolveParam);
            if (project != null) {
                if (connection == null) {
                    // Projects are compared by reference. The break comes before pos++, so the
                    // moniker of the other project is not consumed.
                    connection = project;
                } else if (connection != project) {
                    break; // only one connection is allowed
                }
                requestMonikers.add(moniker.toString());
            }
            pos++;
        }
        
        // When no moniker in the range had a project, nothing is requested; pos has still moved,
        // so the next call continues after those monikers.
        if (connection == null) {
            return ObjectBlock.empty();
        } else {
            Collection<PropertyKey> allKeys = new ArrayList<PropertyKey>();
            allKeys.addAll(keys);
            // The node factory's required keys are added to the caller's keys for the request.
            allKeys.addAll(connection.getConnection().getFreeNodeFactory().getRequiredKeys());
            return CollectionsNodeAccessor.instance().requests(connection).resolveMonikers().monikers(requestMonikers).properties(allKeys).execute().objects();
        }
    }
    
    @Override
    protected boolean isInvalidHandleException(ServerCommandFailedException ex) {
        // One extra server error code counts as an invalid handle, in addition to those the
        // superclass recognises.
        return super.isInvalidHandleException(ex) || (ex.getErrorCode() == -1986461678);
    }
    
    @Override
    public boolean hasMoreBlocks() throws CommandFailedException {
        // Before the list is loaded this reports true even if the list turns out empty. In that
        // case the first getNextBlock returns an empty block, and later calls report false.
        return monikerList == null || pos < monikerList.size();
    }

    public void close() throws CommandFailedException {
    }
    
    private static class TargetComparator implements Comparator<ObjectMoniker> {
        /**
         * Plain lexicographic comparison of the monikers' toString values.
         */
        public int compare(ObjectMoniker m1, ObjectMoniker m2) {
            String id1 = m1.toString();
            String id2 = m2.toString();
            
            return id1.compareTo(id2);
        }
    }
}
