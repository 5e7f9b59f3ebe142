/*
 * Writes a list of annotation infos onto a movie asset. The visitor from internalCommand resolves
 * a link to its target. It rejects any asset file whose MIME type is not a master clip, subclip,
 * group, sequence or stereoscopic clip by throwing CommandFailedException. Otherwise it sends a
 * create-annotations request with the stored list and the duplicate-locator flag.
 */
package net.lorrerel.JXDK.commands.annotations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.filters.Filters;

/**
 * <p>
 * This command sets a list of annotations to a specified movie, as 
 * specified by the client application.
 * </p>
 *
 */
public class SetAnnotationsCommand extends AbstractCommand<Void>
{

	/**
	 * Creates a command.
	 */
	protected SetAnnotationsCommand()
	{
	}

	public static SetAnnotationsCommand create(Collection<? extends AnnotationInfo> annotations)
	{
		final SetAnnotationsCommand result = new SetAnnotationsCommand();
		result.setAnnotationInfo(annotations);
		return result;
	}

	public void setAnnotationInfo(Collection<? extends AnnotationInfo> annotations)
	{
		// Copying into a new list keeps later changes to the caller's collection out of the
		// request. A null collection fails here with NullPointerException from the ArrayList
		// constructor.
		this.annotations = Collections.unmodifiableList(
				new ArrayList<AnnotationInfo>(annotations));
	}
	private List<AnnotationInfo> annotations;

	public void setRemoveDuplicateLocators(boolean remove)
	{
		removeDuplicateLocators = remove;
	}
	/**
	 * Defaults to true and is passed unchanged to the request.
	 */
	private boolean removeDuplicateLocators = true;

	@Override
	protected AbstractVisitorCommand<Void> internalCommand()
	{
		return new AbstractVisitorCommand<Void>()
		{
			@Override
			public void visitLink(LinkNode node) throws
					CommandFailedException, OperationVetoException
			{
				node.acceptOnTarget(this);
			}

			@Override
			public void visitAbstractAssetFile(AbstractAssetFileNode node)
					throws CommandFailedException, OperationVetoException
			{
				// The type check runs before any request is built, so no create request is sent
				// for an unsupported asset. The message names the node's MIME type.
				if(!acceptType(node))
					throw new CommandFailedException("Cannot set annotations "
							+ "because type is not supported: "
							+ MimeTypeAttribute.getInstance().get(node));
				
				getNodeAccessor().requests(node)
					.createAnnotations()
						.setAnnotations(annotations)
						.setRemoveDuplicateLocators(removeDuplicateLocators)
						.execute();
			}

			private boolean acceptType(AbstractAssetFileNode node)
					throws CommandFailedException
			{
				// A new filter is built on each call. Only these six MIME types pass.
				return Filters.acceptMimeTypes(
						InterplayMimeType.MASTERCLIP,
						InterplayMimeType.SUBCLIP,
						InterplayMimeType.GROUP,
						InterplayMimeType.SEQUENCE,
						InterplayMimeType.STEREOSCOPIC_MASTERCLIP,
						InterplayMimeType.STEREOSCOPIC_SUBCLIP)
					.accept(node);
			}
		};
	}

	/**
	 * Follows at most one link to its target. It returns null when the resulting node is not an
	 * asset file, for example a link whose target is some other kind of node.
	 */
	static private AbstractAssetFileNode resolveNode(Node n) throws
			CommandFailedException
	{
		AbstractAssetFileNode asset = null;
		if ( n instanceof LinkNode )
			n = ((LinkNode) n).getTarget();
		if ( n instanceof AbstractAssetFileNode )
			asset = (AbstractAssetFileNode) n;
		return asset;
	}
}
