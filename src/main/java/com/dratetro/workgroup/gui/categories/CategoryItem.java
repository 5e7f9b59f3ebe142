package com.dratetro.workgroup.gui.categories;

public class CategoryItem
{}
