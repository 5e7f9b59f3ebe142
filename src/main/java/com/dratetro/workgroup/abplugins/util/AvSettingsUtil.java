/*
 * Registers every setting described by a settings property model with a project, then stores their
 * defaults. registerWorkgroupSettings walks the model's property groups depth-first through
 * iterateSettingsGroup, which hands each SettingsPropertyItem to applySettingsProperty. That
 * method issues one RegisterSettingCommand per new key and collects non-null defaults into a
 * shared map. After the walk, all collected defaults are written in a single SetSettingsCommand,
 * which is skipped when the map is empty.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.lorrerel.GUI.admin.settings.AbstractSettingsPropertyModel;
import net.lorrerel.GUI.admin.settings.PropertyGroup;
import net.lorrerel.GUI.admin.settings.PropertyValue;
import net.lorrerel.GUI.admin.settings.SettingsPropertyItem;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.RegisterSettingCommand;
import net.lorrerel.JXDK.commands.SetSettingsCommand;

/**
 * Helper class for registering/installing application data settings
 */
public class AvSettingsUtil {
    private AvSettingsUtil() {
    }

    public static void registerApplicationDataSettings(ResponseHandler responseHandler, ProjectNode projectNode)
            throws CommandFailedException, OperationVetoException {
        final SettingsPropertyModel model = new SettingsPropertyModel();
        registerWorkgroupSettings(responseHandler, model, projectNode);
    }

    public static void registerWorkgroupSettings(ResponseHandler responseHandler,
                                                 AbstractSettingsPropertyModel model,
                                                 ProjectNode projectNode)
            throws CommandFailedException, OperationVetoException {
        // The registered-key set and the defaults map are shared across the whole recursive walk.
        // A key that appears in several groups is therefore registered once, and only the first
        // item seen for it can contribute a default.
        Collection<PropertyKey> registeredSettings = new HashSet<PropertyKey>();
        Map<PropertyKey, Object> defaultSettings = new HashMap<PropertyKey, Object>();

        iterateSettingsGroup(responseHandler, defaultSettings, model.getPropertyGroupItems(), projectNode, registeredSettings);

        if (!defaultSettings.isEmpty()) {
            SetSettingsCommand.create(defaultSettings).execute(responseHandler, projectNode);
        }
    }

    public static void iterateSettingsGroup(ResponseHandler handler, Map<PropertyKey, Object> defaultSettings, List<?> groupItems, ProjectNode projectNode, Collection<PropertyKey> registeredSettings) throws CommandFailedException, OperationVetoException {

        // Entries that are neither groups nor settings items are ignored. A nested group is walked
        // fully before its following siblings.
        for (Object val : groupItems) {
            if (val instanceof PropertyGroup) {
                iterateSettingsGroup(handler, defaultSettings, ((PropertyGroup) val).getSettingsPropertyItems(), projectNode, registeredSettings);
            } else if (val instanceof SettingsPropertyItem) {
                applySettingsProperty(handler, defaultSettings, (SettingsPropertyItem) val, projectNode, registeredSettings);
            }
        }
    }

    public static void applySettingsProperty(ResponseHandler handler, Map<PropertyKey, Object> defaultSettings, SettingsPropertyItem<?> item, ProjectNode projectNode, final Collection<PropertyKey> registeredSettings)
            throws CommandFailedException, OperationVetoException {
        // Only the first key of the item's attribute is used. An attribute with no keys makes
        // next() throw NoSuchElementException.
        final PropertyKey propertyKey = item.getAttribute().getKeys().iterator().next();
        if (registeredSettings.contains(propertyKey)) {
            return;
        }
        Class<?> type = item.getPropertyType();
        // The key is marked as registered only after the command returns. A failing registration
        // therefore propagates its exception and leaves the key unmarked.
        RegisterSettingCommand.create(propertyKey, type).execute(handler,projectNode);
        registeredSettings.add(propertyKey);
        PropertyValue defaultValue = item.getDefaultValue();
        if (defaultValue != null) {
            Object value = defaultValue.getValue();
            defaultSettings.put(propertyKey, value);
        }
    }
}
