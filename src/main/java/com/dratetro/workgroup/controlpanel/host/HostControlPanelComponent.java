package com.dratetro.workgroup.controlpanel.host;

public class HostControlPanelComponent
{}
