/*
 * Broadcasts view events to every listener registered on one lazily created shared instance. Each
 * static fire method builds or takes an event and passes it through fireViewEvent to each
 * ViewEventModelListener. It then returns the event's isConsumed() result, read after all
 * listeners have run. Adding and removing listeners is package-private, so only classes in this
 * package can receive these broadcasts.
 */
package net.lorrerel.GUI.vcf;

import java.awt.Component;

import javax.swing.event.EventListenerList;

import net.lorrerel.GUI.search.model.SearchModel;
import net.lorrerel.GUI.vcf.event.LogoutProjectEvent;
import net.lorrerel.GUI.vcf.event.NewViewEvent;
import net.lorrerel.GUI.vcf.event.NodeSearchEvent;
import net.lorrerel.GUI.vcf.event.ShowNodeEvent;
import net.lorrerel.GUI.vcf.event.ViewEvent;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.common.DebugUtilities;

/**
 * Model of propagated events that are broadcasted to all views
 */
public class ViewEventModel {
    private static ViewEventModel INSTANCE;

    private final EventListenerList listenerList = new EventListenerList();

    private ViewEventModel() { }

    public static ViewEventModel getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ViewEventModel();
        }

        return INSTANCE;
    }

    /**
     * locationId and selectView are passed unchanged into the NewViewEvent for listeners to act
     * on.
     */
    public static boolean fireNewViewEvent(Component comp,
                                           ViewFactory factory,
                                           Object locationId,
                                           boolean selectView) {
        NewViewEvent event = new NewViewEvent(comp, factory, locationId, selectView);
        getInstance().fireViewEvent(event);
        return event.isConsumed();
    }

    public static boolean fireNodeSearchEvent(Component source, boolean startSearch, SearchModel model) {
        return fireNodeSearchEvent(source, startSearch, null, model);
    }

    public static boolean fireNodeSearchEvent(Component source, boolean startSearch, FolderNode searchRoot) {
        return fireNodeSearchEvent(source, startSearch, searchRoot, null);
    }

    public static boolean fireNodeSearchEvent(Component source, boolean startSearch, FolderNode searchRoot, SearchModel model) {
        // A start request is encoded as type 1 and anything else as 0. The two shorter overloads
        // pass null for whichever of the search root or the model they omit.
        int type = startSearch ? 1 : 0;
        NodeSearchEvent event = new NodeSearchEvent(source, searchRoot, model, type);
        getInstance().fireViewEvent(event);
        return event.isConsumed();
    }

    public static boolean fireShowNodeEvent(ShowNodeEvent event) {
        getInstance().fireViewEvent(event);
        return event.isConsumed();
    }

    public static boolean fireLogoutProjectEvent(LogoutProjectEvent event) {
        getInstance().fireViewEvent(event);
        return event.isConsumed();
    }

    void fireViewEvent(ViewEvent event) {
        if (event == null) { throw new NullPointerException("event"); }
        DebugUtilities.assertIsGuiThread();

        // getListeners returns a fresh array, so listeners added or removed during dispatch do not
        // change who receives this event.
        ViewEventModelListener[] list = listenerList.getListeners(ViewEventModelListener.class);
        for (ViewEventModelListener listener : list) {
            listener.viewEventFired(event);
        }
    }

    void addViewEventModelListener(ViewEventModelListener listener) {
        listenerList.add(ViewEventModelListener.class, listener);
    }

    void removeViewEventModelListener(ViewEventModelListener listener) {
        listenerList.remove(ViewEventModelListener.class, listener);
    }
}
