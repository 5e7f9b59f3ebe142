/*
 * Guards one clip's annotation model with a read/write lock and runs caller-supplied executors
 * against it. Reads run under the read lock. Writes run under the write lock inside a model
 * transaction, which is closed before the lock is released and applied after. An interrupt while
 * waiting for a lock makes the call return null, or false for the local-annotation test. The
 * accessor also wraps the given permission so that annotations local to the model can be modified
 * with create permission alone.
 */
package com.dratetro.editor.model;

import com.dratetro.editor.model.permission.AnnotationPermission;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;

final class DefaultAnnotationAccessor implements AnnotationAccessor {

    /**
     * Shared with the model, which receives the same lock instance.
     */
    private final ReentrantReadWriteLock lock;
    private final DefaultAnnotationModel model;
    private final GetAllExecutor getAllExecutor = new GetAllExecutor();
    private final Param param;
    private final InternalPermission permission;

    protected DefaultAnnotationAccessor(Clip clip, AnnotationPermission permission) {
        lock = new ReentrantReadWriteLock();
        model = new DefaultAnnotationModel(clip, lock);

        // An already wrapped permission is unwrapped first, so wrappers never nest and the new one
        // refers to this accessor's model.
        if (permission instanceof InternalPermission) {
            this.permission = new InternalPermission(this, ((InternalPermission) permission).permission);
        } else {
            this.permission = new InternalPermission(this, permission);
        }

        param = new Param(model, this.permission);
    }

    @Override
    public AnnotationPermission permissions() {
        return permission;
    }

    @Override
    public AnnotationData getAll() {
        return read(getAllExecutor);
    }

    private boolean isLocalAnnotation(AnnotationInfo info) {
        try {
            MediaFunctions.acquireLock(lock.readLock());

            try {
                return model.isLocalAnnotation(info);
            } finally {
                lock.readLock().unlock();
            }
        } catch (InterruptedException e) {
            // An interrupted lock wait treats the annotation as not local, so create permission
            // alone does not allow modifying it.
            return false;
        }
    }

    @Override
    public <T> T read(Executor<T> executor) {
        try {
            MediaFunctions.acquireLock(lock.readLock());

            try {
                return executor.execute(param);
            } finally {
                lock.readLock().unlock();
            }
        } catch (InterruptedException e) {
            // acquireLock threw before holding the lock, so there is nothing to unlock here.
            return null;
        }
    }

    @Override
    public <T> T write(Executor<T> executor) {
        try {
            MediaFunctions.acquireLock(lock.writeLock());
            // The transaction is opened only after the write lock is held, so no other thread can
            // read or write the model while the executor runs.
            DefaultAnnotationModel.Transaction transaction = model.openTransaction();

            try {
                return executor.execute(param);
            } finally {
                model.closeTransaction();
                lock.writeLock().unlock();
                // apply runs after the write lock has been released, so whatever it triggers runs
                // without this accessor's lock held.
                transaction.apply();
            }
        } catch (InterruptedException e) {
            return null;
        }
    }

    private static class GetAllExecutor implements Executor<AnnotationData> {
        @Override
        public AnnotationData execute(Param param) {
            return param.getModel().getAll();
        }
    }

    private static class InternalPermission implements AnnotationPermission {
        private final AnnotationPermission permission;
        private final DefaultAnnotationAccessor accessor;

        private InternalPermission(DefaultAnnotationAccessor accessor, AnnotationPermission permission) {
            if (permission == null) {
                throw new NullPointerException("permission");
            }

            if (accessor == null) {
                throw new NullPointerException("accessor");
            }

            this.permission = permission;
            this.accessor = accessor;
        }

        /**
         * True with either modify or create permission, because create permission may still allow
         * modifying local annotations.
         */
        public boolean canModify() {
            return permission.canModify() || canCreate();
        }

        @Override
        public boolean canModify(AnnotationInfo annotation) {
            if (permission.canModify() || permission.canModify(annotation)) {
                return true;
            }

            //otherwise local annotations may be modified with create permission
            return permission.canCreate() && accessor.isLocalAnnotation(annotation);
        }

        public boolean canCreate() {
            return permission.canCreate();
        }
    }
}
