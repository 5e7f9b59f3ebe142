package com.dratetro.workgroup.configuration;

public interface IConfigurationUI
{}
