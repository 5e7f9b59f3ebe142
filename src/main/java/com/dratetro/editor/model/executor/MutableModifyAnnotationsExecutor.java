/*
 * Collects annotation updates and removals keyed by annotation UID, then applies them to an
 * AnnotationModel in a single execute call. Only the net outcome per id is kept: state records
 * whether the id ends Added or Removed, and content holds the latest AnnotationInfo for Added ids
 * and null for Removed ones. execute replays each id once and then clears both maps, so the same
 * instance can gather the next batch.
 */
package com.dratetro.editor.model.executor;

import com.dratetro.editor.model.AnnotationAccessor;
import com.dratetro.editor.model.AnnotationModel;
import com.dratetro.workgroup.media.util.UMID;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.common.ToStringHelper;

/**
 * Mutable implementation implementing a executor to apply an set of
 * operations to a {@link AnnotationModel}.
 *
 * You can set multiple commands to apply, in order to perform at only a single read / write on the actual
 * model.
 *
 */
public final class MutableModifyAnnotationsExecutor implements AnnotationAccessor.Executor<Void> {
    private final Map<UMID, State> state = new HashMap<UMID, State>();
    private final Map<UMID, AnnotationInfo> content = new HashMap<UMID, AnnotationInfo>();

    private enum State {
        /**
         * Null is never stored in the state map; getCurrentState returns it for ids this batch has
         * not seen.
         */
        Added, Removed, Null;
    }

    public void clearAll() {
        content.clear();
        state.clear();
    }

    public void remove(UMID id) {
        if (id == null) {
            throw new NullPointerException("id");
        }

        // A second remove of an id that is already Removed falls to the default branch and changes
        // nothing.
        final State cur = getCurrentState(id);

        switch (cur) {
        case Added:
            // An entry added or updated in this batch may already exist in the model, so it is
            // removed from the model as well.
            state.put(id, State.Removed);
            content.put(id, null);
            break;
        case Null:
            state.put(id, State.Removed);
            content.put(id, null);
            break;
        default:
            break;
        }
    }

    public void updateOrAdd(AnnotationInfo info) {
        if (info == null) {
            throw new NullPointerException("info");
        }

        final UMID key = toKey(info);

        final State cur = getCurrentState(key);

        // Every state ends as Added with the newest info, so the last call wins: an update, a
        // remove, then another update of one id leaves only the last update.
        switch (cur) {
        case Added:
            content.put(key, info);
            break;
        case Removed:
            state.put(key, State.Added);
            content.put(key, info);
            break;
        case Null:
            state.put(key, State.Added);
            content.put(key, info);
            break;
        default:
            break;
        }
    }

    private State getCurrentState(UMID id) {
        final State cur = state.get(id);
        return (cur != null ? cur : State.Null);
    }

    public void removeAll(Collection<UMID> ids) {
        if (ids == null) {
            throw new NullPointerException("ids");
        }

        for (UMID id : ids) {
            remove(id);
        }
    }

    public void updateOrAddAll(Collection<AnnotationInfo> info) {
        if (info == null) {
            throw new NullPointerException("info");
        }

        for (AnnotationInfo a : info) {
            updateOrAdd(a);
        }
    }

    @Override
    public Void execute(AnnotationAccessor.Param param) {
        final AnnotationModel model = param.getModel();
        // Ids are applied in HashMap order, so no order between different ids is kept; each id is
        // applied once.
        for (Map.Entry<UMID, State> entry : state.entrySet()) {
            switch (entry.getValue()) {
            case Added:
                model.updateOrAdd(content.get(entry.getKey()));
                break;
            case Removed:
                model.remove(entry.getKey());
                break;
            default:
                break;
            }
        }

        // Runs only if no model call threw, so a failing batch stays queued.
        clearAll();
        return null;
    }




    private UMID toKey(AnnotationInfo info) {
        // The key is the UID of the wrapped annotation, so two infos for the same annotation
        // replace each other.
        return info.getAnnotation().getUid();
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).appendProperties(this).toString();
    }
}
