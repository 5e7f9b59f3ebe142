package com.dratetro.application;

import javax.swing.Icon;

/**
 * The ToggleButtons of the FrameSets are represented by this set of 4 icons.
 * 
 */
public interface IconStates {
	/**
	 * returns a resource-icon
	 * @return Icon of FrameSet
	 */
	public Icon getIcon();
	/**
	 * returns a resource-icon
	 * @return the RolloverIcon of the FrameSet
	 */
	public Icon getRolloverIcon();
	/**
	 * returns a resource-icon
	 * @return the SelectedIcon of the FrameSet
	 */
	public Icon getSelectedIcon();
	/**
	 * returns a resource-icon
	 * @return the RolloverSelectedIcon of the FrameSet
	 */
	public Icon getRolloverSelectedIcon();
}
