package com.dratetro.workgroup.configuration;

/**
 * A page that edits a configuration: it takes the edits into its configuration (false if they
 * are invalid), resets them, and reports changes.
 */
public interface IConfigurationUI
{
	/**
	 * False when the edits are invalid, in which case they were not taken into the configuration.
	 */
	boolean apply();

	void reset();

	void addDirtyListener(IDirtyListener listener);
}
