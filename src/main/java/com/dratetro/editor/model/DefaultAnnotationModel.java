/*
 * Keeps a clip's annotations in a map keyed by UMID, each paired with a state: Local for changes
 * made here, Server for data confirmed by the server, Deleted for soft removals. Changing methods
 * need the calling thread to hold the shared write lock and an open Transaction. Each change is
 * recorded in that Transaction, which keeps one net change per id; apply() later publishes these
 * through MediaEventModel once the lock is released. The expected order is write lock,
 * openTransaction, changes, closeTransaction, unlock, then apply on the returned Transaction.
 * initValues replaces the content with server data, and cleanup drops deleted entries and promotes
 * Local entries to Server.
 */
package com.dratetro.editor.model;

import com.dratetro.editor.model.permission.AnnotationPermission;
import com.dratetro.editor.model.permission.AnnotationPermissionException;
import com.dratetro.workgroup.media.util.UMID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;

/**
 * Manage the annotations inside the Clip.
 * <p />
 * The annotation are managed generic which means you can only add/update or remove an annotation.
 * Modifications require the write lock and an open transaction; the collected changes are published over
 * {@link Transaction#apply()}.
 */
final class DefaultAnnotationModel implements AnnotationModel {

    /**
     * History of all annotations. Are also annotations included that are marked as deleted.
     */
    private final Map<UMID, ValueState> map = new HashMap<UMID, ValueState>();
    /**
     * Supplied by the caller and never acquired here; the model only checks that the current
     * thread already owns its write lock.
     */
    private final ReentrantReadWriteLock lock;
    private final Clip clip;
    /**
     * Non-null only between openTransaction and closeTransaction; the fire methods record into it,
     * so any change that fires an event needs it open.
     */
    private Transaction transaction;

    protected DefaultAnnotationModel(Clip clip, ReentrantReadWriteLock lock) {
        if (clip == null) {
            throw new NullPointerException("clip");
        }
        if (lock == null) {
            throw new NullPointerException("lock");
        }
        this.clip = clip;
        this.lock = lock;
    }

    /**
     * Must run while holding the write lock; the assert, active only with assertions enabled,
     * catches a transaction left open by an earlier write.
     */
    public Transaction openTransaction() {
        checkWriteLock();
        assert transaction == null : "Previously transaction not closed or write lock isn't aquired";
        transaction = new Transaction(clip, lock);
        return transaction;
    }

    /**
     * Only drops the reference and publishes nothing; the caller keeps the returned Transaction
     * and calls apply() itself after unlocking.
     */
    public void closeTransaction() {
        transaction = null;
    }

    private void checkWriteLock() {
        if (!lock.isWriteLockedByCurrentThread()) {
            throw new IllegalStateException();
        }
    }


    /**
     * Entries listed as deleted are dropped from the map entirely, and entries listed as updated
     * that are still Local become Server. No events are fired, so only the write lock is needed.
     * Promotion goes through updateState, so a permission denial throws partway through the loop.
     */
    public void cleanup(AnnotationData data) {
        checkWriteLock();
        for (AnnotationInfo info : data.getDeleted()) {
            map.remove(toKey(info));
        }
        for (AnnotationInfo info : data.getUpdated()) {
            // if any annotation have the Local state switch it to Server state.
            if (ModelState.Local == getModelStateFor(info)) {
                UMID id = toKey(info);
                updateState(id, ModelState.Server);
            }
        }
    }

    /**
     * Returns null when the id is not in the map.
     */
    private ModelState getModelStateFor(AnnotationInfo info) {

        ValueState pair = map.get(toKey(info));
        if (pair != null) {
            return pair.getState();
        }
        return null;
    }

    /**
     * Looks up only the given ids and skips unknown ones, so for ids a (Local), b (unknown) and c
     * (Deleted) the result is updated [a], deleted [c], stored []. Takes no lock itself.
     */
    public AnnotationData getAll(Collection<UMID> ids) {
        Collection<AnnotationInfo> deleted = new ArrayList<AnnotationInfo>();
        Collection<AnnotationInfo> updateded = new ArrayList<AnnotationInfo>();
        Collection<AnnotationInfo> stored = new ArrayList<AnnotationInfo>();

        for (UMID id : ids) {
            ValueState pair = map.get(id);
            if (pair != null) {
                AnnotationInfo info = pair.getInfo();
                ModelState modelState = pair.getState();
                if (modelState == ModelState.Local) {
                    updateded.add(info);
                    continue;
                }
                if (modelState == ModelState.Deleted) {
                    deleted.add(info);
                    continue;
                }
                if (modelState == ModelState.Server) {
                    stored.add(info);
                }
            }
        }
        return AnnotationData.valueOf(deleted, updateded, stored);
    }

    /**
     * Same partition as getAll(ids) but over every entry, including Deleted ones that cleanup has
     * not yet dropped.
     */
    public AnnotationData getAll() {
        Collection<AnnotationInfo> deleted = new ArrayList<AnnotationInfo>();
        Collection<AnnotationInfo> updateded = new ArrayList<AnnotationInfo>();
        Collection<AnnotationInfo> stored = new ArrayList<AnnotationInfo>();
        for (ValueState pair : map.values()) {
            AnnotationInfo info = pair.getInfo();
            ModelState modelState = pair.getState();
            if (modelState == ModelState.Local) {
                updateded.add(info);
                continue;
            }
            if (modelState == ModelState.Deleted) {
                deleted.add(info);
                continue;
            }
            if (modelState == ModelState.Server) {
                stored.add(info);
            }
        }
        return AnnotationData.valueOf(deleted, updateded, stored);
    }

    /**
     * Soft delete: the entry stays in the map marked Deleted so getAll can report it. An unknown
     * id changes nothing and fires no event.
     */
    public void remove(UMID id) {
        checkWriteLock();
        assert transaction != null : "No transaction is opened";

        boolean changed = updateState(id, ModelState.Deleted);
        if (changed) fireRemoved(map.get(id).getInfo());
    }

    public void removeAll(Collection<UMID> list) {
        checkWriteLock();
        assert transaction != null : "No transaction is opened";

        for (UMID id : list) {
            remove(id);
        }
    }

    /**
     * Elements are checked and applied one at a time, so a bounds or permission failure midway
     * leaves the earlier elements applied.
     */
    public void updateOrAdd(Collection<AnnotationInfo> annotations) {
        for (AnnotationInfo info : annotations) {
            updateOrAdd(info);
        }
    }

    public void updateOrAdd(AnnotationInfo annotation) {
        checkWriteLock();
        assert transaction != null : "No transaction is opened";

        // An annotation whose frame lies outside the clip is rejected before the map is touched.
        OutOfBoundsException.checkBounds(clip, annotation.getAnnotation().getFrameNumber());
        // Local marks the change as made here and not yet confirmed; cleanup later turns it into
        // Server.
        modifyMap(toKey(annotation), annotation, ModelState.Local);
    }

    /**
     * Replaces the whole content with server data and derives events by comparing with the old
     * map. For example, with an old map of a Server, b Deleted and c Local, and an input of [a,
     * b]: a fires updated even if unchanged, b fires added, and c fires removed. Out-of-bounds
     * annotations are returned instead of stored; when failFast is set,
     * OutOfBoundsException.checkBounds is consulted for them first.
     */
    public Collection<AnnotationInfo> initValues(Collection<AnnotationInfo> annotations, boolean failFast) {
        checkWriteLock();
        assert transaction != null : "No transaction is opened";

        // The copy is taken before clearing so each new id can be matched against, and removed
        // from, its old entry; whatever is left afterwards is gone from the server data.
        Map<UMID, ValueState> copy = new HashMap<UMID, ValueState>(this.map);
        map.clear();
        Collection<AnnotationInfo> notInBounds = new ArrayList<AnnotationInfo>();
        for (AnnotationInfo info : annotations) {
            if (isInBounds(info, failFast)) {
                UMID umid = MediaFunctions.toId(info);
                map.put(umid, new ValueState(info, ModelState.Server));
                ValueState state = copy.remove(umid);
                if (state == null || state.getState() == ModelState.Deleted) {
                    fireAdded(info);
                } else {
                    fireUpdated(info);
                }
            } else {
                notInBounds.add(info);
            }
        }
        // The leftovers include entries that were already marked Deleted, and those fire removed
        // again.
        for (ValueState value : copy.values()) {
            fireRemoved(value.getInfo());
        }
        return notInBounds;
    }

    /**
     * Measured against the clip's offset and duration at the annotation's frame number.
     */
    private boolean isInBounds(AnnotationInfo info, boolean failFast) {
        if (failFast) {
            OutOfBoundsException.checkBounds(clip, info.getAnnotation().getFrameNumber());
        }
        return OutOfBoundsException.isInBounds(clip.getOffset(), clip.getDuration(), info.getAnnotation().getFrameNumber());
    }

    /**
     * Update the state of an annotation
     *
     * @param id    the key for the annotation to get updated
     * @param state the new state
     *
     * @return true when the state was changed.
     */
    private boolean updateState(UMID id, ModelState state) {
        // Returns true whenever the id exists, even if the state already matched. Permission is
        // checked before the state is changed, so a denial leaves the entry untouched.
        checkWriteLock();
        ValueState current = map.get(id);
        if (current != null) {
            checkCanModify(current.getInfo());
            current.setState(state);
            return true;
        }
        return false;
    }

    /**
     * Modify the map and do a event
     */
    private void modifyMap(UMID id, AnnotationInfo info, ModelState state) {
        // New ids need create permission, which Server state skips, and fire added. Existing ids
        // need modify permission and change only when the info differs by equals. Re-sending an
        // identical annotation therefore keeps its current state and fires nothing.
        assert id.equals(info.getAnnotation().getUid());
        checkWriteLock();
        ValueState pair = map.get(id);
        if (pair == null) {
            checkCreationAllowed(info, state);
            pair = new ValueState(info, state);
            map.put(id, pair);
            fireAdded(info);
        } else {
            assert id.equals(pair.getInfo().getAnnotation().getUid());
            checkCanModify(pair.getInfo());
            if (!pair.getInfo().equals(info)) {
                pair.setState(state);
                pair.setInfo(info);
                fireUpdated(info);
            }
        }
    }

    /**
     * The three fire methods only record into the open transaction; nothing reaches listeners
     * until apply().
     */
    private void fireRemoved(AnnotationInfo info) {
        transaction.removed(info);
    }

    private void fireAdded(AnnotationInfo info) {
        transaction.added(info);
    }

    private void fireUpdated(AnnotationInfo info) {
        transaction.updated(info);
    }

    private static UMID toKey(AnnotationInfo info) {
        return MediaFunctions.toId(info);
    }

    /**
     * False both for unknown annotations and for Server or Deleted ones.
     */
    public boolean isLocalAnnotation(AnnotationInfo info) {
        return ModelState.Local == getModelStateFor(info);
    }

    /**
     * The model state represents the state of the annotation inside the model.
     */
    enum ModelState {

        /**
         * Set by remove(); the entry stays until cleanup() drops it or initValues() rebuilds the
         * map.
         */
        Deleted,

        /**
         * The annotation was changed locally; cleanup() switches it to the Server state.
         */
        Local,

        /**
         * The annotation belongs to the server. means is a annotation that was stored over the server.
         */
        Server;

    }

    /**
     * Use permission to check.
     */
    private void checkCanModify(AnnotationInfo info) {
        if (!permission().canModify(info)) {
            throwModify(info);
        }
    }

    private void throwModify(AnnotationInfo info) {
        throw new AnnotationPermissionException("Cannot modify annotation because permission denies: " + info);
    }

    /**
     * Use permission to check.
     */
    private void checkCreationAllowed(AnnotationInfo info, ModelState state) {
        // The create check applies only to non-Server states; an existing entry goes through
        // checkCanModify instead.
        if (state != ModelState.Server && !permission().canCreate()) {
            throw new AnnotationPermissionException("Cannot create annotation because permission denies: " + info);
        }
    }

    private AnnotationPermission permission() {
        // Permissions are fetched from the clip on each check, not cached.
        return clip.annotations().permissions();
    }

    /**
     * Collects the net change per UMID: each record method puts the id into one map and removes it
     * from the other two, so only the last kind of change survives. For example, added then
     * updated for one id leaves it only in updated.
     */
    static class Transaction {

        private final Clip clip;

        private final ReentrantReadWriteLock lock;

        @SuppressWarnings({"MismatchedQueryAndUpdateOfCollection"})
        private final Map<UMID, AnnotationInfo> added = new HashMap<UMID, AnnotationInfo>();

        @SuppressWarnings({"MismatchedQueryAndUpdateOfCollection"})
        private final Map<UMID, AnnotationInfo> updated = new HashMap<UMID, AnnotationInfo>();

        @SuppressWarnings({"MismatchedQueryAndUpdateOfCollection"})
        private final Map<UMID, AnnotationInfo> removed = new HashMap<UMID, AnnotationInfo>();

        Transaction(Clip clip, ReentrantReadWriteLock lock) {
            if (clip == null) throw new NullPointerException("clip");
            if (lock == null) throw new NullPointerException("lock");

            this.clip = clip;
            this.lock = lock;
        }

        private void removed(AnnotationInfo info) {
            if (info == null) throw new NullPointerException("info");

            UMID umid = toKey(info);
            removed.put(umid, info);

            updated.remove(umid);
            added.remove(umid);
        }

        private void added(AnnotationInfo info) {
            if (info == null) throw new NullPointerException("info");

            UMID umid = toKey(info);
            added.put(umid, info);

            removed.remove(umid);
            updated.remove(umid);
        }

        private void updated(AnnotationInfo info) {
            if (info == null) throw new NullPointerException("info");

            UMID umid = toKey(info);
            updated.put(umid, info);

            added.remove(umid);
            removed.remove(umid);
        }

        public void apply() {
            // Fires removed, then added, then updated, each once with all the collected values;
            // the assert requires that the write lock is already released, so listeners run
            // outside it.
            assert !lock.isWriteLockedByCurrentThread()
                    : "Current thread is not allowed to hold the write lock in this action";
            // We fire a event about the new state
            MediaEventModel.getInstance().fireAnnotationRemoved(clip, removed.values());
            MediaEventModel.getInstance().fireAnnotationAdded(clip, added.values());
            MediaEventModel.getInstance().fireAnnotationUpdated(clip, updated.values());
        }
    }

    /**
     * A mutable map entry; updateState and modifyMap change it in place rather than replacing it.
     */
    static class ValueState {

        private AnnotationInfo info;
        private ModelState state;

        ValueState(AnnotationInfo info, ModelState state) {
            this.info = info;
            this.state = state;
        }

        public AnnotationInfo getInfo() {
            return info;
        }

        public void setInfo(AnnotationInfo info) {
            this.info = info;
        }

        public ModelState getState() {
            return state;
        }

        public void setState(ModelState state) {
            this.state = state;
        }

        /**
         * Copies the state but shares the same AnnotationInfo reference.
         */
        public ValueState newInstance() {
            return new ValueState(info, state);
        }

        @Override
        public String toString() {
            return state.toString();
        }
    }


}
