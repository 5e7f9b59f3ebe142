package com.dratetro.workgroup.configuration;

public interface IConfigurationFactory
{}
