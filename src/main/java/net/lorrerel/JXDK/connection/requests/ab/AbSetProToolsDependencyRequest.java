/*
 * Records a forward-link dependency from the cached source node to the request's target node. If
 * either end is a LinkNode, it is first replaced by its getTarget result, so the dependency joins
 * the linked-to objects rather than the links. The target is wrapped in an ObjectMoniker and
 * combined with a fixed usage label and type into a Dependency. That Dependency is added to the
 * source's dependency collection, and the resolved target is returned in the response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.SetProToolsDependencyRequest;
import net.lorrerel.JXDK.connection.requests.SetProToolsDependencyResponse;
import net.lorrerel.JXDK.ref.Dependency;
import net.lorrerel.JXDK.ref.DependencyType;
import net.lorrerel.JXDK.ref.ObjectMoniker;

/**
 * An Avid Bridge implementation of
 * {@link net.lorrerel.JXDK.connection.requests.SetProToolsDependencyRequest}.
 */
public class AbSetProToolsDependencyRequest extends
    SetProToolsDependencyRequest
{
    private static final Logger LOG =
        Logger.getLogger( AbSetProToolsDependencyRequest.class.getName() );

    /**
     * Usage label stored on every dependency this request creates.
     */
    private static final String USAGE = "Master and Pro Tools Sequence";

    private static final DependencyType TYPE = DependencyType.TYPE_FORWARD_LINK;

    private AbRequestFactory requests;

    /**
     * Constructs a new AbSetProToolsDependencyRequest with the given
     * {@link AbRequestFactory}.
     */
    public AbSetProToolsDependencyRequest( AbRequestFactory requests )
    {
        this.requests = requests;

    }

    /*
     * (non-Javadoc)
     *
     * @see net.lorrerel.JXDK.connection.Request#execute()
     */
    @Override
    public SetProToolsDependencyResponse execute()
        throws CommandFailedException
    {
        LOG.log( Level.FINEST, "AbSetProToolsDependencyRequest executed" );

        // Unwrapping happens before the dependency is added, so a link source gets the dependency
        // on its target instead.
        Node source = requests.cached( DbNode.class );
        if ( source instanceof LinkNode )
        {
            source = ( ( LinkNode ) source ).getTarget();
        }
        Node targetNode = targetNode();
        // Only one level of link is unwrapped; if getTarget returns another LinkNode, that node is
        // used as it is.
        if ( targetNode instanceof LinkNode )
        {
            targetNode = ( ( LinkNode ) targetNode ).getTarget();
        }

        ObjectMoniker target = new ObjectMoniker( targetNode );

        Dependency dependency = new Dependency( target, USAGE, TYPE );

        source.dependencies().add( dependency );

        // The response carries the unwrapped target, not necessarily the node given to the
        // request.
        return new AbSetProToolsDependencyResponse( targetNode );
    }
}
