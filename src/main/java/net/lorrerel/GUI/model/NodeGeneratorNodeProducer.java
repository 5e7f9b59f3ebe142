/*
 * Producer that fills the table from a node generator. When first constructed on a worker, it runs
 * the generator through the current filter and hands the result, with the event node, to the UI
 * with events enabled.
 */
package net.lorrerel.GUI.model;

import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.filters.NodeFilter;

public class NodeGeneratorNodeProducer extends CachedNodeProducer
{
	private final NodeGenerator nodeGenerator;
	
	public NodeGeneratorNodeProducer( NodeGenerator nodeGenerator )
	{
		this( nodeGenerator, (NodeFilter) null );
	}

	public NodeGeneratorNodeProducer( NodeGenerator nodeGenerator, NodeFilter nodeFilter )
	{
		this( nodeGenerator, (Node) null, nodeFilter );
	}
	
    public NodeGeneratorNodeProducer( NodeGenerator nodeGenerator, Node eventNode, NodeFilter nodeFilter )
    {
        super( nodeFilter );
        setEventNode( eventNode );
        // The check runs after the superclass and event node are already set, so a null generator
        // fails only at this point.
        if( nodeGenerator == null )
        {
            throw new NullPointerException( "nodeGenerator" );
        }
        this.nodeGenerator = nodeGenerator; 
    }
    
    protected NodeGenerator getNodeGenerator()
    {
        return nodeGenerator;
    }
    
    protected Object initialConstruct( AvidSwingWorker worker ) throws Exception
    {
        addToUI( worker, getNodeGenerator().select(getNodeFilter()), getEventNode(), true );
        return null;
    }

}
