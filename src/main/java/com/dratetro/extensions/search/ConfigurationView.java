package com.dratetro.extensions.search;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.vcf.View;

/**
 * The view in which a search plugin's remote host is configured. It writes its input into the
 * configuration of its context and tells change listeners when the input changed.
 */
public abstract class ConfigurationView extends View {

    private final ConfigurationContext context;

    protected ConfigurationView(ConfigurationContext context) {
        // Required, because the view writes its input into this context's configuration.
        if (context == null) throw new NullPointerException("context");
        this.context = context;
    }

    public ConfigurationContext getContext() {
        return context;
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    /**
     * Listeners run on the caller's thread, and all of them get the same event.
     */
    protected void fireStateChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener l : listenerList.getListeners(ChangeListener.class)) {
            l.stateChanged(event);
        }
    }

    /** Writes the input into the configuration; false when the host must not be created. */
    public abstract boolean prepareData();

    /**
     * Checks the input only; prepareData is what writes it into the configuration.
     */
    public abstract boolean checkInputFields();

    public abstract void resetInputFields();
}
