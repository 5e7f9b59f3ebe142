/*
 * Removes a fixed set of annotations, given by ID, from the model when run through the annotation
 * accessor.
 */
package com.dratetro.editor.model.executor;

import com.dratetro.editor.model.AnnotationAccessor;
import com.dratetro.workgroup.media.util.UMID;

import java.util.Collection;

import net.lorrerel.common.ToStringHelper;

final class RemoveAnnotationExecutor implements AnnotationAccessor.Executor<Void>
{
	private final Collection<UMID> ids;
	
	RemoveAnnotationExecutor( Collection<UMID> ids )
	{
		if ( ids == null )
		{
			throw new NullPointerException( "ids" );
		}
		
		assert !ids.contains( null );
		
		// The caller's collection is kept as given rather than copied, so its contents are read
		// only when execute runs.
		this.ids = ids;
	}
	
	@Override
	public Void execute( AnnotationAccessor.Param param )
	{
		param.getModel().removeAll( ids );
		
		return null;
	}

	@Override
	public String toString()
	{
		return new ToStringHelper( this ).appendProperties( this ).toString();
	}
}
