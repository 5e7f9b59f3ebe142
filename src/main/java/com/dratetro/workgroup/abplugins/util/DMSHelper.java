package com.dratetro.workgroup.abplugins.util;

public class DMSHelper
{}
