/*
 * Lists the media of a database item whose forward mime type is master clip, group or rendered
 * effect, using a mobMedia request. Any other type stops the visit with an AssertionError.
 */
package net.lorrerel.JXDK.commands;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.PropertyKey;

public class GetMobMediaCommand extends AbstractCommand<List<? extends MediaNode>>
{
	/**
	 * Read-only list of accepted mime types; it is used as the guard in visitDbItem.
	 */
	public static final List<InterplayMimeType> MOB_TYPES = Collections.unmodifiableList(
		Arrays.asList(InterplayMimeType.MASTERCLIP,
			InterplayMimeType.GROUP, InterplayMimeType.RENDEREDEFFECT)
	);

	public static GetMobMediaCommand create()
	{
		CommandFactory factory = CommandFactory.getInstance();
		return factory.createParam(GetMobMediaCommand.class);
	}

	@Override
	protected AbstractVisitorCommand<List<? extends MediaNode>> internalCommand()
	{
		return new AbstractVisitorCommand<List<? extends MediaNode>>()
		{
			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException
			{
				// A missing property is passed on as null. Unless InterplayMimeType.get maps null
				// to one of MOB_TYPES, the check fails and the message shows "null".
				String mt = node.properties().getString(PropertyKey.MIMETYPE_FORWARD, null);
				if( !GetMobMediaCommand.MOB_TYPES.contains(InterplayMimeType.get(mt)) )
					throw new AssertionError("unsupported mime type: " + mt);
				List<? extends MediaNode> media = getNodeAccessor().requests(node).mobMedia().execute().media();
				setResult(media);
			}
		};
	}
}
