/*
 * Exposes a media object's DRM entries and runs an Executor through read or write, handing it a
 * Param that wraps a DRMModel. Param rejects a null model with NullPointerException.
 */
package com.dratetro.editor.model;

import java.util.List;

import net.lorrerel.JXDK.commands.drm.DRM;

public interface DRMAccessor {

    interface Executor<T> {

        T execute(Param param);

    }

    class Param {

        private final DRMModel model;

        Param(final DRMModel model) {
            if (model == null) throw new NullPointerException("model");
            this.model = model;
        }

        public DRMModel getModel() {
           return model;
        }
    }

    List<DRM> getAll();

    <T> T write(Executor<T> executor);

    <T> T read(Executor<T> executor);

}
