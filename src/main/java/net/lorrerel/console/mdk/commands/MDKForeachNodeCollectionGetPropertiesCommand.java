/*
 * Writes, for one node of a collection, a single variant pair to a stream that was set beforehand.
 * The first half identifies the node, either as the node itself or as its moniker string. The
 * second half is a list of the requested property values, optionally preceded by a link target's
 * moniker. execute resolves a project id, builds both halves and writes the pair, returning null
 * in every case; a node that cannot be described is skipped by returning before anything is
 * written. setOutputStream and setSessionId must be called before execute, because the stream and
 * the session id feed every write and lookup.
 */
package net.lorrerel.console.mdk.commands;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.console.mdk.MDKSession;
import net.lorrerel.console.mdk.MDKSessionManager;
import net.lorrerel.console.mdk.exceptions.InvalidObjectIdException;
import net.lorrerel.console.mdk.hppObjects.MDKHPPVariantObject;
import net.lorrerel.console.mdk.hppObjects.MDKHPPVariantPairObject;

/**
 * MDKForeachNodeCollectionGetPropertiesCommand
 * <p/>
 * <i>No Javadoc comments are given, see the documented interface.</i>
 *
 */
public class MDKForeachNodeCollectionGetPropertiesCommand implements MDKForeachBaseCommand {
    private OutputStream os;
    /**
     * Holds PropertyKey objects that are read in list order; each one becomes one entry of the
     * written value list.
     */
    private List propertyList;
    private boolean returnMonikers;
    private boolean returnTargetMonikers;
    private int sessionId;
	/**
	 * -1 means no id is known, so execute looks the id up for each node through the session.
	 */
	private long projectId;
	private Node refNode;

    /**
     * Both ids start at -1 and the stream at null, so the setters must run before execute.
     */
    public MDKForeachNodeCollectionGetPropertiesCommand(Node node, List propertyList, boolean returnMonikers,
                                                        boolean returnTargetMonikers) {
    	
    	this.refNode = node;
        this.propertyList = propertyList;
        this.returnMonikers = returnMonikers;
        this.returnTargetMonikers = returnTargetMonikers;
        this.os = null;
        this.sessionId = -1;
        this.projectId = -1;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.os = outputStream;
    }

    public OutputStream getOutputStream() {
        return os;
    }

    public void setSessionId(int sId) {
        this.sessionId = sId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public Object execute(ResponseHandler responseHandler, Node node) throws CommandFailedException, OperationVetoException {
        try {
        	
        	// Workspace, server and project nodes are written with project id 0; any other node
        	// gets the id of the project that contains it.
        	long projID = projectId;
        	if ((node instanceof WorkspaceNode)||
        		 (node instanceof ServerNode)||
        		 (node instanceof ProjectNode)) 
        		projID = 0;
        	else
        	if (this.projectId == -1) {
	        	// get the project node of the given node
        		ProjectNode project = JXDKUtilities.getProjectNode(node);
        		
	        	// find its local corresponding id
	        	MDKSession session = MDKSessionManager.getInstance().getSession(new Integer(sessionId));
	        	// An InvalidObjectIdException raised inside the try block is rethrown below as a
	        	// CommandFailedException.
	        	projID = session.findIdOfProjectNode(project);

        	}

        	
            MDKHPPVariantObject varFirst = null;
            if (this.returnMonikers) {
                // monikers are only created for database nodes
                if (!(node instanceof DbNode)) {
                    // Returning here, before the write, means such a node adds no pair to the
                    // stream at all.
                    return null;
                }
                try {
                    ObjectMoniker mon = new ObjectMoniker(node);
                    String strMon = mon.toString();
                    varFirst = new MDKHPPVariantObject(this.sessionId, projID, strMon);
                } catch (IllegalArgumentException ex) {
                    // A node for which no moniker can be built is skipped in the same way.
                    return null;
                }
            } else {
                // use the node itself
                varFirst = new MDKHPPVariantObject(this.sessionId, projID, node);
            }

            // The reader relies on this order: with target monikers on and two property keys the
            // list is [target moniker, value1, value2], and without them it is just [value1,
            // value2].
            ArrayList propList = new ArrayList();

            // do we also need the target's moniker return value ?
            if (this.returnTargetMonikers) {
                // create target monikers
                String targetMoniker = "";
                // in case of a non link node, the moniker is an empty string
                if (node instanceof LinkNode) {
                    Node dbNode = ((LinkNode) node).getTarget();
                    if (dbNode == null) {
                        // A link whose target is null is skipped entirely, even though its first
                        // half was already built.
                        return null;
                    }

                    ObjectMoniker mon = new ObjectMoniker(dbNode);
                    targetMoniker = mon.toString();
                }
                // Non-link nodes still get an empty string here, so the property values keep the
                // same positions for every node.
                propList.add(targetMoniker);
            }
            
            NodeProperties props = node.properties();
            int pos;
            int size = this.propertyList.size();
            for (pos = 0; pos < size; pos++) {
                PropertyKey propKey = (PropertyKey) this.propertyList.get(pos);
                // "" is passed as the fallback, so each requested key yields exactly one entry.
                Object propValue = props.get(propKey, "");
                propList.add(propValue);
            }
            // create a variant container for the corresponding item
            MDKHPPVariantObject varSecond = new MDKHPPVariantObject(this.sessionId, projID, propList);
            // create a variant pair
            MDKHPPVariantPairObject varPair = new MDKHPPVariantPairObject(varFirst, varSecond);
            // The stream is wrapped anew on each call, and one pair is written per node.
            varPair.write(new DataOutputStream(this.os));
        } catch (IOException ioe) {
            throw new CommandFailedException("IOException occurred", ioe);
		} catch (InvalidObjectIdException ex) {
            throw new CommandFailedException("the corresponding project could not be found", ex);
		}

        return null;
    }
}
