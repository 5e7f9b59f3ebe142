package com.dratetro.workgroup.common.localization;

public class LocalizationHelper
{}
