package com.dratetro.workgroup.configuration;

import java.awt.Component;
import java.io.Serializable;

/**
 * The configuration of a workgroup service, as it travels between the service and the
 * configuration utility; it creates the page that edits it (a component that is an
 * {@link IConfigurationUI}).
 */
public interface IConfigurationFactory extends Serializable
{
	/** The name of the page. */
	String getName();

	/**
	 * Implementations travel marshalled, so every field they hold must be serializable.
	 */
	Component createConfigurationUI();
}
