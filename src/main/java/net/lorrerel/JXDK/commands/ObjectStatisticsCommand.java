/*
 * Fetches per-type object statistics for a project from the server. The inherited execute runs the
 * visitor built by internalCommand; when it visits a project node, it sends an object statistics
 * request through the node accessor with the command's response handler and stores the returned
 * ObjectStatistics list as the command result.
 */
package net.lorrerel.JXDK.commands;

import java.io.IOException;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.requests.ObjectStatisticsResponse;

import org.xml.sax.SAXException;

public class ObjectStatisticsCommand extends AbstractCommand<List<ObjectStatistics>> {

	private ProjectNode projectNode = null;
	
  public static final PropertyKey OBJECT_COUNT_TOTAL = PropertyKey.get( "ObjectCountTotal" , 0 );
	
	protected ObjectStatisticsCommand() {
		// nur ueber Factory
	}
	
	public static ObjectStatisticsCommand create() {		
		CommandFactory factory = CommandFactory.getInstance();
		return factory.createParam(ObjectStatisticsCommand.class);		
	}
	
	public void setProjectNode(ProjectNode projectNode) {		
		this.projectNode = projectNode;
	}
	
	public ProjectNode getProjectNode() {
		return projectNode;
	}
	
	public List<ObjectStatistics> executeObjectStatistics( ResponseHandler respHandler, Node projNode ) throws CommandFailedException, 
		OperationVetoException, IOException, SAXException {

		// Delegates to AbstractCommand.execute and casts its result back to the statistics list.
		return (List) super.execute( respHandler, projNode );
	}
			
	/**
	 * Each call builds a fresh visitor, and only visitProject is defined on it.
	 */
	protected AbstractVisitorCommand<List<ObjectStatistics>> internalCommand() {
		return new AbstractVisitorCommand<List<ObjectStatistics>>() {

	    public void visitProject(ProjectNode node) throws CommandFailedException,  OperationVetoException {        

	      ResponseHandler responseHandler = getHandler();
	      // The request is bracketed by two operation events for this command's operation id,
	      // flagged true before it and false after it; if the request throws, the closing event is
	      // not fired.
	      responseHandler.fireOperationEvent( node, ObjectStatisticsCommand.this.getOperationId(), true, null, 2 );
	      
	      ObjectStatisticsResponse response = getNodeAccessor().requests(node).objectStatistics().setResponseHandler(getHandler()).execute();

	      List<ObjectStatistics> res = response.getStatistics();              
	      setResult( res );
	      responseHandler.fireOperationEvent( node, ObjectStatisticsCommand.this.getOperationId(), false, null, 0 );
	    }        
	  };
	}
}
