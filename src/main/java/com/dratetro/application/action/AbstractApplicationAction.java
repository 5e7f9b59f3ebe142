package com.dratetro.application.action;

import com.dratetro.application.EditorApplication;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import net.lorrerel.GUI.actions.AbstractGUIAction;

/**
 * <p>An abstract action class which uses the EditorApplication's property change
 * notifications to update itself. If a concrete action is interested in property
 * changes of EditorApplication it should derive from this abstract class. The
 * properties of interest must be defined in form of string when this action is
 * created.</p>
 * <p>This base class provides then the updateAction abstract method which must be
 * implemented to support the actual property change in the right action state.</p>
 */
abstract class AbstractApplicationAction extends AbstractGUIAction implements PropertyChangeListener {

    private final String [] properties;

    /**
     * <p>Constructor of the abstract action class.</p>
     * @param autoNameCreation passed on to the {@link AbstractGUIAction} constructor.
     * @param properties the list of properties by which this action is interested in.
     */
    public AbstractApplicationAction(boolean autoNameCreation, String ... properties) {
        super(autoNameCreation);
        // An empty list is allowed and then no change ever reaches updateAction.
        if (properties == null) {
            throw new NullPointerException("properties");
        }
        // The array is kept as given, not copied.
        this.properties = properties;
        EditorApplication.getInstance().addPropertyChangeListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        EditorApplication.getInstance().removePropertyChangeListener(this);
        super.dispose();
    }

    /**
     * {@inheritDoc}
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the first matching name is reported, so a name listed twice still causes one
        // update.
        for (String property: properties) {
            // Property names are compared exactly, case included.
            if (evt.getPropertyName().equals(property)) {
                updateAction(property);
                break;
            }
        }
    }

    /**
     * <p>This method must be implemented by concrete actions to update the
     * current state of the actions if the specific property has changed.</p>
     */
    protected abstract void updateAction(String property);
}
