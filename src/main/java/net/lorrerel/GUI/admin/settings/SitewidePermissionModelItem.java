package net.lorrerel.GUI.admin.settings;

/**
 * A {@link SettingsModelItem} for sitewide permissions.
 *
 */
public interface SitewidePermissionModelItem extends SettingsModelItem{}
