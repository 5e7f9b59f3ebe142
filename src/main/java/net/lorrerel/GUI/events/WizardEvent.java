package net.lorrerel.GUI.events;

import java.util.Collections;
import java.util.EventObject;
import java.util.Map;

import net.lorrerel.GUI.components.JWizard;

/**
* An EventObject which passes a DialogData reference to the receiver, encapsulating the current state
* of a wizard.
*
* @see WizardListener
* @see WizardVetoListener
*/
public class WizardEvent extends EventObject {

    private final String activePage;

    private final Map<String,Object> dialogData;

    /**
    * constructs an instance of a WizardEvent encapsulating the state of the wizard at a certain point in its
    * operation.
    *
    * @param source the wizard which issued the event
    * @param activePage a reference to the ID of the wizard page which was active at the time of the event.
    * @param dialogData a reference to the map of dialog data.
    */
    public WizardEvent(JWizard source, String activePage, Map<String,Object> dialogData) {
        super(source);
        this.activePage = activePage;
        // A read-only view, not a copy, so later changes to the wizard's map still show through
        // it.
        this.dialogData = Collections.unmodifiableMap(dialogData);
    }

    /**
    * provides access to the state of the dialog data at the time of the event.
    *
    * @return an unmodifiable Map containing the data
    */
    public Map<String,Object> getDialogData() {
        return this.dialogData;
    }

    /**
    * returns the ID of the wizard page which was active at the time of the event.
    *
    * @return the ID of the active page
    */
    public String getActivePage() {
        return activePage;
    }
}
