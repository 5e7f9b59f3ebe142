/*
 * Static factories that wrap shotlist and annotation listeners. Proxy wrappers drop events whose
 * source is not the given shotlist or clip. UI wrappers deliver each callback on the Swing event
 * dispatch thread: directly when already on it, otherwise queued through SwingTask.invokeLater.
 * The combined variants put the proxy outside the UI wrapper, so filtering happens on the calling
 * thread.
 */
package com.dratetro.editor.model;

import javax.swing.SwingUtilities;

import net.lorrerel.GUI.util.SwingTask;

/**
 * Provides decorators for common access to Medias. This decorators can then be merged with other listener
 * decorators.
 */
public class MediaListeners {
  /**
   * Throwing here blocks instantiation even through reflection.
   */
  private MediaListeners() {
    throw new AssertionError("No instance allowed.");
  }

  public static ShotlistListener proxyShotlistListener(Shotlist shotlist, ShotlistListener l) {
    return new ProxyShotlistListener(shotlist, l);
  }

  public static ShotlistListener uiProxyShotlistListener(Shotlist shotlist, ShotlistListener l) {
    // Proxy outside, UI wrapper inside: events for other shotlists are discarded before anything
    // is queued to the UI thread.
    return new ProxyShotlistListener(shotlist, uiShotlistListener(l));
  }

  public static ShotlistListener uiShotlistListener(ShotlistListener l) {
    return new UiShotlistListener(l);
  }

  public static AnnotationListener proxyAnnotationListener(Clip clip, AnnotationListener l) {
    return new ProxyAnnotationListener(clip, l);
  }

  public static AnnotationListener uiProxyAnnotationListener(Clip clip, AnnotationListener l) {
    return proxyAnnotationListener(clip, uiAnnotationListener(l));
  }

  public static AnnotationListener uiAnnotationListener(AnnotationListener l) {
    return new UiAnnotationListener(l);
  }

  /**
   * Delivers the event to the UI thread if necessary.
   */
  private static class UiShotlistListener implements ShotlistListener {
    /**
     * The wrapped listener, checked non-null at construction so a bad argument fails at wrap time
     * rather than inside a later queued task.
     */
    private final ShotlistListener listener;

    public UiShotlistListener(ShotlistListener listener) {
      if (listener == null) {
        throw new NullPointerException("listener");
      }
      this.listener = listener;
    }

    @Override public void clipAdded(final ShotlistEvent event) {
      // On the dispatch thread the call is synchronous and in order; from any other thread the
      // callback is queued and the caller returns before the listener runs.
      if (SwingUtilities.isEventDispatchThread()) {
        listener.clipAdded(event);
      }
      else {
        SwingTask.invokeLater(new Runnable() {
          @Override public void run() {
            listener.clipAdded(event);
          }
        });
      }
    }

    /**
     * Same thread handoff as clipAdded; the event parameter is final so the anonymous Runnable can
     * capture it.
     */
    @Override public void clipRemoved(final ShotlistEvent event) {
      if (SwingUtilities.isEventDispatchThread()) {
        listener.clipRemoved(event);
      }
      else {
        SwingTask.invokeLater(new Runnable() {
          @Override public void run() {
            listener.clipRemoved(event);
          }
        });
      }
    }
  }

  /**
   * Makes sure the event will be delivered to the UI thread.
   */
  private static class UiAnnotationListener implements AnnotationListener {
    private final AnnotationListener listener;

    /**
     * Rejects null immediately, since a queued Runnable would otherwise fail later on the UI
     * thread, away from the caller.
     */
    public UiAnnotationListener(AnnotationListener listener) {
      if (listener == null) {
        throw new NullPointerException("listener");
      }
      this.listener = listener;
    }

    /**
     * The three annotation callbacks share the same rule: run inline on the dispatch thread,
     * otherwise hand off through SwingTask.invokeLater.
     */
    @Override public void annotationAdded(final AnnotationEvent event) {
      if (SwingUtilities.isEventDispatchThread()) {
        listener.annotationAdded(event);
      }
      else {
        SwingTask.invokeLater(new Runnable() {
          @Override public void run() {
            listener.annotationAdded(event);
          }
        });
      }
    }

    @Override public void annotationRemoved(final AnnotationEvent event) {
      if (SwingUtilities.isEventDispatchThread()) {
        listener.annotationRemoved(event);
      } else {
        SwingTask.invokeLater(new Runnable() {
          @Override public void run() {
            listener.annotationRemoved(event);
          }
        });
      }
    }

    @Override public void annotationUpdated(final AnnotationEvent event) {
      if (SwingUtilities.isEventDispatchThread()) {
        listener.annotationUpdated(event);
      } else {
        SwingTask.invokeLater(new Runnable() {
          @Override public void run() {
            listener.annotationUpdated(event);
          }
        });
      }
    }
  }
}
