/*
 * Fills an argument list in the background: the loader given to the constructor produces entries,
 * which are added on the GUI thread, after which the model reports itself initialized. Loading
 * starts in the constructor and again lazily from getSize or getElementAt after reload clears the
 * job, and a lock held while the job runs lets waitForContent block until it ends. The loading
 * flag makes reload and updateIfNeeded do nothing until the GUI thread has seen the job end. The
 * combo box model it builds records the selection when a job starts and reselects it when the job
 * ends.
 */
package net.lorrerel.GUI.search.component;

import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.ComboBoxModel;
import javax.swing.event.SwingPropertyChangeSupport;

import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.WeakEventListenerList;
import net.lorrerel.common.job.AsynchronousJob;
import net.lorrerel.common.job.AsynchronousOperationEvent;
import net.lorrerel.common.job.AsynchronousOperationListener;

public class AsynchronousArgumentListModel extends ArgumentListModel {
    /**
     * Job for the current load; it stays set after finishing, so no second load starts until
     * reload clears it.
     */
    private AsynchronousJob contentLoader;
    private final AsynchronousContentLoader loader;
    /**
     * Set true only when the loader returned at least one entry; a null or empty result leaves it
     * false.
     */
    private boolean initialzed = false;
    private boolean loading = false;

    /**
     * Listeners collected here are attached to each new job when it is created.
     */
    private WeakEventListenerList weakListenerList = new WeakEventListenerList();
    private SwingPropertyChangeSupport propertySupport = new SwingPropertyChangeSupport(this);
    private final Lock LOCK = new ReentrantLock();


    public AsynchronousArgumentListModel(AsynchronousContentLoader loader) {
        if (loader == null)
            throw new NullPointerException("loader");
        this.loader = loader;
        loader.setModel(this);
        startContentLoading();
    }

    public void addAsynchronousOperationListener(AsynchronousOperationListener l) {
        weakListenerList.add(AsynchronousOperationListener.class, l);
    }

    public void removeAsynchronousOperationListener(AsynchronousOperationListener l) {
        weakListenerList.remove(AsynchronousOperationListener.class, l);
    }

    public void waitForContent() throws InterruptedException {
        // The job may not hold the lock yet, so it is joined first; its values are added through
        // invokeLater, so the GUI thread is let run them before this returns.
        AsynchronousJob job = contentLoader;
        if (job != null) {
            job.join();
        }
        try {
            SwingTask.invokeAndWaitIfNeeded(new Callable<Void>() {
                public Void call() {
                    return null;
                }
            });
        } catch (InvocationTargetException ex) {
        }
        try {
            // Taking the lock blocks while a job is still inside run; it is released straight
            // away.
            LOCK.lockInterruptibly();
        } catch (IllegalMonitorStateException ex) {
        } finally {
          try {
            LOCK.unlock();
          } catch (IllegalStateException ex) {

          } catch (IllegalMonitorStateException ex) {

          }
        }
    }

    private void startContentLoading() {
        // Once initialized, getSize and getElementAt no longer start anything.
        if (isInitialized()) return;
        if (contentLoader == null) {
            // Set before the job starts and cleared only through invokeLater after the loader
            // returns.
            setLoading(true);
            contentLoader = new AsynchronousJob(loader) {
                @Override
                public void run() {
                    // The lock spans the whole load, which is what waitForContent waits on.
                    LOCK.lock();
                    try {
                        super.run();
                    } finally {
                        LOCK.unlock();
                    }
                }
            };
            AsynchronousOperationListener[] listeners = weakListenerList.getListeners(AsynchronousOperationListener.class);
            for (int i = 0; i < listeners.length; i++) {
                contentLoader.addAsynchronousOperationListener(listeners[i]);
                listenerList.remove(AsynchronousOperationListener.class, listeners[i]);
            }
            contentLoader.start();
        }
    }

    public boolean isInitialized() {
        return initialzed;
    }

    void setInitialized(boolean b) {
        DebugUtilities.assertIsGuiThread();
        if (initialzed != b) {
            initialzed = b;
            // Fires the previous and new flag, e.g. false to true when contents arrive and true to
            // false on reload.
            propertySupport.firePropertyChange("initialized", !initialzed, initialzed);
        }
    }

    void setLoading(boolean loading) {
        this.loading = loading;
    }

    boolean isLoading() {
        return loading;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        DebugUtilities.assertIsGuiThread();
        propertySupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        DebugUtilities.assertIsGuiThread();
        propertySupport.removePropertyChangeListener(l);
    }

    @Override
    public Object getElementAt(int index) {
        // Any read may start loading, so asking a reloaded model for its size triggers the loader.
        startContentLoading();
        return super.getElementAt(index);
    }

    @Override
    public int getSize() {
        startContentLoading();
        return super.getSize();
    }

    @Override
    public ComboBoxModel createWrapperComboBoxModel() {
        return new SelectionKeepingComboBoxModel(this);
    }

    @Override
    public void reload() {

      // A reload requested while a load is pending is dropped, not queued.
      if (isLoading()) {
        return;
      }

        DebugUtilities.assertIsGuiThread();
        // Order matters: the flag goes false first so listeners disable their choosers, then the
        // job is forgotten and entries removed so startContentLoading creates a fresh job.
        setInitialized(false);
        this.contentLoader = null;
        clear();
        startContentLoading();
    }

    public void updateIfNeeded() {
      if (isLoading()) {
        return;
      }

        DebugUtilities.assertIsGuiThread();
        // Asks the loader in construct and, in finished, reloads only when the answer is
        // Boolean.TRUE; the default loader always answers false.
        AvidSwingWorker updateIfNeeded = new AvidSwingWorker() {
            @Override
            public Object construct() throws Exception {
                return loader.isUpdatedNeeded();
            }

            @Override
            public void finished() {
                Object value = getValue();
                if (value.equals(Boolean.TRUE)) {
                  AsynchronousArgumentListModel.this.reload();
                }
            }
        };
        updateIfNeeded.start();
    }

    /**
     * Subclasses supply loadConditionValues; run hands the result to the owning model, which the
     * model's constructor links through setModel before starting any job.
     */
    public static abstract class AsynchronousContentLoader implements Runnable {
        private AsynchronousArgumentListModel model;

        public abstract List<ArgumentListElement> loadConditionValues();

        public boolean isUpdatedNeeded() {
            return false;
        }

        public final void run() {
            try {
                final List<ArgumentListElement> values = loadConditionValues();
                // Null or empty results add nothing and leave the model uninitialized.
                if (values != null && values.size() > 0) {
                    SwingTask.invokeLater(new Runnable() {
                        public void run() {
                            for (ArgumentListElement element : values) {
                                model.addValue(element);
                            }
                            model.setInitialized(true);
                        }
                    });
                }
            } finally {
                // Queued after the add step, so the loading flag clears only once values are in
                // and initialized has been fired.
                SwingTask.invokeLater(new Runnable() {
                    public void run() {
                      model.setLoading(false);
                    }
                });
            }
        }

        void setModel(AsynchronousArgumentListModel model) {
            this.model = model;
        }
    }

    /**
     * Combo box model that records the selection when an operation starts and reselects it when
     * the operation ends.
     */
    static class SelectionKeepingComboBoxModel extends WrapperComboBoxModel implements AsynchronousOperationListener {
        private Object lastSelectedItem = null;

        public SelectionKeepingComboBoxModel(AsynchronousArgumentListModel model) {
            super(model);
            model.addAsynchronousOperationListener(this);
        }

        private void revertSelection() {
            boolean itemExists = false;
            final Object item = lastSelectedItem;
            if (item != null) {
                for (int i = 0; i < getSize(); i++) {
                    // Matches by identity or equals; if the old item is gone or nothing was
                    // selected, the first entry is chosen, and an empty list keeps the current
                    // selection.
                    if (item == getElementAt(i) || item.equals(getElementAt(i))) {
                        setSelectedItem(getElementAt(i));
                        itemExists = true;
                        break;
                    }
                }
            }

            if (!itemExists && getSize() > 0) {
                setSelectedItem(getElementAt(0));
            }
        }

        public void asynchronousOperationEnded(AsynchronousOperationEvent e) {
            // Restoring is deferred to the GUI thread, where the loaded values are also added.
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    revertSelection();
                }
            });
        }

        public void asynchronousOperationStarted(AsynchronousOperationEvent e) {
            lastSelectedItem = getSelectedItem();
        }
    }

}
