package com.dratetro.application;

import javax.swing.Icon;

import net.lorrerel.GUI.platf.basic.IconResourceLazyValue;

/**
 * Icon states whose icons are loaded lazily on first access.
 *
 */
public class LazyIconStatesImpl implements IconStates{
	/**
	 * Holds the resource paths; no icon is loaded in the constructor.
	 */
	IconResourceLazyValue lazyIcon;
	IconResourceLazyValue lazyRolloverIcon;
	IconResourceLazyValue lazySelectedIcon;
	IconResourceLazyValue lazyRolloverSelectedIcon;
	/**
	 * Cached icons; null means not yet loaded.
	 */
	Icon icon;
	Icon rolloverIcon;
	Icon selectedIcon;
	Icon rolloverSelectedIcon;

	/**
	 * Constructor save all icon resources.
	 * 
	 * @param resource resource path of the standard unselected icon
	 * @param rolloverResource resource path of the icon of the unselected rolloverstate
	 * @param selectedResource resource path of the standard selected icon
	 * @param rolloverSelectedResource resource path of the icon of the selected rolloverstate
	 */
	public LazyIconStatesImpl(String resource, String rolloverResource, String selectedResource, String rolloverSelectedResource){
		lazyIcon = new IconResourceLazyValue(resource);
		lazyRolloverIcon = new IconResourceLazyValue(rolloverResource);
		lazySelectedIcon = new IconResourceLazyValue(selectedResource);
		lazyRolloverSelectedIcon = new IconResourceLazyValue(rolloverSelectedResource);
	}

	/**
	 * checks,if the Icon is already initialized, and stores it.
	 * 
	 * @return Returns the Icon
	 */
	@Override
	public Icon getIcon() {
		// If loading yields null, the load is tried again on the next call.
		if(icon == null){
			icon = getIconFromLazyIcon(lazyIcon);
		}
		return icon;
	}

	/**
	 * checks,if the RolloverIcon is already initialized, and stores it.
	 * 
	 * @return Returns the RolloverIcon
	 */
	@Override
	public Icon getRolloverIcon() {
		if(rolloverIcon == null){
			rolloverIcon = getIconFromLazyIcon(lazyRolloverIcon);
		}
		return rolloverIcon;
	}

	/**
	 * checks,if the SelectedIcon is already initialized, and stores it.
	 * @return Returns the SelectedIcon
	 */
	@Override
	public Icon getSelectedIcon() {
		if(selectedIcon == null){
			selectedIcon = getIconFromLazyIcon(lazySelectedIcon);
		}
		return selectedIcon;
	}

	/**
	 * checks,if the RolloverSelectedIcon is already initialized, and stores it.
	 * @return Returns the RolloverSelectedIcon
	 */
	@Override
	public Icon getRolloverSelectedIcon() {
		if(rolloverSelectedIcon == null){
			rolloverSelectedIcon = getIconFromLazyIcon(lazyRolloverSelectedIcon);
		}
		return rolloverSelectedIcon;
	}
	
	/**
	 * returns an Icon from the LazyValue
	 * @param lazyIcon IconResourceLazyValue the resource for the Icon
	 * @return Returns an Icon to be displayed, extracted from an LazyValue
	 */
	private Icon getIconFromLazyIcon(IconResourceLazyValue lazyIcon){
		// The lazy value ignores the table argument here, so null is passed.
		return (Icon) lazyIcon.createValue(null);
	}
}
