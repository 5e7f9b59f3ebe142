/*
 * Holds a list of clips and, when executed against a clip model, removes each of them one by one.
 */
package com.dratetro.editor.model.executor;

import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.ClipAccessor;
import com.dratetro.editor.model.ClipModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.common.ToStringHelper;

class RemoveClipExecutor implements ClipAccessor.Executor<Void>
{
	private final Collection<Clip> clips;
	
	RemoveClipExecutor( Collection<? extends Clip> clips )
	{
		if ( clips == null )
		{
			throw new NullPointerException( "clips" );
		}
		
		// Copied on construction, so later changes to the caller's collection do not alter what is
		// removed.
		this.clips = new ArrayList<Clip>( clips );
	}
	
	public Collection<Clip> getClips()
	{
		return Collections.unmodifiableCollection( clips );
	}
	
	public Void execute( ClipModel model )
	{
		// Clips reach removeClip in the copy's iteration order.
		for ( Clip clip : clips )
		{
			model.removeClip( clip );
		}
		
		return null;
	}

	@Override
	public String toString()
	{
		return new ToStringHelper( this ).appendProperties( this ).toString();
	}
}
