package com.dratetro.workgroup.configuration;

public class ConfigurationServiceException extends Exception
{
	private static final long serialVersionUID = 1L;
}
