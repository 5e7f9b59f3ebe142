package net.lorrerel.GUI.print;

import java.awt.Component;

import javax.swing.event.EventListenerList;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;

import org.apache.fop.apps.FopFactory;

/**
 * Shared base for renderers: holds the FOP factory, transformer and source set before render, and
 * sends progress messages to registered listeners.
 */
public abstract class AbstractPrintRenderer implements PrintRenderer {
    /** the driver instance to use */
    protected FopFactory driver;

    /** the transformer to use */
    protected Transformer transformer;

    /** the input source */
    protected Source printSource;

    /** the list of listeners */
    private final EventListenerList listenerList = new EventListenerList();

    public abstract int getUniqueID();

    /**
     * @param transform the transformer to use
     * @param parent    Component to display an optional dialog
     */
    public void setPrintParams(FopFactory driver, Transformer transform, Source printData, Component parent) {
        this.driver = driver;
        this.transformer = transform;
        this.printSource = printData;
    }

    /**
     * Releases the references held since setPrintParams; render after clear sees null fields until
     * the params are set again.
     */
    public void clear() {
        driver = null;
        transformer = null;
        printSource = null;
    }

    /**
     * triggers the print process
     *
     * @param nViewport Component to display an optional dialog
     * @return <code>true</code> if printing was done, <code>false</code> otherwise
     */
    public abstract boolean render(Component nViewport);

    public abstract String getDisplayName();


    //~ Methods ////////////////////////////////////////////////////////////////////////////////////

    public void addPrintProgressListener(PrintProgressListener listener) {
        listenerList.add(PrintProgressListener.class, listener);
    }

    public void removePrintProgressListener(PrintProgressListener listener) {
        listenerList.remove(PrintProgressListener.class, listener);
    }

    /**
     * The listener list stores class and listener pairs in alternating slots, so the loop steps by
     * two and reads the listener at i + 1, last registered first.
     */
    protected void updateProgress(String message) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();

        // Process the listeners backwards
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == PrintProgressListener.class) {
                ((PrintProgressListener) listeners[i + 1]).setProgress(message);
            }
        }
    }
}
