/*
 * Supplies ProjectDataCache with a project's system and user properties. System properties come
 * from AvPropertyModel, using the layout type of the node's configured property layout. User
 * properties are built from the property nodes that AvUtil returns. Each is flagged for the
 * default content and inspector views from stored defaults, given its custom value dictionary when
 * one is named, and the list is returned sorted. Both internal loaders reject a null node with
 * NullPointerException.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.abplugins.commands.customattributes.CustomAttributeUtilities;
import com.dratetro.workgroup.gui.properties.PropertyLayout;
import com.dratetro.workgroup.gui.properties.PropertyLayoutFactory;
import com.dratetro.workgroup.gui.userproperties.UserPropertyItem;

import java.nio.channels.ClosedByInterruptException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.model.DefaultPropertyItem;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyNode;
import net.lorrerel.JXDK.collections.Algorithms;

/**
 * Content loader for system and user properties.
 */
 final class AvPropertyModelContentLoader implements ProjectDataCache.ProjectContentLoader {
    public List<DefaultPropertyItem<?>> loadSystemProperties(ProjectNode project) throws CommandFailedException {
        return getSystemPropertiesInternal(project);
    }

    public List<UserPropertyItem> loadUserProperties(ProjectNode project, boolean allProperties) throws CommandFailedException {
        return getUserPropertiesInternal(project, allProperties);
    }

    /**
     * Reads the system properties from the given DbNode taking especially the AvidWG properties into account.
     *
     * @param node	the node from which to read the properties
     * @return		the read AvidWG System properties
     * @throws net.lorrerel.JXDK.CommandFailedException thrown in case of problems with reading
     */
    static List<DefaultPropertyItem<?>> getSystemPropertiesInternal(DbNode node) throws CommandFailedException {
        if (node == null) {
            throw new NullPointerException();
        }

        // The configured layout decides the type number. The same type is then used both to pick
        // the typed system properties and to build the item list from them.
        PropertyLayout layout = PropertyLayoutFactory.getConfiguredPropertyLayout(node);
        int type = AvPropertyModel.getLayoutTypeFromKey(layout);

	    List<AvSysProp<?>> sysProps = AvPropertyModel.getTypedSystemPropertyList(type, node);
        return AvPropertyModel.getSystPropertyList(type, node, sysProps);
    }

    static List<UserPropertyItem> getUserPropertiesInternal(DbNode dbNode, boolean all) throws CommandFailedException {
        if (dbNode == null) {
            throw new NullPointerException();
        }
        // The all flag is passed to AvUtil.getUserPropertyNodes. It is also used below to let
        // disabled properties load their custom values.
        final Collection<Node> nodes = Algorithms.toCollection(AvUtil.getUserPropertyNodes(dbNode, all));
		final List<String> defaultContentProperties = AvPropertyModel.getDefaultProperties(JXDKUtilities.getProjectNode(dbNode), 
																AvPropertyModel.getPersistKeyDefaultCustomContentView());
		final List<String> defaultInspectorProperties = AvPropertyModel.getDefaultProperties(JXDKUtilities.getProjectNode(dbNode), 
																AvPropertyModel.getPersistKeyDefaultCustomInspectorView());

        // With no property nodes, the shared immutable empty list is returned instead of a new
        // ArrayList.
        if (!nodes.isEmpty()) {
            List<UserPropertyItem> userProperties = new ArrayList<UserPropertyItem>(nodes.size());

            for (Node node : nodes) {
                // Every node must be a PropertyNode; anything else aborts the whole load with
                // AssertionError instead of being skipped.
                if (!(node instanceof PropertyNode)) {
                    throw new AssertionError("must be UserPropertyNode since JMDK 5.0" + node);
                }
                final PropertyNode propertyNode = (PropertyNode) node;

                // A property with no enabled flag counts as enabled. A missing custom values file
                // key yields null.
                boolean isEnabled = propertyNode.properties().getBoolean(PropertyNode.ENABLED_KEY, true);
                String customValuesFile = propertyNode.properties().getString(PropertyNode.CUSTOM_VALUES_FILE_KEY, null);

                final UserPropertyItem item = new UserPropertyItem(new UserProperty(propertyNode));
				// An item is flagged for a view when its identifier's string form appears in that
				// view's default list, for example identifier "Scene" in ["Scene", "Take"]. A null
				// identifier or an empty list leaves the flag unset.
				if ( ! defaultContentProperties.isEmpty() ) {
					Object identifier = item.getAttributeInfo().getIdentifier();
					if (null != identifier) {
						item.setDefaultContentView(defaultContentProperties.contains(identifier.toString()));
					}
				}
				if ( ! defaultInspectorProperties.isEmpty() ) {
					Object identifier = item.getAttributeInfo().getIdentifier();
					if (null != identifier) {
						item.setDefaultInspectorView(defaultInspectorProperties.contains(identifier.toString()));
					}
				}
				item.setEnabled(isEnabled);
                // Custom values are loaded only when a values file is named and either the item is
                // enabled or all properties were requested.
                if ((all || item.isEnabled()) && customValuesFile != null) {
                    loadCustomValues(propertyNode, item);
                }
                userProperties.add(item);
            }
            // Sorting happens after all items are built, so callers see the comparator's order
            // rather than the order of AvUtil's nodes.
            Collections.sort(userProperties, new DefaultPropertyItem.PropertyItemComparator());
            return userProperties;
        }
        return Collections.emptyList();
    }

    /**
     * Sets the item's import file name and value node from the property's custom values file. With
     * no file name, both are set to null.
     */
    private static void loadCustomValues(final PropertyNode propertyNode, final UserPropertyItem item) throws CommandFailedException {
        String fileName = propertyNode.properties().getString(PropertyNode.CUSTOM_VALUES_FILE_KEY);
        if (fileName != null) {
            item.setImportFileName(fileName);
            try {
                item.setValueNode(CustomAttributeUtilities.getValueNode(propertyNode));
            } catch (CommandFailedException e) {
                item.setValueNode(null);
                if (!(e instanceof InterruptedCommandException) && !(e.getCause() instanceof ClosedByInterruptException)) {
                    final CommandFailedException fail = new CommandFailedException("Error reading dictionary for Custom Attribute: " + item.getDisplayName(), e);
                    ShowMessageDialogInvoker.handleException(null, fail);
                }
            }
        } else {
            item.setImportFileName(null);
            item.setValueNode(null);
        }
    }

    /**
     * Immutable view of one PropertyNode as an IUserProperty. It holds the full property name and
     * a display name derived from it once, at construction.
     */
    private static class UserProperty implements IUserProperty {

        private final String displayName;
        private final String propertyName;
        private final PropertyNode propertyNode;

        public UserProperty(PropertyNode propertyNode) throws CommandFailedException {
            this.propertyNode = propertyNode;
            propertyName = propertyNode.properties().getString(PropertyNode.NAME_KEY);
            // The display name is the property name with the user-property prefix and one more
            // character removed. A name of "com.dratetro.workgroup.Property.User.Scene" gives "Scene".
            // A shorter name throws StringIndexOutOfBoundsException.
            displayName = propertyName.substring("com.dratetro.workgroup.Property.User".length() + 1);
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getPropertyName() {
            return propertyName;
        }

        public PropertyNode getPropertyNode() {
            return propertyNode;
        }
    }
}
