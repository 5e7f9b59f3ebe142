package com.dratetro.workgroup.abplugins.hm;

public class AvFolder
{}
