/*
 * Unchecked exception that carries only a message, so callers need no throws clause.
 */
package com.dratetro.editor.model.permission;

public final class AnnotationPermissionException extends RuntimeException
{
	public AnnotationPermissionException( String message )
	{
		super( message );
	}
}
