/*
 * Appends a fixed group of clips to the end of a ClipModel, in the collection's iteration order,
 * each through model.addClip.
 */
package com.dratetro.editor.model.executor;

import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.ClipAccessor;
import com.dratetro.editor.model.ClipModel;

import java.util.ArrayList;
import java.util.Collection;

import net.lorrerel.common.ToStringHelper;

class AddClipExecutor implements ClipAccessor.Executor<Void> {
    private final Collection<? extends Clip> clips;

    AddClipExecutor(Collection<? extends Clip> clips) {
        if (clips == null) {
            throw new NullPointerException("clips");
        }

        // Copied so that later changes to the caller's collection do not alter what execute adds;
        // the copy keeps the original order.
        this.clips = new ArrayList<>(clips);
    }

    @Override
    public Void execute(ClipModel model) {
        for (Clip clip : clips) {
            model.addClip(clip);
        }

        return null;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).appendProperties(this).toString();
    }
}
