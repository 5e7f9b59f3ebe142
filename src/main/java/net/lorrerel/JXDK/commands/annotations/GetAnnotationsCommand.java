/*
 * Fetches the annotations of one asset as a map keyed by UMID. The visitor from internalCommand
 * follows a link node to its target. On an asset file node it sends a get-annotations request
 * carrying the thumbnail flag and stores the response's map as the command result.
 */
package net.lorrerel.JXDK.commands.annotations;

import com.dratetro.workgroup.media.util.UMID;

import java.util.Map;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.requests.GetAnnotationsResponse;

/**
 * <p>
 * This command retrieves the annotations belonging to a specified movie.
 * </p>
 *
 * 
 */
public class GetAnnotationsCommand extends AbstractCommand<Map<UMID, AnnotationInfo>>
{
    /**
     * Creates a command.
     */
    protected GetAnnotationsCommand()
    {
    }

    public static GetAnnotationsCommand create()
    {
        return new GetAnnotationsCommand();
    }

    /**
     * Defaults to false. The visitor reads this field only when it reaches the asset, so it must
     * be set before the command runs.
     */
    private boolean retrieveThumbnails = false;

    public boolean isRetrieveThumbnails()
    {
        return retrieveThumbnails;
    }

    /**
     * Returns this command so the setter can be chained after create().
     */
    public GetAnnotationsCommand setRetrieveThumbnails(boolean retrieveThumbnails)
    {
        this.retrieveThumbnails = retrieveThumbnails;
        return this;
    }

    @Override
    protected AbstractVisitorCommand<Map<UMID, AnnotationInfo>> internalCommand()
    {
        return new AbstractVisitorCommand<Map<UMID, AnnotationInfo>>()
        {
            @Override
            public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException
            {
                // A link holds no annotations of its own. Dispatching to its target lets the
                // asset-file visit below handle the request.
                node.acceptOnTarget(this);
            }

            @Override
            public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException
            {
                final GetAnnotationsResponse response =
                    getNodeAccessor().requests(node)
                        .getAnnotations()
                        .setRetrieveThumbnails(retrieveThumbnails)
                        .execute();
                final Map<UMID, AnnotationInfo> result = response.getAnnotations();
                setResult(result);
            }
        };
    }
}
