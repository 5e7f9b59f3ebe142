package com.dratetro.workgroup.configuration;

public interface IConfigurationService
{}
