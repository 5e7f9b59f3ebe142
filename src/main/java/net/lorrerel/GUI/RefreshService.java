package net.lorrerel.GUI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
 * The refresh service is the shared registry of Swing components that are
 * participants in a view refresh. A refresh updates the view of each
 * registered refreshable component.
 *
 */
public final class RefreshService {
    //~ Instance fields

    private final Collection<Refreshable> list = Collections.synchronizedList(new ArrayList<>());

    //~ Constructors

    RefreshService() {
    }

    //~ Methods

    public void registerRefreshable(final Refreshable refreshable) {
        if (refreshable == null) {
            throw new NullPointerException("refreshable");
        }
        // Duplicates are not filtered, so a refreshable registered twice is refreshed twice.
        list.add(refreshable);
    }

    public void unregisterRefreshable(final Refreshable refreshable) {
        if (refreshable == null) {
            throw new NullPointerException("refreshable");
        }
        // Removes one occurrence only.
        list.remove(refreshable);
    }

    // -------------------------------------------------------------------------

    public void refreshAll() {
        if (SwingUtilities.isEventDispatchThread()) {
            refreshUI();
        }
        else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    refreshUI();
                }
            });
        }
    }

    private void refreshUI() {
        // The iteration must hold the list lock, since the synchronized list only guards single
        // calls. A refreshView that registers or unregisters a refreshable would throw
        // ConcurrentModificationException.
        synchronized (list) {
            final Iterator<Refreshable> i = list.iterator();
            while (i.hasNext()) {
                final Refreshable r =  i.next();
                r.refreshView();
            }
        }
    }
}
