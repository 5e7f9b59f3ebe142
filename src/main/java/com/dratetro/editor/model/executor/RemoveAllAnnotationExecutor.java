/*
 * Removes every annotation the model reports as visible: it reads the whole annotation set, turns
 * its visible entries into IDs and passes them to the model's bulk removal.
 */
package com.dratetro.editor.model.executor;

import com.dratetro.editor.model.AnnotationAccessor;
import com.dratetro.editor.model.AnnotationData;
import com.dratetro.editor.model.MediaFunctions;
import com.dratetro.workgroup.media.util.UMID;

import java.util.Collection;

final class RemoveAllAnnotationExecutor implements AnnotationAccessor.Executor<Void>
{
	@Override
	public Void execute( AnnotationAccessor.Param param )
	{
		AnnotationData data = param.getModel().getAll();
		Collection<UMID> ids = MediaFunctions.toIdCollection( data.getAllVisible() );
		param.getModel().removeAll( ids );
		return null;
	}
}
