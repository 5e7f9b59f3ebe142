/*
 * Works out write permissions, or a link that passes a permission check, for an asset that may be
 * reachable through several LinkNodes. Both public operations start from the given node, then use
 * AvUtil.findLinkNodes and a visitor to gather every other link to the same asset, skipping the
 * start node, and test each link's effective permissions. findHighestWritePermissions unions the
 * write permissions across those nodes and stops as soon as one node holds all of
 * Permission.ALL_WRITE_PERMISSIONS. findModifiableNode returns the first link that passes a
 * PermissionChecker test. A node whose owner name matches the current user's name, ignoring case,
 * is treated as having the owner permissions. OperationVetoException from the traversal is
 * rethrown wrapped in CommandFailedException.
 */
package net.lorrerel.JXDK.authorization;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbLocalization;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.attributes.EffectivePermissionsAttribute;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;

public class AbPermissionUtils {
	
    private static final Logger LOG = Logger.getLogger( AbPermissionUtils.class.getName());		

	private static final EnumSet<Permission> ADDITIONAL_OWNER_PERMISSIONS = EnumSet.of(
			Permission.WRITE_LOCATORS,
			Permission.WRITE_DRMS,
			Permission.CAN_CREATE_LOCATORS,
			Permission.CAN_MODIFY_LOCATORS,
			Permission.CAN_CREATE_DRMS,
			Permission.CAN_MODIFY_DRMS,
			Permission.WRITE_ATTRIBUTES,
			Permission.WRITE_USER_ATTRIBUTES);  
	
	/**
	 * The result is the union of write permissions over the start node and the other links to its
	 * asset, or the first complete set found; it is empty when no node grants any write
	 * permission.
	 */
	public static Set<Permission> findHighestWritePermissions(DbNode initialNode) throws CommandFailedException {
		Set<Permission> localPermissions;
	
		EnumSet<Permission> highestWritePermissions = EnumSet.noneOf(Permission.class);

		// If init node is not an asset file node, then check its own permissions
		if (!(initialNode instanceof AbstractAssetFileNode)) {
			// A link or other non-asset node counts its own permissions first, and a complete set
			// returns at once without searching other links.
			localPermissions = getLocalWritePermissions(initialNode);
			if (localPermissions.containsAll(Permission.ALL_WRITE_PERMISSIONS)) {
				return localPermissions;
			}

			highestWritePermissions.addAll(localPermissions);
		}

		try {
			// get target if it is a link
			Node target = null;
			// A link is followed to its target, and an asset node serves as its own target; any
			// other node leaves target null, so only its own permissions count.
			if(initialNode instanceof LinkNode){
				target = ((LinkNode)initialNode).getTarget();
			}
			else if(initialNode instanceof AbstractAssetFileNode){
				target = initialNode;
			}
			
			if(target != null && target instanceof AbstractAssetFileNode){

				// collect the other links to the same asset
				final List<LinkNode> linkNodes = new ArrayList<LinkNode>();
	
				NodeCollection collection = AvUtil.findLinkNodes((AbstractAssetFileNode)target);
	
				collection.foreach(ResponseHandler.NULL_RESPONSE_HANDLER, 
						new AbstractVisitorCommand<Void>() {
					public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException {
						// The start node is skipped because its permissions were already counted
						// above.
						if(!node.equals(initialNode))
							linkNodes.add(node);
					}
				});
				for (LinkNode linkNode: linkNodes) {
					localPermissions = getLocalWritePermissions(linkNode);
					// The early return hands back this link's set, which may also include the
					// owner extras.
					if (localPermissions.containsAll(Permission.ALL_WRITE_PERMISSIONS)) {
						return localPermissions;
					}
			
					highestWritePermissions.addAll(localPermissions);
				}
			}
		} catch (OperationVetoException e) {
			throw new CommandFailedException(e);
		}
		
		return highestWritePermissions;
	}

	private static Set<Permission> getLocalWritePermissions(DbNode initialNode) throws CommandFailedException {
		// Check if has permission
		Set<Permission> permissions = EnumSet.copyOf(EffectivePermissionsAttribute.getInstance().get(initialNode));
		permissions.retainAll(Permission.ALL_WRITE_PERMISSIONS);

		
		// the owner additionally gets the owner permissions
		if (!permissions.containsAll(ADDITIONAL_OWNER_PERMISSIONS) && isOwner(initialNode)) {
			permissions.addAll(ADDITIONAL_OWNER_PERMISSIONS);
		}

		return permissions;
	}

    /**
     * Never throws for "not found" when the start node is a link; it falls back to that link.
     */
    public static LinkNode findModifiableNode(DbNode initialNode,
    		PermissionChecker permissionChecker) throws CommandFailedException{
        return findModifiableNode(initialNode, permissionChecker, false);
    }
        
	public static LinkNode findModifiableNode(DbNode initialNode,
			final PermissionChecker permissionChecker, boolean throwIfNotFound)
			throws CommandFailedException {
        // Maps each PermissionChecker constant to a test on a link's effective permissions; an
        // unlisted constant reaches default and fails every link.
        return findModifiableNode(initialNode, new ICheckPermission() {

			@Override
			public boolean hasPermission(LinkNode node)
					throws CommandFailedException {
				Collection<Permission> permissions;
				switch (permissionChecker) {
				case CheckInPermissionChecker:
					permissions = EffectivePermissionsAttribute.getInstance().get(node);
					// Check-in has no owner shortcut, unlike every other case below.
					return permissions.contains(Permission.WRITE_NEW_VERSIONS);
					
				case CreateLocatorPermissionChecker:
					permissions = EffectivePermissionsAttribute.getInstance().get(node);
					// An owner passes this check and the ones below it whatever its effective
					// permissions.
					return (permissions.contains(Permission.WRITE_LOCATORS) && permissions.contains(Permission.CAN_CREATE_LOCATORS)) || isOwner(node);
					
				case ModifyLocatorPermissionChecker:
					permissions = EffectivePermissionsAttribute.getInstance().get(node);
					return (permissions.contains(Permission.WRITE_LOCATORS) && permissions.contains(Permission.CAN_MODIFY_LOCATORS)) || isOwner(node);
					
				case CreateRestrictionPermissionChecker:
					permissions = EffectivePermissionsAttribute.getInstance().get(node);
					return (permissions.contains(Permission.WRITE_DRMS) && permissions.contains(Permission.CAN_CREATE_DRMS)) || isOwner(node);
					
				case ModifyRestricitonPermissionChecker:
					permissions = EffectivePermissionsAttribute.getInstance().get(node);
					return (permissions.contains(Permission.WRITE_DRMS) && permissions.contains(Permission.CAN_MODIFY_DRMS)) || isOwner(node);
					
				case SetPropertiesPermissionChecker:
					permissions = EffectivePermissionsAttribute.getInstance().get(node);
					return permissions.contains(Permission.WRITE_USER_ATTRIBUTES) || permissions.contains(Permission.WRITE_ATTRIBUTES) || isOwner(node);
					
				case DeletePermissionChecker:
					permissions = EffectivePermissionsAttribute.getInstance().get(node);
					return permissions.contains(Permission.DESTROY_MEDIA) || isOwner(node);
					
				default:
					break;
				}
				return false;
			}
		}, throwIfNotFound);
	}

	private interface ICheckPermission {
		public boolean hasPermission(LinkNode node) throws CommandFailedException;
	}

	/**
	 * Tests the start link first, then the other links in collection order, then either falls back
	 * to the start link or throws.
	 */
	private static LinkNode findModifiableNode(DbNode initialNode, ICheckPermission permissionChecker, boolean throwIfNotFound) throws CommandFailedException
	{
		// if initial node has permission then return it
		boolean isLinkNode = initialNode instanceof LinkNode;
		if (isLinkNode && permissionChecker.hasPermission((LinkNode)initialNode)) {
			return (LinkNode)initialNode;
		}
		
		try 
		{
			// collect the other links to the same asset
			final List<LinkNode> linkNodes = new ArrayList<LinkNode>();
			
	        // A start node that is not a link must be an AbstractAssetFileNode for this cast to
	        // succeed.
	        NodeCollection collection = AvUtil.findLinkNodes((AbstractAssetFileNode)(isLinkNode ? ((LinkNode)initialNode).getTarget() : initialNode));
	        
	        collection.foreach(ResponseHandler.NULL_RESPONSE_HANDLER, new AbstractVisitorCommand<Void>(){

	        	public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException
				{
					if(!node.equals(initialNode))
					{
						linkNodes.add(node);
					}
				}
	        });

	        for (LinkNode linkNode: linkNodes)
	        {
	        	if(permissionChecker.hasPermission(linkNode))
	        		return linkNode;
	        }
		} 
		catch (OperationVetoException e) 
		{
			throw new CommandFailedException(e);
		}

		// no link with the permission: fall back to the initial link unless asked to throw
		if (!throwIfNotFound && isLinkNode) {
			return (LinkNode)initialNode;
		}
		
        String errorStr = AbLocalization.getInstance().getString("net.lorrerel.JXDK.ExceptionMessage.AbPermissionUtils.InsufficientPermissions");
        // The message comes from the localized InsufficientPermissions key, and the numeric code
        // goes with it into the exception.
        throw new ServerCommandFailedException(errorStr, -1986460927, null);
	}
	
	private static boolean isOwner(DbNode node) throws CommandFailedException {
		String ownerName = node.properties().getString(PropertyKey.OWNER_NAME, null);
		// A missing owner name gives null here, and equalsIgnoreCase(null) returns false, so such
		// a node has no owner.
		return JXDKUtilities.getProjectNode(node).getCurrentUser().getName().equalsIgnoreCase(ownerName);
	}
}
