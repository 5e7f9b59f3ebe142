package com.dratetro.workgroup.abplugins.interfaces;

public class AvAddFileMobCmd
{}
