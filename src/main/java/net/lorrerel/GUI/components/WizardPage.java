package net.lorrerel.GUI.components;

import java.beans.PropertyChangeListener;

/** Specifies the interface for a single wizard page. */
public interface WizardPage {
    /** Property name for changing next enabled setting. */
    String PROPERTY_NEXT_ENABLED = "nextEnabled";
    /** Property name for changing back enabled setting. */
    String PROPERTY_BACK_ENABLED = "backEnabled";
    /** Property name for changing cancel enabled setting. */
    String PROPERTY_CANCEL_ENABLED = "cancelEnabled";
    /** Property name for changing finish enabled setting. */
    String PROPERTY_FINISH_ENABLED = "finishEnabled";

    /**
     * Returns the property data produced by the page.
     * @return The property data produced by the page.
     */
    Object getPageData();

    /**
     * Returns the name of the next page.
     * @return The name of the next page.
     */
    String getNextPage();

    /**
     * Defines if the Next button is enabled for this page.
     *
     * @param enabled If true, the <code>next</code> button will be enabled.
     */
    void setNextEnabled(boolean enabled);

    /**
     * Defines if the Next button is enabled for this page.
     * @return <code>true</code> if the Next button is enabled.
     */
    boolean isNextEnabled();

    /**
     * Defines if the Finish button is enabled for this page.
     * @param enabled If true, the <code>finish</code> button will be enabled.
     */
    void setFinishEnabled(boolean enabled);

    /**
     * Returns if the Finish button is enabled for this page.
     * @return <code>true</code> if the Finish button is enabled.
     */
    boolean isFinishEnabled();

    /**
     * Defines if the Back button is enabled for this page.
     * @param enabled If true, the <code>back</code> button will be enabled.
     */
    void setBackEnabled(boolean enabled);

    /**
     * Defines if the Back button is enabled for this page.
     * @return <code>true</code> if the Back button is enabled.
     */
    boolean isBackEnabled();

    /**
     * Defines if the Cancel button is enabled for this page.
     * @param enabled If true, the <code>cancel</code> button will be enabled.
     */
    void setCancelEnabled(boolean enabled);

    /**
     * Defines if the <code>cancel</code> button is enabled for this page.
     * @return <code>true</code> if the <code>cancel</code> button is enabled.
     */
    boolean isCancelEnabled();

    /**
     * Adds a property change listener for this page.
     * @param listener the property listener for page property changes.
     */
    void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Removes a property change listener.
     * @param listener the property listener for page property changes.
     */
    void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * The component will be unused. Clear the possible event listeners.
     */
    void dispose();
}
