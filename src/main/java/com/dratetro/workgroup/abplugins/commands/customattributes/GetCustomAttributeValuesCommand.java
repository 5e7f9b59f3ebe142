package com.dratetro.workgroup.abplugins.commands.customattributes;

public class GetCustomAttributeValuesCommand
{}
