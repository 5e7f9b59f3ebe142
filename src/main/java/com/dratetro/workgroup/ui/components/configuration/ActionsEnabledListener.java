package com.dratetro.workgroup.ui.components.configuration;

public interface ActionsEnabledListener
{}
