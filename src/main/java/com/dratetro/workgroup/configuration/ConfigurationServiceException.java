package com.dratetro.workgroup.configuration;

/**
 * Thrown by a configuration service that cannot read or take a configuration.
 */
public class ConfigurationServiceException extends Exception
{
	/**
	 * The value is fixed because the exception is serialized across the remote configuration
	 * interface.
	 */
	private static final long serialVersionUID = 1L;

	public ConfigurationServiceException(String message)
	{
		super(message);
	}

	public ConfigurationServiceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
