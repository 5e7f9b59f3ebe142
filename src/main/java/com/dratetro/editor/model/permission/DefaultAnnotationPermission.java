/*
 * Turns a permission collection into two flags, read once at construction: modify from
 * CAN_MODIFY_LOCATORS and create from CAN_CREATE_LOCATORS.
 */
package com.dratetro.editor.model.permission;

import java.util.Collection;

import net.lorrerel.JXDK.authorization.Permission;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;

class DefaultAnnotationPermission implements AnnotationPermission
{
	private final boolean canCreate;
	private final boolean canModify;
	
	DefaultAnnotationPermission( Collection<Permission> permissions )
	{
		if ( permissions == null )
		{
			throw new NullPointerException( "permissions" );
		}
		
		this.canModify = permissions.contains( Permission.CAN_MODIFY_LOCATORS );
		this.canCreate = permissions.contains( Permission.CAN_CREATE_LOCATORS );
	}

	@Override
	public boolean canModify()
	{
		return this.canModify;
	}

	@Override
	public boolean canModify( AnnotationInfo annotation )
	{
		return canModify();
	}

	@Override
	public boolean canCreate()
	{
		return this.canCreate;
	}
}
