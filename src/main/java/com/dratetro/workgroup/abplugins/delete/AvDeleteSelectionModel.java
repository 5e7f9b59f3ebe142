/*
 * Keeps a list of deletable items, each tied to a button, and keeps their selected flags in step
 * with those buttons. As an ItemListener it matches a toggled button to its item, updates that
 * item and then notifies every registered listener. A listener is called once when it is added and
 * again after each later change. getCollection gathers the IDs of the selected items in the order
 * they were added. dispose drops all listeners.
 */
package com.dratetro.workgroup.abplugins.delete;

import com.dratetro.workgroup.abplugins.events.AvDeleteSelectionEvent;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;

import org.jetbrains.annotations.NonNls;

public class AvDeleteSelectionModel<T> implements ItemListener
{
	
	protected final ArrayList<AvDeleteSelItem<T>> dataList = new ArrayList<>();
	protected final ArrayList changeListenerList = new ArrayList();
	
	@NonNls
	public String emptySelectionsText = "Empty selections";
	
	public void add(AvDeleteSelItem<T> item)
	{
		dataList.add(item);
	}
	
	public Collection<AvDeleteSelItem<T>> items()
	{
		return Collections.unmodifiableList(dataList);
	}
	
	public void itemStateChanged(ItemEvent e)
	{
		Object source = e.getItemSelectable();
		
		if(source instanceof AbstractButton)
		{
			AbstractButton cb = (AbstractButton) source;
			
			// update the internal state
			for(AvDeleteSelItem<T> ai: dataList)
			{
				// Buttons are compared by reference and only the first matching item is updated; a
				// button with no matching item still causes a change event.
				if(cb == ai.getButton())
				{
					ai.setSelected(cb.isSelected());
					break;
				}
			}
			
			fireChangeEvent();
			
		}
		else
			return;
	}
	
	public void addChangeListener(AvDeleteSelectionEvent cl)
	{
		if(cl == null)
			return;
		
		changeListenerList.add(cl);
		// The new listener is called at once, so it can read the current state without waiting for
		// the next change.
		cl.selectionChanged(this);
	}
	
	public void removeChangeListener(AvDeleteSelectionEvent cl)
	{
		if(cl == null)
			return;
		
		changeListenerList.remove(cl);
	}
	
	public void setSelected(AvDeleteSelItem type, boolean flag)
	{
		if(type == null)
			return;
		
		// An item not in the list is skipped, but listeners are still notified.
		int i = dataList.indexOf(type);
		if(i >= 0)
			dataList.get(i).setSelected(flag);
		
		fireChangeEvent();
		
	}
	
	public boolean getSelected(AvDeleteSelItem obj)
	{
		if(obj == null)
			return false;
		
		int i = dataList.indexOf(obj);
		
		return ((i >= 0) && dataList.get(i).getSelected());
		
	}
	
	/**
	 * Counts the stored flags, not the button states.
	 */
	public int getTotalSelected()
	{
		int totalselected = 0;
		
		for(AvDeleteSelItem item: dataList)
		{
			if(item.getSelected())
				totalselected++;
		}
		
		return totalselected;
	}
	
	/**
	 * No change event is fired here. An item keeps its flag if it is not selectable or if its
	 * button is missing or disabled.
	 */
	public void setSelectAll(Object source, boolean flag)
	{
		for(AvDeleteSelItem item: dataList)
			item.setSelected(flag);
	}
	
	/**
	 * Only the button is changed, so no change event is fired.
	 */
	public void setEnabled(AvDeleteSelItem type, boolean flag)
	{
		if(type == null)
			return;
		
		int i = dataList.indexOf(type);
		if(i >= 0)
			dataList.get(i).setEnabled(flag);
		
		return;
	}
	
	public void updateText(AvDeleteSelItem type)
	{
		if(type == null)
			return;
		
		int i = dataList.indexOf(type);
		if(i >= 0)
			dataList.get(i).updateText();
		
		fireChangeEvent();
	}
	
	// MUST CALL dispose when removing this object to unhook the listeners and prevent
	// memory leaks 8(
	
	protected void fireChangeEvent()
	{
		for(Object aChangeListenerList : changeListenerList)
			((AvDeleteSelectionEvent) aChangeListenerList).selectionChanged(this);
	}
	
	public void dispose()
	{
		changeListenerList.clear();
	}
	
	/**
	 * Returns a new list each time, which is empty when nothing is selected.
	 */
	public Collection<T> getCollection()
	{
		List<T> al = new ArrayList<>();
		
		for(AvDeleteSelItem<T> item: dataList)
		{
			if(item.getSelected())
			{
				al.add(item.getID());
			}
		}
		
		return al;
	}
}
