package com.dratetro.workgroup.actions;

public class OnlineProjectNodeFilter
{}
