package com.dratetro.workgroup.gui.admin.settings;

import com.dratetro.workgroup.abplugins.util.WorkgroupUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.settings.PropertyValue;
import net.lorrerel.GUI.admin.settings.PropertyValueEnumeration;
import net.lorrerel.GUI.admin.settings.SettingsPropertyItem;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.common.Log;

public class WorkspaceValueEnumeration extends PropertyValueEnumeration
{

    /**
     * creates an empty enumeration of workspace values
     */
    WorkspaceValueEnumeration()
    {
        super(new String[0]);
    }

    /**
     * loads the list of workspaces from the server
     *
     * @param serverNode
     *            the server to load the workspaces from
     * @param project
     *            the project to determine the appropriate workspace for
     * @throws CommandFailedException
     */
    public void prepareItems(final ServerNode serverNode, final ProjectNode project) throws CommandFailedException
    {
        // Stays empty only when the load fails, and in that case the method returns before
        // replacing the items.
        List workspaces = Collections.EMPTY_LIST;
        try
        {
            workspaces = WorkgroupUtil.getWorkspaceWorkgroupInfo(serverNode.getServerName(), project).uncWorkspaces;
        }
        catch (CommandFailedException e)
        {
            // An interrupted load, seen either directly or as the cause, returns quietly and
            // leaves the current items unchanged; any other failure is logged and rethrown with a
            // localized message.
            if (!(e instanceof InterruptedCommandException) && !(e.getCause() instanceof InterruptedCommandException))
            {
                Log.writeWarning("Error loading workspaces. Exception attached:\n" + e);
                throw new CommandFailedException(AdminLocalization.getInstance().getString(
                        "com.dratetro.workgroup.gui.admin.settings.WorkspaceValueEnumeration.prepareItems.errorMessage"), e);
            }
            return;
        }

        List<PropertyValue> items = new ArrayList<PropertyValue>();
        for (Iterator iter = workspaces.iterator(); iter.hasNext();)
        {
            Object element = iter.next();
            items.add(new PropertyValue(element));
        }

        setItems(items);
    }

    /**
     * Creates a PropertyValue object from the given internal hold value. The
     * returned PropertyValue object contains a representation of the internal
     * hold value for displaying.
     * <p>
     * Additionaly the method tries to find the enumeration item which equals the
     * given value. If one is found it is returned.
     * </p>
     *
     * @param value
     *            the internal hold value
     * @return the PropertyValue object representing the value
     */
    @Override
    public PropertyValue toPropertyValue(Object value)
    {
        // A null value or a match found by the superclass is returned unchanged.
        PropertyValue propertyEnumValue = super.toPropertyValue(value);

        if (propertyEnumValue == null && value != null)
        {
            if (SettingsPropertyItem.NOT_SET_ENTRY.getValue().equals(value))
            {
                return SettingsPropertyItem.NOT_SET_ENTRY;
            }
            // the value is not in the list, so lets show the value as not available
            return new PropertyValue(SettingsPropertyItem.NOT_AVAILABLE.getValue(),
                    AdminLocalization.getInstance().formatMessage(
                            "com.dratetro.workgroup.gui.admin.settings.WorkspaceValueEnumeration.notAvailalbe",
                            new Object[] { value.toString() }));
        }
        else
        {
            return propertyEnumValue;
        }
    }
}
