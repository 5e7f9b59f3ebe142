package com.dratetro.workgroup.abplugins.filter;

public class MimeTypeFilterElement
{}
