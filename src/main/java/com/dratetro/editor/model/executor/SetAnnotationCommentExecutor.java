/*
 * Sets one comment text on the visible annotations among a given set of IDs, and rebuilds and
 * writes back only those whose comment differs.
 */
package com.dratetro.editor.model.executor;

import com.dratetro.editor.model.AnnotationAccessor;
import com.dratetro.editor.model.AnnotationData;
import com.dratetro.editor.model.AnnotationModel;
import com.dratetro.workgroup.media.util.UMID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.FrameAnnotation;
import net.lorrerel.common.ToStringHelper;

class SetAnnotationCommentExecutor implements AnnotationAccessor.Executor<Void>
{
	private final Collection<UMID> ids;
	private final String newComment;
	
	/**
	 * Java requires the delegating call to come first, so a null id is caught afterwards: with
	 * assertions enabled the contains(null) assert in the other constructor fires first, otherwise
	 * the NullPointerException here is thrown.
	 */
	public SetAnnotationCommentExecutor( UMID id, String newComment )
	{
		this( Collections.singletonList( id ), newComment );
		
		if ( id == null )
		{
			throw new NullPointerException( "id" );
		}
	}
	
	SetAnnotationCommentExecutor( Collection<UMID> ids, String newComment )
	{
		if ( ids == null )
		{
			throw new NullPointerException( "ids" );
		}
		if ( newComment == null )
		{
			throw new NullPointerException( "newComment" );
		}
		
		assert !ids.contains( null );
		
		// Copied, so neither the singleton list nor a caller's collection is referenced after
		// construction.
		this.ids = new ArrayList<UMID>( ids );
		this.newComment = newComment;
	}
	
	public Collection<UMID> getIds()
	{
		return Collections.unmodifiableCollection( ids );
	}

	public String getNewComment()
	{
		return newComment;
	}

	@Override
	public Void execute( AnnotationAccessor.Param param )
	{
		AnnotationModel model = param.getModel();
		
		AnnotationData data = model.getAll( ids );
		for ( AnnotationInfo info : data.getAllVisible() )
		{
			// newComment is never null, so calling equals on it copes with an annotation whose
			// comment is null; that annotation counts as different and is updated.
			if ( !newComment.equals( info.getAnnotation().getComment() ) )
			{
				FrameAnnotation.Builder builder = new FrameAnnotation.Builder( info.getAnnotation() );
				builder.comment( newComment );
				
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
