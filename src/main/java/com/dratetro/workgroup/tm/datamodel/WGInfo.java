package com.dratetro.workgroup.tm.datamodel;

public class WGInfo
{}
