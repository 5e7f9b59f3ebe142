package com.dratetro.editor.model;

import java.util.List;

import net.lorrerel.JXDK.commands.drm.DRM;

/**
 * Default implementation of the DRMAccessor
 */
final class DefaultDRMAccessor implements DRMAccessor {

    private final DefaultDRMModel model;
    private final GetAllExecutor getAllExecutor = new GetAllExecutor();

    /**
     * Create a new DRMModel and its DRM accessor
     * @param clip the clip to create the model and accessor for
     */
    protected DefaultDRMAccessor(Clip clip) {
        model = new DefaultDRMModel(clip);
        param = new Param(model);
    }

    public List<DRM> getAll() {
        return read(getAllExecutor);
    }

    /**
     * Reads and writes run the executor directly, with no lock, so callers must serialize access
     * themselves.
     */
    public <T> T read(Executor<T> executor) {
        return executor.execute(param);
    }

    public <T> T write(Executor<T> executor) {
        // no locking or transaction is used here
        return executor.execute(param);
    }

    private static class GetAllExecutor implements Executor<List<DRM>> {
        public List<DRM> execute(Param param) {
            return param.getModel().getAll();
        }
    }


    private final Param param;
}
