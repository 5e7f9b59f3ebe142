/*
 * Moves a clip that is already in a ClipModel to a new position, returning false when the clip is
 * not in the model and true otherwise.
 */
package com.dratetro.editor.model.executor;

import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.ClipAccessor;
import com.dratetro.editor.model.ClipModel;

class MoveClipRelaxedExecutor implements ClipAccessor.Executor<Boolean> {
    private final Clip clip;
    private final int newIndex;

    public MoveClipRelaxedExecutor(Clip clip, int newIndex) {
        this.clip = clip;
        this.newIndex = newIndex;
    }

    @Override
    public Boolean execute(ClipModel model) {
        final int index = model.indexOf(clip);
        if (index > -1) {
            int insert = newIndex;
            if (index == insert) {
                return true;
            }

            // Removing the clip shifts later clips left by one, so a forward target drops by one:
            // moving A from 0 with newIndex 3 in A,B,C,D gives insert 2 and the order B,C,A,D.
            if (index < insert) {
                insert--;
            }

            // the clip is removed before it is inserted again, so the last valid index is count - 1
            if (insert > model.getClipCount() - 1) {
                insert = model.getClipCount() - 1;
            }

            model.removeClipAt(index);
            model.addClipAt(insert, clip);
            return true;
        }

        return false;
    }
}
