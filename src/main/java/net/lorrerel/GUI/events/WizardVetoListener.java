package net.lorrerel.GUI.events;

import java.util.EventListener;

/**
* This interface can veto the change of a page in a Wizard.
*
* @see WizardEvent
*/
public interface WizardVetoListener extends EventListener {

    /**
    * Invoked before the active page changes.
    *
    * @param e the WizardEvent containing the state of the wizard
    * @return the change to the next page is allowed when true else the change is denied
    */
    public boolean pageChangeCheck(WizardEvent e);

}
