/*
 * Holds a shotlist's ordered clip list together with a running total duration and a lazily built
 * VideoInfo. Changes need the calling thread to hold the shared write lock and an open
 * Transaction. Each add or remove adjusts the duration and queues an Operation, which
 * Transaction.apply() later replays as MediaEventModel clip events. A new clip's compatibility is
 * judged against the first clip, and an empty list accepts any clip.
 */
package com.dratetro.editor.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.Pair;
import net.lorrerel.wghelpers.timecode.TimeCode;
import net.lorrerel.wghelpers.timecode.TimeUnit;

/**
 * Default implementation of the ClipModel
 */
final class DefaultClipModel implements ClipModel {

    private static final VideoInfo DEFAULT = new VideoInfo(25.0F, false);

    private final ReentrantReadWriteLock lock;
    private final List<Clip> clips = new ArrayList<Clip>();
    private DefaultShotlist shotlist;
    private Transaction transaction;

    /**
     * Set by init, then adjusted by each add or remove rather than recomputed.
     */
    private long duration;
    private TimeUnit offsetAsTime;
    /**
     * Built by getVideoInfo from the first clip; reset to null when the offset changes or the list
     * becomes empty.
     */
    private VideoInfo videoInfo = null;

    protected DefaultClipModel(DefaultShotlist defaultShotlist, TimeUnit offsetAsTime, ReentrantReadWriteLock lock) {
        if (defaultShotlist == null) throw new NullPointerException("defaultShotlist");
        if (lock == null) throw new NullPointerException("lock");

        this.shotlist = defaultShotlist;
        this.lock = lock;
        this.offsetAsTime = offsetAsTime;
    }

    public Transaction openTransaction() {
        checkWriteLock();
        assert transaction == null : "Previously transaction not closed or write lock isn't aquired";
        transaction = new Transaction(shotlist, lock);
        return transaction;
    }

    public void closeTransaction() {
        transaction = null;
    }

    public TimeUnit getTimeCodeOffset() {
        return offsetAsTime;
    }

    /**
     * Refused for stored shotlists. Clearing videoInfo makes the next getVideoInfo convert the new
     * offset into frames.
     */
    public void setTimeCodeOffset(TimeUnit offsetAsTime) {
        if (offsetAsTime == null) throw new NullPointerException("offsetAsTime");
        if (shotlist.getMediaHandle().isStored()) {
            throw new UnsupportedOperationException("Operation not allowed on stored shotlists.");
        }
        this.offsetAsTime = offsetAsTime;
        videoInfo = null;
    }

    /**
     * Stays null while the list is empty, since the build step needs a first clip.
     */
    public VideoInfo getVideoInfo() {
        initVideoInfo();
        return videoInfo;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Matches by identity (==) over a copy of the list, returning -1 when the clip is absent.
     */
    public int indexOf(Clip clip) {
        for (Pair<Integer, Clip> pair : ArrayUtilities.withIndex(getAll())) {
            if (pair.getSecond() == clip) {
                return pair.getFirst();
            }
        }
        return -1;
    }

    public void addClip(Clip clip) {
        addClipAt(clips.size(), clip);
    }

    /**
     * Compatibility is checked before the lock, so an incompatible clip throws
     * IncompatibleClipException even outside write(). The index follows List.add rules.
     */
    public void addClipAt(int index, Clip clip) {
        if (clip == null) throw new NullPointerException("clip");

        throwExceptionIfNotCompatible(clip);
        checkWriteLock();

        clips.add(index, clip);
        fireClipAdded(clip);
    }

    private void throwExceptionIfNotCompatible(Clip clip) {
        ClipCompatible comp = compatible(clip);
        if (!comp.isCompatible()) {
            throw new IncompatibleClipException(clip, comp);
        }
    }

    public boolean removeClip(Clip clip) {
        if (clip == null) throw new NullPointerException("clip");

        checkWriteLock();

        // Unlike indexOf, List.remove matches by equals.
        boolean removed = clips.remove(clip);
        if (removed) {
            fireClipRemoved(clip);
        }
        return removed;
    }

    public Clip removeClipAt(int index) {
        checkWriteLock();

        Clip clip = clips.remove(index);
        fireClipRemoved(clip);
        return clip;
    }

    private void checkWriteLock() {
        if (!lock.isWriteLockedByCurrentThread()) {
            throw new IllegalStateException("To modify the Clip model you have to execute the write() method");
        }
    }

    private void fireClipRemoved(Clip clip) {
        assert transaction != null : "No transaction is opened";
        transaction.add(Operation.removed(clip));

        // For example, clips of 100 and 50 give a total of 150; removing the 50 leaves 100.
        duration = duration - clip.getDuration();
        // Once the list is empty, the cached VideoInfo has no first clip left to come from.
        if (clips.isEmpty()) {
            videoInfo = null;
        }
    }

    private void fireClipAdded(Clip clip) {
        assert transaction != null : "No transaction is opened";

        transaction.add(Operation.added(clip));

        duration = duration + clip.getDuration();
    }

    public Clip getClipAt(int index) {
        return clips.get(index);
    }

    public int getClipCount() {
        return clips.size();
    }

    /**
     * Run by the accessor constructor with no lock or transaction, so it fires no events; it
     * appends rather than replaces.
     */
    public void init(List<? extends Clip> clips) {
        this.clips.addAll(clips);
        this.duration = MediaFunctions.calcDurationFor(clips);
    }

    public List<Clip> getAll() {
        return new ArrayList<Clip>(clips);
    }

    public boolean isCompatible(Clip clip) {
        return compatible(clip).isCompatible();
    }

    /**
     * Only the first clip is consulted; for example, with a 25 fps first clip, a 29.97 fps clip is
     * reported incompatible when both use DefaultClipCompatibility.
     */
    public ClipCompatible compatible(Clip clip) {
        return clips.isEmpty()
                ? ClipCompatible.compatible()
                : clips.get(0).getCompatibility().compatible(clip.getCompatibility());
    }

    private void initVideoInfo() {
        // built lazily from the first clip's video info and the time code offset
        if (videoInfo == null && !clips.isEmpty()) {
            Clip clip = clips.get(0);
            VideoInfo clipInfo = clip.getVideoInfo();
            // The offset is turned into frames using the first clip's frame rate and drop-frame
            // flag, so the same offset gives different frame counts at different rates.
            int timeCodeOffset = TimeCode.valueOf(clip.getVideoInfo().getFrameRate(),
                    clip.getVideoInfo().isDropFrame(), offsetAsTime).toFrames();
            videoInfo = new VideoInfo(timeCodeOffset, clipInfo.getFrameRate(), clipInfo.isDropFrame());
        }

    }

    /**
     * Keeps every operation in the order it happened, so adding and then removing the same clip
     * fires both events, with no merging.
     */
    static class Transaction {

        private final List<Operation> operations = new ArrayList<Operation>();

        private final Shotlist shotlist;

        private final ReentrantReadWriteLock lock;

        public Transaction(Shotlist shotlist, ReentrantReadWriteLock lock) {
            this.shotlist = shotlist;
            this.lock = lock;
        }

        public void add(Operation opertaion) {
            if (opertaion == null) throw new NullPointerException("opertaion");
            operations.add(opertaion);
        }

        public void apply() {
            assert !lock.isWriteLockedByCurrentThread()
                    : "Current thread is not allowed to hold the write lock in this action";
            // the events are fired outside the write lock
            for (Operation operation : operations) {
                operation.apply(shotlist);
            }
        }
    }

    static class Operation {

        public static Operation removed(Clip clip) {
            return new Operation(clip, Type.Removed);
        }

        public static Operation added(Clip clip) {
            return new Operation(clip, Type.Added);
        }

        enum Type {
            Added,
            Removed,
        }

        private final Clip clip;

        private final Type type;

        public Operation(Clip clip, Type type) {
            this.clip = clip;
            this.type = type;
        }

        /**
         * Each Type maps to the matching MediaEventModel call, with the shotlist as the event
         * source.
         */
        public void apply(Shotlist shotlist) {
            switch (type) {
                case Added:
                    MediaEventModel.getInstance().fireClipAdded(shotlist, clip);
                    break;
                case Removed:
                    MediaEventModel.getInstance().fireClipRemoved(shotlist, clip);
                    break;
            }
        }
    }

}
