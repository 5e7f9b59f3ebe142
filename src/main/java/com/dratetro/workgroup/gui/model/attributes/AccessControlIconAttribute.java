/*
 * Turns a node's effective permissions into a tooltip icon for the equivalent role. The
 * permissions come from the wrapped effective-permissions attribute, which also supplies this
 * attribute's property keys, so one prefetched value map serves both. The get methods fetch those
 * keys from the node and pass the map to getInternal. getInternal pairs the admin check for the
 * node with the permissions, and convertValue maps that pair to a role icon whose tooltip is the
 * role name.
 */
package com.dratetro.workgroup.gui.model.attributes;

import com.dratetro.workgroup.gui.util.AuthorizationUtils;
import com.dratetro.workgroup.gui.util.associations.WorkgroupIconMutator;

import java.util.Collection;

import net.lorrerel.GUI.util.icons.TooltipIcon;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.Role;
import net.lorrerel.JXDK.attributes.AbstractNodeAttribute;
import net.lorrerel.JXDK.attributes.EffectivePermissionsAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.authorization.Permission;

public class AccessControlIconAttribute extends AbstractNodeAttribute<TooltipIcon> {
	
	/**
	 * The raw cast gives the shared effective-permissions instance the permission-collection type
	 * this class reads; the constructor reuses its keys.
	 */
	private static final NodeAttribute<Collection<Permission>> wrappedAttribute = (NodeAttribute) EffectivePermissionsAttribute.getInstance();
	
	public AccessControlIconAttribute() {
		super(wrappedAttribute.getKeys(), TooltipIcon.class);
	}
	
	@Override
	public TooltipIcon get(Node node) throws CommandFailedException, PropertyNotSetException {
		return getInternal(node, node.properties().getAll(getKeys()));
	}
	
	public TooltipIcon get(Node node, TooltipIcon defaultValue) throws CommandFailedException {
		return getInternal(node, node.properties().getAll(getKeys()), defaultValue);
	}

	@Override
	public TooltipIcon getInternal(Node node, PropertyMap valueMap) throws CommandFailedException, PropertyNotSetException {
		// This strict variant passes whatever the wrapped attribute returns straight to
		// convertValue, so a null collection yields a null icon.
		return convertValue(JXDKUtilities.isCurrentUserAdmin(node, true), wrappedAttribute.getInternal(node, valueMap));
	}
	
	public TooltipIcon getInternal(Node node, PropertyMap valueMap, TooltipIcon defaultValue) throws CommandFailedException {
		boolean isAdministrator = JXDKUtilities.isCurrentUserAdmin(node, true);
		Collection<Permission> permissions = wrappedAttribute.getInternal(node, valueMap, null);
		// Only a non-admin with no permissions falls back to defaultValue; an administrator with
		// null permissions still gets null from convertValue, not the default.
		if (!isAdministrator && permissions == null) {
			return defaultValue;
		}
		return convertValue(isAdministrator, permissions);
	}
	
	private TooltipIcon convertValue(boolean isAdministrator, Collection<Permission> permissions) {
		if (permissions == null)
			return null;
		
		Role role = AuthorizationUtils.getEquivalentRole(isAdministrator, permissions);
		// When no equivalent role is found there is no icon, so callers must handle null.
		if (role == null)
			return null;
		return new TooltipIcon(WorkgroupIconMutator.getEffectiveRoleIcon(role), role.getName());
	}

}
