/*
 * Declares permission checks for modifying annotations, in general or one at a time, and for
 * creating them.
 */
package com.dratetro.editor.model.permission;

import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;

public interface AnnotationPermission 
{
	boolean canModify();
	
	boolean canModify( AnnotationInfo annotation );

	boolean canCreate();
}
