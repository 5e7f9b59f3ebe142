package com.dratetro.workgroup.gui.search.inner;

public class AcceptDragRequest
{}
