package com.dratetro.workgroup.abplugins.archivemgr;

public class ArchiveNodeFilter
{}
