/*
 * Abstract panel UI delegate for an OK/Cancel pair: subclasses enable both buttons, show or hide
 * the OK button and set both captions in one call.
 */
package net.lorrerel.GUI.platf;

import javax.swing.plaf.PanelUI;

public abstract class OkCancelPanelUI extends PanelUI
{

    public abstract void setOkButtonEnabled( boolean enabled );


    public abstract void setOkButtonVisible( boolean visible );


    public abstract boolean isOkButtonEnabled();


    public abstract void setCancelButtonEnabled( boolean enabled );


    public abstract boolean isCancelButtonEnabled();


    public abstract void setButtonTexts( String okText, String cancelText );

}
