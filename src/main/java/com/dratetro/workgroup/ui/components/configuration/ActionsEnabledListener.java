package com.dratetro.workgroup.ui.components.configuration;

/**
 * Told whether the apply and reset actions of the configuration utility can be used.
 */
public interface ActionsEnabledListener
{
	/**
	 * CMUIPanel passes false each time it loads the pages of another service.
	 */
	void actionsEnabled(boolean enabled);
}
