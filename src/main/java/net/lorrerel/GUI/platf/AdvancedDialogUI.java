/*
 * Abstract panel UI delegate with enable-state getters and setters for the OK, Cancel and Advanced
 * buttons, plus protected hooks that a subclass implements to switch between the hidden and
 * advanced layouts.
 */
package net.lorrerel.GUI.platf;

import javax.swing.plaf.PanelUI;

public abstract class AdvancedDialogUI extends PanelUI
{

    public abstract void setOkButtonEnabled( boolean enabled );


    public abstract boolean isOkButtonEnabled();


    public abstract void setCancelButtonEnabled( boolean enabled );


    public abstract boolean isCancelButtonEnabled();


    public abstract void setAdvancedButtonEnabled( boolean enabled );


    public abstract boolean isAdvancedButtonEnabled();


    protected abstract void setHideLayout();


    protected abstract void setAdvancedLayout();

}
