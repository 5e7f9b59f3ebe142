package com.dratetro.workgroup.abplugins.delete;

import javax.swing.AbstractButton;

import net.lorrerel.common.ToStringHelper;

/**
 * One deletable object plus the optional button that shows it; the id is never null and the button
 * may be null until setButton is called.
 */
public abstract class AvDeleteSelItem<T>
{
	
	private T id;                      // User defined object ID.
	private AbstractButton button;     // The gui component used to display/select the object - usually a JCheckBox.
	private boolean selected = false;  // flags whether or not the item is to be deleted
	private boolean selectable = true; // flags whether or not the object can be deleted.
	
	// constructor
	public AvDeleteSelItem(T id, boolean flagSelected)
	{
		if(id == null)
			throw new NullPointerException("id"); //NON NLS
		this.id = id;
		selected = flagSelected;
	}
	
	public T getID()
	{
		return id;
	}
	
	// set the GUI component used to display the object and flag the state
	public void setButton(AbstractButton cb)
	{
		button = cb;
	}
	
	public AbstractButton getButton()
	{
		return button;
	}
	
	// flags whether the object has been selected for delete or not.
	public boolean getSelected()
	{
		return selected;
	}
	
	// get the text that should be displayed for this object
	public abstract String getDisplayText();
	
	// get the number of pixels that the button should be offset to
	// allow for highly nested objects when the tree is drawn
	public int getDisplayOffset()
	{
		return 20;
	}
	
	// get based on the state of the object
	public boolean getDisplayEnabled()
	{
		return isSelectable();
	}
	
	// set the gui (button) & delete state
	public void setSelected(boolean flag)
	{
		// A selectable item only changes state when its button exists and is enabled, so with no
		// button the selected flag keeps its constructor value.
		if(isSelectable())
		{
			if( button!=null && button.isEnabled() )
			{
				button.setSelected(flag);
				selected = flag;
			}
		}
		else
		{
			// A non-selectable item never changes the flag here; only the button is cleared and
			// disabled.
			if(button!=null)
			{
				button.setSelected(false);
				button.setEnabled(false);
			}
		}
	}
	
	// set the text property of the gui component
	public void updateText()
	{
		if(button != null)
		{
			button.setText( getDisplayText() );
		}
	}
	
	public void setEnabled(boolean flag)
	{
		if(button!=null)
		{
			// A non-selectable item stays disabled whatever flag is passed.
			button.setEnabled( isSelectable() && flag );
		}
	}
	
	public boolean isSelectable()
	{
		return selectable;
	}
	
	public void setSelectable(boolean selectable)
	{
		this.selectable = selectable;
		
		// Clearing runs before selectable is read again, so setSelected takes the non-selectable
		// branch and resets the button; the selected flag is cleared here.
		if(!isSelectable() && getSelected())
		{
			setSelected(false);
			selected = false;
		}
		
	}
	
	public String toString()
	{
		return new ToStringHelper(this).append("id", id).toString();
	}
}
