/*
 * Inserts a group of clips into a ClipModel as one consecutive run starting at a given position,
 * moving a position past the end back to the end.
 */
package com.dratetro.editor.model.executor;

import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.ClipAccessor;
import com.dratetro.editor.model.ClipModel;

import java.util.Collection;

class AddClipAtRelaxedExecutor implements ClipAccessor.Executor<Void> {
    private final Collection<Clip> clips;
    private final int newIndex;

    AddClipAtRelaxedExecutor(Collection<Clip> clips, int newIndex) {
        this.clips = clips;
        this.newIndex = newIndex;
    }

    @Override
    public Void execute(ClipModel model) {
        int index = newIndex;

        // Example: with 3 clips in the model and newIndex 10, index becomes 3, so clips A and B
        // land at 3 and 4.
        if (index > model.getClipCount()) {
            index = model.getClipCount();
        }

        for (Clip clip : clips) {
            model.addClipAt(index, clip);
            index++;
        }

        return null;
    }
}
