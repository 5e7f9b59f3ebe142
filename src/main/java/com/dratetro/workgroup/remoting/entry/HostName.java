package com.dratetro.workgroup.remoting.entry;

public class HostName
{}
