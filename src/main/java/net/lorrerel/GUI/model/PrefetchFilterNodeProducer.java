/*
 * Producer over a node collection that always has a filter and uses it to decide which newly added
 * nodes appear. On an add event it prefetches the keys that both the consumer and the filter read,
 * selects the matching nodes, and sends them to the GUI in blocks; nothing is sent when none
 * match.
 */
package net.lorrerel.GUI.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.filters.NodeFilter;

public class PrefetchFilterNodeProducer extends NodeCollectionNodeProducer
{
	private static final Logger LOG = Logger.getLogger( PrefetchFilterNodeProducer.class.getName() );
	
	public PrefetchFilterNodeProducer( NodeFilter nodeFilter, NodeCollection nodeCollection, Node eventNode )
	{
		super( nodeCollection, eventNode );
		// The filter is required because toNodeCollection reads its keys on every add event.
		if( nodeFilter == null )
		{
		    throw new NullPointerException( "filter" );
		}
		setNodeFilter( nodeFilter );
	}
	
    public void nodesAdded( NodeEvent event )
    {
        List<Node> nodes = event.getNodeList();
        try
        {
            NodeGenerator collection = toNodeCollection( nodes );
            // The filtered generator is collected into a list so emptiness can be checked before
            // the GUI call.
            List<Node> nodeToAdd = (List)Algorithms.toCollection( collection.select( this.getNodeFilter() ), new ArrayList() );
            if( !nodeToAdd.isEmpty() )
            {
                addToGUIInBlocks( nodeToAdd, null );
            }
        }
        catch( InterruptedCommandException ex )
        {
        }
        catch( CommandFailedException ex )
        {
            // Only command failures are reported; interrupts and vetoes are dropped without a
            // message.
            LOG.log( Level.SEVERE, "", ex );
            ShowMessageDialogInvoker.handleException( ex );
        }
        catch( OperationVetoException ex )
        {
        }
    }

	protected NodeGenerator toNodeCollection( List<Node> nodes )
            throws CommandFailedException
    {
        Collection<PropertyKey> keys = new ArrayList<PropertyKey>();
        // The consumer may be unset, in which case only the filter's keys are prefetched; keys
        // read by both may appear twice in the list.
        if ( getConsumer() != null)
        {
            keys.addAll( getConsumer().getKeys() );
        }
        keys.addAll( getNodeFilter().getKeys() );
        return NodeListNodeCollection.createPrefetchGenerator( nodes, keys );
    }
}
