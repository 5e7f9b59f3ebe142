/*
 * Owns the read-write lock for a shotlist's clips and sends every access through an executor. read
 * runs the executor under the read lock; write runs it under the write lock inside a
 * DefaultClipModel transaction. The write path closes the transaction and unlocks before calling
 * apply(), so clip events are published outside the lock. An interrupted lock acquisition returns
 * null without running the executor.
 */
package com.dratetro.editor.model;

import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.lorrerel.wghelpers.timecode.TimeUnit;

/**
 * Default implementation of ClipAccessor
 */
final class DefaultClipAccessor implements ClipAccessor {

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final DefaultClipModel clipModel;
    private final GetAllExecutor getAllExector = new GetAllExecutor();


    protected DefaultClipAccessor(DefaultShotlist defaultShotlist, List<? extends Clip> clips,
                                  TimeUnit timeCodeOffsetAsTime) {
        if (defaultShotlist == null) throw new NullPointerException("defaultShotlist");
        if (clips == null) throw new NullPointerException("clips");

        clipModel = new DefaultClipModel(defaultShotlist, timeCodeOffsetAsTime, lock);
        clipModel.init(clips);
    }

    public List<Clip> getAll() {
        return read(getAllExector);
    }

    public <T> T read(Executor<T> executor) {
        try {
            MediaFunctions.acquireLock(lock.readLock());
            try {
                return executor.execute(clipModel);
            } finally {
                lock.readLock().unlock();
            }
        } catch (InterruptedException e) {
            return null;
        }
    }

    public <T> T write(Executor<T> executor) {
        try {
            MediaFunctions.acquireLock(lock.writeLock());
            // Opened only after the lock is held, because openTransaction checks write-lock
            // ownership.
            DefaultClipModel.Transaction mgr = clipModel.openTransaction();
            try {
                return executor.execute(clipModel);
            } finally {
                clipModel.closeTransaction();
                lock.writeLock().unlock();
                // Runs after unlock, even when the executor throws; calling it earlier would trip
                // the assert in apply.
                mgr.apply();
            }
        } catch (InterruptedException e) {
            return null;
        }
    }

    private static class GetAllExecutor implements Executor<List<Clip>> {
        public List<Clip> execute(ClipModel model) {
            return model.getAll();
        }
    }
}
