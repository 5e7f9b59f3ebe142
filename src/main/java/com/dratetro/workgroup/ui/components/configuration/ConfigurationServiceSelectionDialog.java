package com.dratetro.workgroup.ui.components.configuration;

public class ConfigurationServiceSelectionDialog
{}
