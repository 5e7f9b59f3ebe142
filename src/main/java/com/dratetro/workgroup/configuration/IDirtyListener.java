package com.dratetro.workgroup.configuration;

/**
 * Told when a configuration page was changed and holds changes to apply.
 */
public interface IDirtyListener
{
	/**
	 * The source identifies the page that now holds changes not yet applied.
	 */
	void dirty(Object source);
}
