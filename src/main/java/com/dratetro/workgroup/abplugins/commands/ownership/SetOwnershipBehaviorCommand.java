package com.dratetro.workgroup.abplugins.commands.ownership;

public class SetOwnershipBehaviorCommand
{}
