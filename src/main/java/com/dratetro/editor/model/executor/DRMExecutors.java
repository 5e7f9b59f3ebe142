package com.dratetro.editor.model.executor;

import com.dratetro.editor.model.DRMAccessor;

import java.util.Collection;

import net.lorrerel.JXDK.commands.drm.DRM;

/**
 * Static factories for DRM executors.
 */
public class DRMExecutors {
    private DRMExecutors() {
        throw new AssertionError("Class is not allowed to be initialiazed.");
    }

    /**
     * Initializes the model with the specified DRMs.
     *
     * @param drms The DRMs to apply
     * @return The newly created executor.
     */
    public static DRMAccessor.Executor<Collection<DRM>> relaxeInit(Collection<DRM> drms) {
        return new InitDRMs(false, drms);
    }

    /**
     * Initializes the model with the specified DRMs.
     */
    public static DRMAccessor.Executor<?> init(Collection<DRM> drms) {
        return new InitDRMs(true, drms);
    }

    private static class InitDRMs implements DRMAccessor.Executor<Collection<DRM>> {
        private final Collection<DRM> list;

        /**
         * The failFast flag is accepted but not stored, so init and relaxeInit build the same
         * executor.
         */
        public InitDRMs(boolean failFast, Collection<DRM> list) {
            if (list == null) {
                throw new NullPointerException("list");
            }

            // Null elements are checked only when assertions are enabled.
            assert !list.contains(null);
            this.list = list;
        }

        @Override
        public Collection<DRM> execute(DRMAccessor.Param param) {
            return param.getModel().initValues(list);
        }

    }
}
