package com.dratetro.workgroup.ui.components.discoverytree;

public class WorkgroupNode
{}
