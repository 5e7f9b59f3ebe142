/*
 * Reaches a clip's annotations through executors: callers pass an Executor to read or write. The
 * Executor's execute method receives a Param that holds the annotation model and the permission in
 * force.
 */
package com.dratetro.editor.model;

import com.dratetro.editor.model.permission.AnnotationPermission;

public interface AnnotationAccessor {

    AnnotationData getAll();

    <T> T read(Executor<T> executor);

    <T> T write(Executor<T> executor);
    
    AnnotationPermission permissions();

    public interface Executor<T> {

        T execute(Param param);

    }
    
    /**
     * Requires a non-null model but accepts a null permission; the package-private constructor
     * limits creation to this package.
     */
    public static class Param {

        private final AnnotationModel model;
        private final AnnotationPermission permission;
        
        Param(AnnotationModel model, AnnotationPermission permission) {
            if (model == null) {
                throw new NullPointerException("model");
            }
            this.model = model;
            this.permission = permission;
        }
        
        public AnnotationPermission getPermission() {
            return permission;
        }

        public AnnotationModel getModel() {
            return model;
        }

    }

}
