/*
 * Creates the player for one media item by running a create-player command built from the timeline
 * model. A CommandFailedException is rethrown as CreatePlayerFailedException, and a veto is
 * treated as impossible.
 */
package com.dratetro.application.event;

import com.dratetro.editor.model.DbCreatePlayerCommand;
import com.dratetro.editor.model.Media;
import com.dratetro.editor.ui.model.TimelineModel;
import com.dratetro.player.ui.media.ExtendedPlayer;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;

public class MediaPlayerFactory extends AbstractPlayerFactory
{
	private final Media media;
	private final TimelineModel model;

	public MediaPlayerFactory(final Media media, final TimelineModel model)
	{
		if(media == null) throw new NullPointerException("media");
		if(model == null) throw new NullPointerException("model");
		this.media = media;
		this.model = model;
	}

	@Override
	protected ExtendedPlayer internalCreate() throws PlayerFactory.CreatePlayerFailedException
	{
		try
		{
			final DbCreatePlayerCommand cmd = DbCreatePlayerCommand.create(model);
			// The null response handler means no user responses are handled while the command
			// runs.
			return cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, media);
		}
		catch(CommandFailedException e)
		{
			// Wraps the cause, so callers see only the factory's own checked exception.
			throw new PlayerFactory.CreatePlayerFailedException(e);
		}
		catch(OperationVetoException e)
		{
			// should never happen: Command should be runnable
			throw new AssertionError(e);
		}
	}
	
}
