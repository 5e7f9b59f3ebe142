package com.dratetro.workgroup.controlpanel.host;

public interface IHostControlPanelDoneListener
{}
