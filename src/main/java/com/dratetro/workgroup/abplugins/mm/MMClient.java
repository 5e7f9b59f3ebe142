package com.dratetro.workgroup.abplugins.mm;

public class MMClient
{}
