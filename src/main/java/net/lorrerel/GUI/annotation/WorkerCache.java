package net.lorrerel.GUI.annotation;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

import net.lorrerel.JXDK.Node;

/**
 * Keeps a store of annotation workers so multiple display entities will be working from the
 * same set of data.  This allows for a shared annotations model for each node.  Referenecd
 * by the node and uses a soft cache to store data.
 */
public class WorkerCache
{

    /**
     * Keyed by node with soft references, so workers can be reclaimed under memory pressure.
     * Callers must be ready to get null back and rebuild the worker.
     */
    private static Hashtable workers = new Hashtable();

    public static synchronized DbNodeAnnotationWorker get(Node node) {
        if(node == null) {
            return null;
        }

        SoftReference ref = (SoftReference) workers.get(node);
        if(ref != null) {
            DbNodeAnnotationWorker worker = (DbNodeAnnotationWorker) ref.get();
            // The referent was collected, so the stale entry is dropped; null is still returned.
            if(worker == null ) {
                workers.remove(node);

            }
            return worker;    
        }
        return null;
    }

    public static synchronized void put(Node node, DbNodeAnnotationWorker worker) {
        if(node == null || worker == null) {
            // Hashtable rejects null keys and values, so both are checked up front.
            throw new NullPointerException("node || worker == null");
        }
        workers.put(node, new SoftReference(worker));
    }

    public static synchronized void remove(Node node) {
        workers.remove(node);
    }

    public static synchronized boolean contains(Node node) {
        SoftReference ref = (SoftReference) workers.get(node);
        if(ref != null) {
            DbNodeAnnotationWorker worker = (DbNodeAnnotationWorker) ref.get();
            // Collected entries are pruned here too, so contains never reports true for a worker
            // that get would return as null.
            if(worker == null ) {
                workers.remove(node);
            } else {
                return true;
            }
        }
        return false;
    }

}
