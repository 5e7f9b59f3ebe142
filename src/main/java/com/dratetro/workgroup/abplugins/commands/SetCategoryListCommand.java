package com.dratetro.workgroup.abplugins.commands;

public class SetCategoryListCommand
{}
