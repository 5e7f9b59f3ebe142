package com.dratetro.workgroup.gui.model.remotehost;

public class RemoteHostNickNameComparator
{}
