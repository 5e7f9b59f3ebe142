/*
 * Builds AnnotationPermission objects: two fixed ones that grant or refuse everything, and one
 * made from the highest write permissions that GetHighestWritePermissionsCommand returns for a
 * node.
 */
package com.dratetro.editor.model.permission;

import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.authorization.Permission;
import net.lorrerel.JXDK.commands.GetHighestWritePermissionsCommand;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;

public class AnnotationPermissions
{
	public static AnnotationPermission allowAll()
	{
		return new SimpleAnnotationPermission( true, true );
	}
	
	public static AnnotationPermission denyAll()
	{
		return new SimpleAnnotationPermission( false, false );
	}
	
	public static AnnotationPermission createHighest( DbNode node ) throws CommandFailedException
	{
		if ( node == null )
		{
			throw new NullPointerException( "node" );
		}
		
		try
		{
			// The command result is used as a Set of Permission without a checked cast, hence the
			// suppressed warning.
			@SuppressWarnings( "unchecked" )
			Set<Permission> permissions = GetHighestWritePermissionsCommand.create().execute( ResponseHandler.NULL_RESPONSE_HANDLER, node );
			
			return new DefaultAnnotationPermission( permissions );
		}
		catch ( OperationVetoException e )
		{
			throw new AssertionError( e );
		}
	}
	
	/**
	 * Holds two fixed flags; the per-annotation check ignores its argument and returns the general
	 * modify flag.
	 */
	private static class SimpleAnnotationPermission implements AnnotationPermission
	{
		private final boolean canModify;
		private final boolean canCreate;
		
		private SimpleAnnotationPermission( boolean canModify, boolean canCreate )
		{
			this.canModify = canModify;
			this.canCreate = canCreate;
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

}
