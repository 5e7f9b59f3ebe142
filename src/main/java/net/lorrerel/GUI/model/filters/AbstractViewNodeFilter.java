package net.lorrerel.GUI.model.filters;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the view filters: tells its listeners, with a "filter.changed" property change, that the
 * set of accepted nodes changed, and passes on other property changes.
 */
public abstract class AbstractViewNodeFilter implements ViewNodeFilter {

    public static final String FILTER_CHANGED = "filter.changed";

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    protected void fireFiltersChanged() {
        propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this, FILTER_CHANGED, null, null));
    }

    protected void firePropertyChanged(PropertyChangeEvent evt) {
        propertyChangeSupport.firePropertyChange(evt);
    }
}
