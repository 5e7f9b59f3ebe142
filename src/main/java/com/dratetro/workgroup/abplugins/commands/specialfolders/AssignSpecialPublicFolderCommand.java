package com.dratetro.workgroup.abplugins.commands.specialfolders;

public class AssignSpecialPublicFolderCommand
{}
