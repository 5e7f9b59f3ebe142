package com.dratetro.workgroup.abplugins.filter;

import com.dratetro.workgroup.abplugins.filter.model.ViewFilterElement;
import com.dratetro.workgroup.abplugins.filter.model.ViewFilterModel;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.util.InterplayUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.common.Log;
import net.lorrerel.common.Settings;

/**
 * Elements are ordered: one per Avid MIME type, then the referenced-asset property element last.
 * Saved state depends on this order.
 */
public final class MimeTypeFilterModel implements ViewFilterModel, PropertyFilterModel, Cloneable
{
	
	private ArrayList<ViewFilterElement> elements = new ArrayList<>();
	private HashMap<String, ViewFilterElement> elementLookup = new HashMap<>();
	
	MimeTypeFilterModel(String[] defaultActiveMimeTypes)
	{
		if(defaultActiveMimeTypes == null)
			defaultActiveMimeTypes = new String[]{};
		List defaults = Arrays.asList(defaultActiveMimeTypes);
		
		List mimeTypes = InterplayUtil.getAvidMimeTypes();
		// The file MOB MIME type never gets a filter element.
		mimeTypes.remove(AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB);
		int size = mimeTypes.size();
		
		for(int idx = 0; idx < size; idx++)
		{
			MimeTypeFilterElement element = new MimeTypeFilterElement((String) mimeTypes.get(idx), (String) mimeTypes.get(idx));
			
			if(defaults.contains(mimeTypes.get(idx)))
				element.setActive(true);
			
			add(element);
		}
		
		// Always added last, after the MIME types.
		PropertyFilterElement element = new PropertyFilterElement(
				GuiLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.filter.MimeTypeFilterModel.ReferencedAssetName"),
				AvPropertyKeys.REFERENCED_ASSET);
		// This default is matched against the list of active MIME types, and here it turns the
		// property element on.
		if(defaults.contains("com.dratetro.workgroup.Property.System.ReferencedAsset"))
			element.setActive(true);
		
		add(element);
	}
	
	MimeTypeFilterModel() { this(null); }
	
	// Why I use clone
	//
	// When editing a filter in a view, only a clone (copy) of the model that is
	// actually used for filtering the model should be used. When the user
	// presses OK in the dialog, the copy should be saved as the new filter model
	// (and the state should also be saved to the Settings). The original model
	// WILL NOT BE MODIFIED.
	// That means clone - modify - the dialog returns a _modified model_ -
	// save the model - enforce the changes on the filter (right now).
	
	public void add(ViewFilterElement element)
	{
		// Elements are looked up by MIME type or property name; a later element with the same key
		// replaces the earlier one in the lookup only.
		if(elements.add(element))
		{
			if(element instanceof MimeTypeFilterElement)
				elementLookup.put(((MimeTypeFilterElement) element).getMimeType(), element);
			else if(element instanceof PropertyFilterElement)
				elementLookup.put(((PropertyFilterElement) element).getPropertyName(), element);
		}
	}
	
	public ViewFilterElement get(int index)
	{
		return elements.get(index);
	}
	
	public int size()
	{
		return elements.size();
	}
	
	public String getName()
	{
		return GuiLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.filter.MimeTypeFilterModel.name");
	}
	
	public boolean isFiltered(String mimeType)
	{
		// Unknown MIME types are never filtered.
		ViewFilterElement element = elementLookup.get(mimeType);
		
		if(element == null)
			return false;
		
		return element.isActive();
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		// Builds fresh elements from the current MIME type list and copies only the active flags,
		// so a copy never shares elements with the original.
		MimeTypeFilterModel clone = new MimeTypeFilterModel();
		clone.restoreState(getState());
		return clone;
	}
	
	/**
	 * Returns a <strong>copy</strong> of this object.
	 *
	 * @throws AssertionError if this Object could not be cloned.
	 */
	public MimeTypeFilterModel getClone()
	{
		try
		{
			return (MimeTypeFilterModel) clone();
		}
		catch(CloneNotSupportedException ce)
		{
			throw new AssertionError(ce);
		}
	}
	
	public boolean equals(Object obj)
	{
		if(!(obj instanceof MimeTypeFilterModel))
			return false;
		
		MimeTypeFilterModel compareModel = (MimeTypeFilterModel) obj;
		
		// hashCode is not overridden to match this equals.
		return elements.equals(compareModel.elements) && elementLookup.equals(compareModel.elementLookup);
	}
	
	private MimeTypeFilterState getState()
	{
		return new MimeTypeFilterState().create(this);
	}
	
	/**
	 * Saves the current state of the model to Settings.
	 */
	public void saveState()
	{
		MimeTypeFilterState state = getState();
		Settings.getInstance().set(MimeTypeFilterState.SETTINGS_KEY, state.getValues());
	}
	
	/**
	 * Restores the current state of the model from Settings. If the Settings were
	 * not present (partially), this error is ignored and the last known state
	 * (i.e. this file) of the Model is used.
	 */
	public void restoreState()
	{
		MimeTypeFilterState state = new MimeTypeFilterState();
		// State is stored as one boolean per element, by position.
		final boolean[] values = Settings.getInstance().get(boolean[].class, MimeTypeFilterState.SETTINGS_KEY);
		
		if(values == null)
			return;         //default value: keep state of `this` entirely
		
		// If the number of MIME types has changed since saving, the stored flags are ignored as a
		// whole rather than applied out of step.
		if(values.length != size())
		{
			Log.write("MimeTypeFilterState not restoreable from settings.", Log.WARNING); //NON NLS
			return;
		}
		
		state.setValues(values);
		restoreState(state);
	}
	
	/**
	 * Restores the current State of the model.
	 */
	private void restoreState(MimeTypeFilterState state)
	{
		state.restore(this);
	}
	
	public boolean isPropertyFiltered(String propertyName)
	{
		ViewFilterElement element = elementLookup.get(propertyName);
		
		if(element == null)
			return false;
		
		return element.isActive();
	}
	
	/**
	 * Helper class to save the state of a MimeTypeFilterModel.
	 */
	private final static class MimeTypeFilterState //final, because you should not be able to override usage or contents of the settings from here.
	{
		/**
		 * Defines the key to which the state will be added to the Settings in
		 * Model.saveState(). Change it to cause filters to designally appear when
		 * the state is restored. (Incompatible with older versions)
		 */
		// Not NLS because it is not visible for users
		public final static String SETTINGS_KEY = "com.dratetro.workgroup.abplugins.filter.MimeTypeFilterModel.MimeTypeFilterState.values";
		
		boolean[] values;
		
		MimeTypeFilterState() { }
		
		boolean[] getValues()
		{
			return values;
		}
		
		void setValues(boolean[] values)
		{
			this.values = values;
		}
		
		public MimeTypeFilterState create(MimeTypeFilterModel model)
		{
			values = new boolean[model.size()];
			
			final int size = model.size();
			for(int idx = 0; idx < size; idx++)
			{
				values[idx] = model.get(idx).isActive();
			}
			return this;
		}
		
		public void restore(MimeTypeFilterModel model)
		{
			if(values == null)
				return; // ERROR
			
			// The lengths must match; otherwise nothing is restored.
			if(model.size() != values.length)
				return;
			
			final int size = values.length;
			for(int idx = 0; idx < size; idx++)
			{
				model.get(idx).setActive(values[idx]);
			}
		}
	}
}
