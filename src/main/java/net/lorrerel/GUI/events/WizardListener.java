package net.lorrerel.GUI.events;

import java.util.EventListener;

/**
* This class defines an interface for receiving page change, WizardFinished and WizardCanceled events.
*
* @see WizardEvent
*/
public interface WizardListener extends EventListener {

    /**
    * invoked when the currently active WizardPage changes to another one.
    *
    * @param e the WizardEvent containing the state of the wizard at this point.
    */
    public void pageChanged(WizardEvent e);

    /**
    * invoked when the wizard has finished and all pages have been completed.
    *
    * @param e the WizardEvent containing the state of the wizard at this point.
    */
    public void wizardFinished(WizardEvent e);

    /**
    * invoked when the user has canceled the wizard.
    *
    * @param e the WizardEvent containing the state of the wizard at this point.
    */
    public void wizardCanceled(WizardEvent e);
}
