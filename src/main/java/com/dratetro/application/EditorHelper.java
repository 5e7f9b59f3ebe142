/*
 * Saves the logging selection's locators and the shot list, using a latch to wait for the
 * asynchronous locator save. SaveLocators does its work on the Swing event thread through
 * UICaller: it stops editing and playback, starts saveChanges and returns a SaveLocatorCallback
 * whose latch opens when the selection calls finished. saveAnnotations blocks on that latch
 * itself. saveAll hands the latch to a ShutDownJob worker, which exits the shot list controller,
 * waits on the latch and then reports to the Callback.
 */
package com.dratetro.application;

import com.dratetro.application.event.AbstractMediaSelectionVisitor;
import com.dratetro.application.event.MediaSelection;
import com.dratetro.application.event.MediaSelectionMgr;
import com.dratetro.application.event.TimelineMediaSelection;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.DebugUtilities;

final class EditorHelper {

  private static final Logger LOG = Logger.getLogger(EditorHelper.class.getName());

  /**
   * Throws even when reached through reflection, so no instance can exist.
   */
  private EditorHelper() {
    throw new AssertionError("Not suported.");
  };

  public interface Callback {
    void successfully();
    void errorOrCanceld();
  }
  /**
   * This method blocks, hence the off-event-thread assertion: the locator save is started on the
   * event thread, and this thread then waits on the latch.
   */
  public static void saveAnnotations() throws InterruptedException, TimeoutException {
    DebugUtilities.assertIsNotGuiThread();
    SaveLocatorCallback saveLocatorCallback = new SaveLocators().call();
    saveLocatorCallback.await();
  }

  public static boolean saveShotlist(ProjectNode project) throws OperationVetoException, CommandFailedException {
    DebugUtilities.assertIsNotGuiThread();
    return EditorApplication.getInstance().getShotListController().logout(project);
  }

  /**
   * Unlike saveAnnotations, this returns right after starting the locator save. The shot list exit
   * and the wait run in ShutDownJob, which reports through callback.
   */
  public static void saveAll(final Callback callback) throws InterruptedException,
          TimeoutException {
    SaveLocatorCallback saveLocatorCallback = new SaveLocators().call();
    new ShutDownJob(callback, saveLocatorCallback).start();
  }

  private static class SaveLocatorCallback implements MediaSelection.OperationCallback {
    private final CountDownLatch lock = new CountDownLatch(1);

    @Override
    public void finished() {
      lock.countDown();
    }

    /**
     * Returns true once finished has released the latch; after 300 seconds it throws
     * TimeoutException instead of returning false.
     */
    public boolean await() throws InterruptedException, TimeoutException {
      if (!lock.await(300, TimeUnit.SECONDS)) {
        throw new TimeoutException();
      }
      return true;
    }

  }

  private static class ShutDownJob extends AvidSwingWorker<Void> {

    private final Callback callback;
    private final SaveLocatorCallback saveLocatorCallback;

    public ShutDownJob(Callback callback, SaveLocatorCallback saveLocatorCallback) {
      this.callback = callback;
      this.saveLocatorCallback = saveLocatorCallback;
    }

    /**
     * Runs on the worker thread: shot list exit first, then the wait for the locator save started
     * in saveAll. A timeout leaves construct as TimeoutException.
     */
    @Override
    public Void construct() throws Exception {
      // Both Exceptions and Errors post errorOrCanceld to the event thread and are then rethrown
      // to the worker.
      try {
        EditorApplication.getInstance().getShotListController().exit();
      } catch (final Exception e) {
        errorHandling();
        throw e;
      } catch (Error error) {
        errorHandling();
        throw error;
      }

      while (!saveLocatorCallback.await()) {
        int result = JOptionPane
                .showConfirmDialog(EditorApplication.getEditorFrame(), "Saving locators takes longer than 30 seconds. Retry?");
        if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
          break;
        }
      }
      return null;
    }

    private void errorHandling() {
      SwingUtilities.invokeLater(new Runnable() {

        @Override
        public void run() {
          callback.errorOrCanceld();
        }
      });
    }

    @Override
    public void finished() {
      callback.successfully();
    }
  }

  static class SaveLocators extends UICaller<SaveLocatorCallback> {

    @Override
    public SaveLocatorCallback uiCall() {
      DebugUtilities.assertIsGuiThread();
      
      // Stop editing the current data
      final MediaSelectionMgr instance = MediaSelectionMgr.getInstance();
      // Editing is ended first, so the save request below is issued only after the stop-editing
      // event has been fired.
      instance.fireStopEditing();

      // The LOGGING slot is the one that gets saved; the visitor below stops playback of the
      // default selection, which may be a different object.
      final MediaSelection selection = instance.getSelection(MediaSelectionMgr.Slot.LOGGING);
      // Stop everything for the moment
      instance.getSelection().accept(new AbstractMediaSelectionVisitor<Void>() {
        @Override
        public Void visitTimelineMediaSelection(TimelineMediaSelection selection) {
          // The player is touched only if its factory is initialized, so stopping playback never
          // creates a player.
          if (selection.getPlayerFactory().isInitialized()) {
            selection.getPlayerFactory().getPlayer().stop();
          }
          return null;
        }
      });

      SaveLocatorCallback callBack = new SaveLocatorCallback();
      selection.saveChanges(callBack);
      return callBack;
    }
  }

  private static abstract class UICaller<T> implements Callable<T> {

    /**
     * On the event thread uiCall runs directly; on any other thread SwingTask.invokeAndWait runs
     * this Callable and returns its value. A failure inside uiCall is logged, shown in a dialog
     * and rethrown as InterruptedException, the only checked exception callers have to handle.
     */
    @Override
    public final T call() throws InterruptedException {
      if (isUI()) {
        return uiCall();
      } else {
        try {
          return SwingTask.invokeAndWait(this);
        } catch (InvocationTargetException e) {
          LOG.log(Level.SEVERE, "", e);
          ShowMessageDialogInvoker.handleException(e);
        }
        throw new InterruptedException("interrupted because of error.");
      }
    }

    private boolean isUI() {
      return SwingUtilities.isEventDispatchThread();
    }

    abstract T uiCall();
  }
}
