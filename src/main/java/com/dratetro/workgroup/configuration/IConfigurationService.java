package com.dratetro.workgroup.configuration;

import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.Remote;

/**
 * A workgroup service whose configuration can be read and changed remotely; the configurations
 * travel as marshalled {@link IConfigurationFactory} objects.
 */
public interface IConfigurationService extends Remote
{
	/** The configurations of the service. */
	MarshalledObject<IConfigurationFactory>[] getConfigurationObjects() throws IOException, ConfigurationServiceException;

	/** Replaces the configuration of the same name by the given one. */
	void updateConfigurationObject(MarshalledObject<?> configuration) throws IOException, ConfigurationServiceException;
}
