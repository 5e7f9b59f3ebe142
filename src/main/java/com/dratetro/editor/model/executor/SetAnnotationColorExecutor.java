/*
 * Recolours the visible annotations among a given set of IDs, and writes a rebuilt annotation back
 * to the model only where the colour actually differs.
 */
package com.dratetro.editor.model.executor;

import com.dratetro.editor.model.AnnotationAccessor;
import com.dratetro.editor.model.AnnotationData;
import com.dratetro.editor.model.AnnotationModel;
import com.dratetro.workgroup.media.util.UMID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.commands.annotations.AnnotationColor;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.FrameAnnotation;
import net.lorrerel.common.ToStringHelper;

final class SetAnnotationColorExecutor implements AnnotationAccessor.Executor<Void>
{
	private final Collection<UMID> ids;
	private final AnnotationColor newColor;
	
	SetAnnotationColorExecutor( Collection<UMID> ids, AnnotationColor newColor )
	{
		if ( ids == null )
		{
			throw new NullPointerException( "ids" );
		}
		if ( newColor == null )
		{
			throw new NullPointerException( "newColor" );
		}
		
		// Checked only when the JVM runs with assertions enabled; otherwise null IDs pass through
		// to the model.
		assert !ids.contains( null );
		
		this.ids = new ArrayList<UMID>( ids );
		this.newColor = newColor;
	}
	
	public Collection<UMID> getIds()
	{
		return Collections.unmodifiableCollection( ids );
	}

	public AnnotationColor getNewColor()
	{
		return newColor;
	}

	@Override
	public Void execute( AnnotationAccessor.Param param )
	{
		AnnotationModel model = param.getModel();
		
		// Only the requested IDs are fetched, and of those only the visible ones are updated.
		AnnotationData data = model.getAll( ids );
		for ( AnnotationInfo info : data.getAllVisible() )
		{
			// Reference comparison; an annotation that already carries newColor is skipped, so no
			// update is issued for it.
			if ( info.getAnnotation().getColor() != newColor )
			{
				FrameAnnotation.Builder builder = new FrameAnnotation.Builder( info.getAnnotation() );
				builder.color( newColor );
				
				// The builder starts from the existing annotation, so every field but the colour
				// carries over, and the thumbnail URL is reused unchanged.
				model.updateOrAdd( new AnnotationInfo( builder.create(), info.getThumbnailURL() ) );
			}
		}
		
		return null;
	}

	@Override
	public String toString()
	{
		return new ToStringHelper( this ).appendProperties( this ).toString();
	}
}
