/*
 * Provides a panel whose OK and Cancel buttons are built and run by a pluggable UI delegate
 * registered under "OkCancelPanelUI". The panel forwards button enable, visibility and text calls
 * to that delegate and dispatches OK and Cancel presses to registered listeners. The constructor
 * sets the name and layout and then calls updateUI, which installs the delegate; getPanelUI casts
 * the installed UI, so any delegate registered for this key must be an OkCancelPanelUI.
 */
package net.lorrerel.GUI.components;

import java.awt.GridLayout;
import java.io.Serializable;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

import net.lorrerel.GUI.events.OkCancelPanelEvent;
import net.lorrerel.GUI.events.OkCancelPanelListener;
import net.lorrerel.GUI.platf.OkCancelPanelUI;

public class OkCancelPanel extends JPanel implements Serializable
{
    private static final String uiClassID = "OkCancelPanelUI";

    private EventListenerList listenerList = new EventListenerList();

    /**
     * Registers the default UI delegate if none is set.
     * 
     */
    static
    {
        // The basic delegate is registered only when no entry exists, so a look and feel that
        // already supplies its own is not overwritten.
        if(UIManager.getString(uiClassID) == null)
        {
            UIManager.put(uiClassID, "net.lorrerel.GUI.platf.basic.BasicOkCancelPanelUI");
        }
    }


    public OkCancelPanel()
    {
        this("OkCancelPanel");
    }


    /**
     * Creates component
     */
    public OkCancelPanel(String name)
    {
        setName(name);
        initComponents();
        // Installs the UI delegate; until this runs, getPanelUI returns null and the button
        // methods would fail.
        updateUI();
    }

    /**
     * Returns the name of the LookAndFeel class for this panel.
     * 
     * @return the string "OkCancelPanelUI"
     * 
     * @see JComponent#getUIClassID
     * @see UIDefaults#getUI
     */
    public String getUIClassID()
    {
        return uiClassID;
    }

    private void initComponents()
    {
        // One row with as many columns as there are children, separated by 8-pixel horizontal
        // gaps.
        setLayout(new GridLayout(1, 0, 8, 0));
    }

    public void setOkButtonEnabled(boolean enabled)
    {
        getPanelUI().setOkButtonEnabled(enabled);
    }

    public void setOkButtonVisible(boolean isVisible)
    {
        getPanelUI().setOkButtonVisible(isVisible);
    }

    public boolean isOkButtonEnabled()
    {
        return getPanelUI().isOkButtonEnabled();
    }

    public void setCancelButtonEnabled(boolean enabled)
    {
        getPanelUI().setCancelButtonEnabled(enabled);
    }

    public boolean isCancelButtonEnabled()
    {
        return getPanelUI().isCancelButtonEnabled();
    }

    /**
     * Add new OkCancelPanelListener.
     */
    public void addOkCancelPanelListener(OkCancelPanelListener l)
    {        
       listenerList.add(OkCancelPanelListener.class, l);
    }

    /**
     * Removes OkCancelPanelListener.
     */
    public void removeOkCancelPanelListener(OkCancelPanelListener l)
    {
       listenerList.remove(OkCancelPanelListener.class, l);
    }

    /**
     * Fires okButtonPressed event.
     */
    public void fireOkButtonPressed()
    {
        Object[] listeners = listenerList.getListenerList();

        OkCancelPanelEvent event = null;
        // The listener array stores class and listener pairs, so the walk steps by two from the
        // last pair and notifies the most recently added listener first.
        for(int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if(listeners[i] == OkCancelPanelListener.class)
            {
                // The event is created only once a matching listener is found and is shared by all
                // of them; with no listeners, no event is built.
                if(event == null)
                {
                   event = new OkCancelPanelEvent(this);
                }

                ((OkCancelPanelListener) listeners[i+1]).okButtonPressed(event);
            }
        }
    }

    /**
     * Fires cancelButtonPressed event.
     */
    public void fireCancelButtonPressed()
    {
        Object[] listeners = listenerList.getListenerList();
        
       
        OkCancelPanelEvent event = null;
        // Same backward pairwise walk as for OK presses, calling cancelButtonPressed instead.
        for(int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if(listeners[i] == OkCancelPanelListener.class)
            {
                if(event == null)
                {
                   event = new OkCancelPanelEvent(this);
                }

                ((OkCancelPanelListener) listeners[i+1]).cancelButtonPressed(event);
            }
        }
    }


    protected OkCancelPanelUI getPanelUI()
    {
        return (OkCancelPanelUI)ui;
    }
	
	public void setButtonTexts(String okButtonText, String cancelButtonText)
	{
		getPanelUI().setButtonTexts(okButtonText, cancelButtonText);
	}
}
