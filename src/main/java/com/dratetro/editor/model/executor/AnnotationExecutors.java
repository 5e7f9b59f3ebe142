package com.dratetro.editor.model.executor;

import com.dratetro.editor.model.AnnotationAccessor;
import com.dratetro.editor.model.AnnotationData;
import com.dratetro.editor.model.AnnotationModel;
import com.dratetro.editor.model.MediaFunctions;
import com.dratetro.workgroup.media.util.UMID;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.commands.annotations.AnnotationColor;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;

/**
 * Static factories for annotation executors.
 */
public class AnnotationExecutors {
    /**
     * One shared instance is enough because it holds no state.
     */
    private static final AllVisibleSortedExecutor ALL_SORTED = new AllVisibleSortedExecutor();

    private AnnotationExecutors() {
        throw new AssertionError("Class is not allowed to be initialiazed.");
    }

    /**
     * Initializes the model with the specified annotations.
     * <p>
     * If annotations that are not in the list will be adapted. In such a situation the
     * returned collection contains all annotations that could not applied because the
     * underlying permissions did not allow it.
     *
     * @param annotations The annotations to apply
     * @return The annotations, that failed to apply. If all annotations could successfully be applied
     *      the returned collection is empty.
     */
    public static AnnotationAccessor.Executor<Collection<AnnotationInfo>> relaxeInit(Collection<AnnotationInfo> annotations) {
        // Relaxed mode: failures are collected and returned instead of stopping the init.
        return new InitAnnotations(false, annotations);
    }

    /**
     * Initializes the model with the specified annotations.
     * <p>
     * If annotations that are not in the list will be adapted fail-fast.
     */
    public static AnnotationAccessor.Executor<?> init(Collection<AnnotationInfo> annotations) {
        return new InitAnnotations(true, annotations);
    }

    /**
     * Updates or creates the annotations.
     *
     * @param annotations The annotations.
     * @return The newly created executor.
     *
     * @throws NullPointerException If {@code annotations == null}.
     */
    public static AnnotationAccessor.Executor<Void> updateOrCreate(AnnotationInfo... annotations) {
        // Arrays.asList throws NullPointerException on a null array; null elements are caught only
        // by the assert.
        return updateOrCreate(Arrays.asList(annotations));
    }

    /**
     * Updates or creates the annotation.
     *
     * @param annotation The annotation to create or update.
     * @return The newly created executor.
     *
     * @throws NullPointerException If {@code annotation == null}.
     */
    public static AnnotationAccessor.Executor<Void> updateOrCreate(AnnotationInfo annotation) {
        if (annotation == null) {
            throw new NullPointerException("annotation");
        }

        return updateOrCreate(Collections.<AnnotationInfo>singletonList(annotation));
    }

    /**
     * Updates or creates the annotations.
     *
     * @param annotations The annotations to create or update.
     * @return The newly created executor.
     *
     * @throws NullPointerException If {@code annotations == null}.
     */
    public static AnnotationAccessor.Executor<Void> updateOrCreate(final Collection<AnnotationInfo> annotations) {
        if (annotations == null) {
            throw new NullPointerException("annotations");
        }

        // Checked only with assertions on; a null element otherwise reaches model.updateOrAdd.
        assert !annotations.contains(null);

        // Keeps a reference to the caller's collection, so changes made before execute are seen.
        return new AnnotationAccessor.Executor<Void>() {
            @Override
            public Void execute(AnnotationAccessor.Param param) {
                AnnotationModel model = param.getModel();
                for (AnnotationInfo info : annotations) {
                    model.updateOrAdd(info);
                }

                return null;
            }
        };
    }

    /**
     * Returns all visible annotations sorted by the frame list and UID (in case the frame values are the same,
     * but the UID is always unique).
     *
     * @return The annotations.
     *
     * @see MediaFunctions#createSortAnnotationsByFrameListAndUID(java.util.List)
     */
    public static AnnotationAccessor.Executor<List<AnnotationInfo>> getAllVisibleSorted() {
        return ALL_SORTED;
    }

    /**
     * Creates a executor that removes a annotation for the specified id.
     *
     * @param id The id of the annotation to remove.
     * @return The newly created executor.
     * @throws NullPointerException If {@code id == null}.
     */
    public static AnnotationAccessor.Executor<Void> removeAnnotation(UMID id) {
        if (id == null) {
            throw new NullPointerException("id");
        }

        return removeAnnotations(Collections.<UMID>singletonList(id));
    }

    /**
     * Creates a executor that removes all annotations.
     *
     * @return The newly created executor.
     */
    public static AnnotationAccessor.Executor<Void> removeAllAnnotations() {
        return new RemoveAllAnnotationExecutor();
    }

    /**
     * Creates a executor that removes all annotations for the ids.
     *
     * @param ids The ids to remove.
     * @return The newly created executor.
     */
    public static AnnotationAccessor.Executor<Void> removeAnnotations(Collection<UMID> ids) {
        // No null check here; a null collection is passed to the executor.
        return new RemoveAnnotationExecutor(ids);
    }

    /**
     * Creates a executor that will set a new color value for the annotations.
     *
     * @param ids The ids of the annotations to set the color for.
     * @param newColor The new color.
     * @return The newly created executor.
     */
    public static AnnotationAccessor.Executor<Void> setColor(Collection<UMID> ids, AnnotationColor newColor) {
        return new SetAnnotationColorExecutor(ids, newColor);
    }

    /**
     * Creates a executor that will set a new annotation comment.
     *
     * @param ids The ids of the annotations to set the comment for.
     * @param comment The comment to set.
     * @return The newly created executor.
     */
    public static AnnotationAccessor.Executor<Void> setComment(Collection<UMID> ids, String comment) {
        return new SetAnnotationCommentExecutor(ids, comment);
    }

    /**
     * Creates a executor that will set a new annotation comment.
     *
     * @param id The id of the annotation to set the comment for.
     * @param comment The comment to set.
     * @return The newly created executor.
     */
    public static AnnotationAccessor.Executor<Void> setComment(UMID id, String comment) {
        if (id == null) {
            throw new NullPointerException("id");
        }

        return setComment(Collections.<UMID>singletonList(id), comment);
    }

    /**
     * Returns the <b>complete</b> data.
     *
     * @return The annotations.
     */
    public static AnnotationAccessor.Executor<AnnotationData> getAllAndCleanup() {
        return new AnnotationAccessor.Executor<AnnotationData>() {
            @Override
            public AnnotationData execute(AnnotationAccessor.Param param) {
                AnnotationData data = param.getModel().getAll();
                // Cleanup runs on the data just read, so the returned data reflects the state
                // before cleanup.
                param.getModel().cleanup(data);
                return data;
            }
        };
    }

    private static class InitAnnotations implements AnnotationAccessor.Executor<Collection<AnnotationInfo>> {
        private final Collection<AnnotationInfo> list;
        private final boolean failFast;

        public InitAnnotations(boolean failFast, Collection<AnnotationInfo> list) {
            if (list == null) {
                throw new NullPointerException("list");
            }

            assert !list.contains(null);

            this.failFast = failFast;
            this.list = list;
        }

        @Override
        public Collection<AnnotationInfo> execute(AnnotationAccessor.Param param) {
            // failFast decides whether initValues stops at the first annotation that cannot be
            // applied.
            return param.getModel().initValues(list, failFast);
        }
    }

    private static class AllVisibleSortedExecutor implements AnnotationAccessor.Executor<List<AnnotationInfo>> {
        @Override
        public List<AnnotationInfo> execute(AnnotationAccessor.Param param) {
            // The sort is stable for equal frames because the UID breaks ties.
            List<AnnotationInfo> visible = param.getModel().getAll().getAllVisible();
            return MediaFunctions.createSortAnnotationsByFrameListAndUID(visible);
        }
    }
}
