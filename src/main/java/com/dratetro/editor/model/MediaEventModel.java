/*
 * Keeps two listener registries, one for annotation changes and one for shotlist clip changes, and
 * passes each change to every listener registered for that kind. Listeners sign up through the
 * public add and remove methods, while the package-private fire methods are called by model code
 * in this package. Each fire method builds one event and hands that same object to all listeners
 * in turn. A shared instance is available through getInstance, but the public constructor also
 * allows separate models with their own empty lists.
 */
package com.dratetro.editor.model;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.common.ToStringHelper;

/**
 * Contains a list of listeners which are interested and located in the field of
 * medias. Very similar to the model property change model.
 * 
 */
public class MediaEventModel {

    /**
     * The shared model that getInstance returns, created eagerly when the class loads.
     */
    private static final MediaEventModel INSTANCE = new MediaEventModel();

    public static MediaEventModel getInstance() {
        return INSTANCE;
    }

    /**
     * Copy-on-write lists let each fire loop iterate over a snapshot. A listener that adds or
     * removes listeners while being notified does not change the current round; the change only
     * applies to later fires.
     */
    private final CopyOnWriteArrayList<AnnotationListener> annotationListenerList;
    private final CopyOnWriteArrayList<ShotlistListener> shotlistListenerList;

    /**
     * Default constructor.
     */
    public MediaEventModel() {
        annotationListenerList = new CopyOnWriteArrayList<AnnotationListener>();
        shotlistListenerList = new CopyOnWriteArrayList<ShotlistListener>();
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).append("annotationListenerList.size()", annotationListenerList.size())
                .append("shotlistListenerList.size()", shotlistListenerList.size()).toString();
    }

    public void addShotlistListener(ShotlistListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }

        // Duplicates are accepted, so a listener added twice is notified twice per event.
        shotlistListenerList.add(listener);
    }

    public void removeShotlistListener(ShotlistListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }

        // Removes only the first equal entry, so a listener added twice needs two removals.
        // Removing a listener that was never added changes nothing.
        shotlistListenerList.remove(listener);
    }

    /**
     * Add a new AnnotationListener
     * 
     * @param listener
     *            A non null AnnotationListener
     */
    public void addAnnotationListener(AnnotationListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }

        annotationListenerList.add(listener);
    }

    /**
     * Remove a specific AnnotationListener
     * 
     * @param listener
     *            The AnnotationListener
     */
    public void removeAnnotationListener(AnnotationListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }

        annotationListenerList.remove(listener);
    }

    void fireAnnotationRemoved(Clip clip, Collection<AnnotationInfo> info) {
        // An empty collection produces no notification. A null collection throws
        // NullPointerException here, before any listener runs.
        if (info.isEmpty()) {
            return;
        }

        // The event is built on the first loop pass, so nothing is allocated when no listener is
        // registered.
        AnnotationEvent event = null;

        for (AnnotationListener l : annotationListenerList) {
            if (event == null) {
                event = new AnnotationEvent(AnnotationEvent.Type.REMOVE, clip, info);
            }

            l.annotationRemoved(event);
        }
    }

    void fireAnnotationAdded(Clip clip, Collection<AnnotationInfo> info) {
        if (info.isEmpty()) {
            return;
        }

        AnnotationEvent event = null;

        for (AnnotationListener l : annotationListenerList) {
            if (event == null) {
                event = new AnnotationEvent(AnnotationEvent.Type.ADD, clip, info);
            }

            l.annotationAdded(event);
        }
    }

    void fireAnnotationUpdated(Clip clip, Collection<AnnotationInfo> info) {
        if (info.isEmpty()) {
            return;
        }
        AnnotationEvent event = null;

        for (AnnotationListener l : annotationListenerList) {
            if (event == null) {
                event = new AnnotationEvent(AnnotationEvent.Type.UPDATE, clip, info);
            }

            l.annotationUpdated(event);
        }
    }

    /**
     * Unlike the annotation fires, there is no emptiness check: clip events go out whenever
     * listeners exist, with the shotlist and clip passed through as given.
     */
    void fireClipRemoved(Shotlist shotlist, Clip clip) {
        ShotlistEvent event = null;

        for (ShotlistListener l : shotlistListenerList) {
            if (event == null) {
                event = new ShotlistEvent(shotlist, clip, ShotlistEvent.Type.Remove);
            }
            l.clipRemoved(event);
        }
    }

    void fireClipAdded(Shotlist shotlist, Clip clip) {
        ShotlistEvent event = null;

        for (ShotlistListener l : shotlistListenerList) {
            if (event == null) {
                event = new ShotlistEvent(shotlist, clip, ShotlistEvent.Type.Add);
            }
            l.clipAdded(event);
        }
    }
}
