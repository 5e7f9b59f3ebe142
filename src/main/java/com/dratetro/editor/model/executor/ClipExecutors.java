/*
 * Static factories for ClipAccessor.Executor instances that add, move or remove clips, or read
 * clip data from a ClipModel. The relaxed add methods check their arguments up front and delegate
 * to AddClipAtRelaxedExecutor, which clamps an index past the end when it runs. The other
 * factories pass their arguments straight to the executor classes.
 */
package com.dratetro.editor.model.executor;

import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.ClipAccessor;
import com.dratetro.editor.model.ClipModel;
import com.dratetro.editor.model.permission.AnnotationPermission;
import com.dratetro.editor.model.permission.AnnotationPermissions;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.common.Pair;

public class ClipExecutors {
    private ClipExecutors() {
        // No instances are allowed; only the static factories are used.
        throw new AssertionError(getClass() + "Cannot be initialized.");
    }

    public static ClipAccessor.Executor<Void> addClipsAtRelaxed(Collection<Clip> clips, int newIndex) {
        if (clips == null) {
            throw new NullPointerException("clips");
        }

        // Only negative indices are rejected here; an index beyond the clip count is allowed
        // because the executor clamps it when it runs.
        if (newIndex < 0) {
            throw new IllegalArgumentException("newIndex < 0");
        }

        // Checked only when assertions are enabled.
        assert !clips.contains(null);

        return new AddClipAtRelaxedExecutor(clips, newIndex);
    }

    public static ClipAccessor.Executor<Void> addClipAtRelaxed(Clip clip, int newIndex) {
        if (clip == null) {
            throw new NullPointerException("clip");
        }

        // The single clip becomes a one-element list, so the index check happens in
        // addClipsAtRelaxed.
        return addClipsAtRelaxed(Collections.singletonList(clip), newIndex);
    }

    public static ClipAccessor.Executor<Boolean> moveClipRelaxed(Clip clip, int newIndex) {
        return new MoveClipRelaxedExecutor(clip, newIndex);
    }

    public static ClipAccessor.Executor<Void> removeClip(Clip clip) {
        return removeClips(Arrays.asList(clip));
    }

    public static ClipAccessor.Executor<Void> removeClips(Collection<? extends Clip> clips) {
        return new RemoveClipExecutor(clips);
    }

    public static ClipAccessor.Executor<Void> addClip(Clip clip) {
        return addClips(Arrays.asList(clip));
    }

    public static ClipAccessor.Executor<Void> addClips(Collection<? extends Clip> clips) {
        return new AddClipExecutor(clips);
    }

    public static ClipAccessor.Executor<Pair<VideoInfo, List<Clip>>> getVideoInfoAndAllClips() {
        return new GetClipsAndVideoInfo();
    }

    public static ClipAccessor.Executor<AnnotationPermission> getAnnotationPermission() {
        return new ClipAccessor.Executor<AnnotationPermission>() {
            @Override
            public AnnotationPermission execute(ClipModel model) {
                // The permissions come from the first clip alone; an empty model has no clip to
                // ask, so all annotation actions are denied.
                if (model.getClipCount() > 0) {
                    Clip clip = model.getClipAt(0);
                    return clip.annotations().permissions();
                }

                return AnnotationPermissions.denyAll();
            }
        };
    }

    private static class GetClipsAndVideoInfo implements ClipAccessor.Executor<Pair<VideoInfo, List<Clip>>> {
        @Override
        public Pair<VideoInfo, List<Clip>> execute(ClipModel model) {
            // Video info and the full clip list are read together in one execute call on the same
            // model.
            return Pair.valueOf(model.getVideoInfo(), model.getAll());
        }
    }
}
