/*
 * Lists all clips and runs a caller's Executor on a ClipModel through read or write, returning its
 * result.
 */
package com.dratetro.editor.model;

import java.util.List;

public interface ClipAccessor {

    List<Clip> getAll();

    <T> T read(Executor<T> executor);

    <T> T write(Executor<T> executor);

    interface Executor<T> {

        T execute(ClipModel model);

    }

}
