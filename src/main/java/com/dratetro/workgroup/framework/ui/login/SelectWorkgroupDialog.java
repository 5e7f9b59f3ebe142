package com.dratetro.workgroup.framework.ui.login;

public class SelectWorkgroupDialog
{}
