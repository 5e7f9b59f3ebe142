/*
 * Writes one batch of nodes from a kept NodeIterator as variant pairs: the first variant holds the
 * node or its moniker string, the second a list of the requested property values. Because the
 * iterator and settings live in fields, each write call resumes where the last one stopped. A
 * successful batch ends with a pair of delimiter variants; a failure instead ends with one variant
 * holding the exception.
 */
package net.lorrerel.console.mdk.hppObjects;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.collections.NodeIterator;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.console.mdk.MDKDelimiter;
import net.lorrerel.console.mdk.requests.MDKRequest;

/**
 * Iterate over a node collection in the Jxdk in the HPP context.
 *
 * This is a kind of a state machine, where we read properties and write them back
 * over the socket.
 *
 */
public class MDKHPPNodeCollectionGetNextPropertiesObject
        extends MDKHPPBaseVariantArrayOfVariantPairsObject {

    private static final Logger LOG = Logger.getLogger(MDKRequest.class.getName());
    private long projectID;
    private NodeIterator it;
    private int maxObjects;
    private ArrayList propertyList;
    private boolean retMonikers;
    private boolean retTargetMonikers;

    /**
     * With assertions enabled this constructor fails at once; otherwise it leaves the iterator and
     * property list null.
     */
    public MDKHPPNodeCollectionGetNextPropertiesObject() {
        //Should not be called
        assert false;

        projectID = 0;
        it = null;
        maxObjects = 0;
        propertyList = null;
        retMonikers = false;
        retTargetMonikers = false;
    }

    /**
     * props must hold PropertyKey values, since write casts each one; any other element type
     * reaches write as a ClassCastException, which is then written to the stream as a variant.
     */
    public MDKHPPNodeCollectionGetNextPropertiesObject(
            int sID, long pID,
            NodeIterator iterator, int maxObj,
            List props,
            boolean retMons,
            boolean retTargetMons) {

        projectID = pID;
        it = iterator;
        maxObjects = maxObj;

        //Keep our own copy of the property list
        propertyList = new ArrayList(props);
        retMonikers = retMons;
        retTargetMonikers = retTargetMons;
    }

    @Override
    public void write(DataOutputStream os) throws IOException {
        try {
            int counter = 0;

            // counter grows before the DbNode check, so skipped nodes still use up the batch: with
            // retMonikers set, maxObjects 3 and nodes DbNode, non-DbNode, DbNode, DbNode, only two
            // pairs are written and the last node waits for the next call.
            while (it.hasNext() && counter < maxObjects) {
                counter++;
                long projID = projectID;

                Node node = it.nextNode();

                // Workspace, server and project nodes are sent with project id 0 instead of the
                // stored one.
                if (node instanceof WorkspaceNode || node instanceof ServerNode || node instanceof ProjectNode) {
                    //This are objects that have no valid project IDs
                    projID = 0;
                }

                //The variantObject can be a moniker or an object
                MDKHPPVariantObject varFirst = null;
                // With retMonikers the first variant is the node's ObjectMoniker string and only
                // DbNodes are sent; otherwise the node itself is wrapped.
                if (retMonikers == true) {
                    if (node instanceof DbNode) {
                        try {
                            LOG.finer(
                                    "MDKHPPNodeCollectionGetNextPropertiesObject: " + node.getName() + ", "
                                            + node.properties().get(PropertyKey.DISPLAY_NAME_FORWARD, null) + ", " + node.toString());
                        }
                        catch (Exception e) {
                            //ignore on purpose, this is only logging
                        }
                        ObjectMoniker mon = new ObjectMoniker(node);
                        String strMon = mon.toString();
                        varFirst = new MDKHPPVariantObject(sessionId, projID, strMon);
                    }
                    else {
                        //Nodes that are no DbNode are skipped
                        continue;
                    }
                }
                else {
                    varFirst = new MDKHPPVariantObject(sessionId, projID, node);
                }
                ArrayList propList = new ArrayList();

                //Pass the target moniker

                if (retTargetMonikers) {
                    // When requested, this slot is filled for every node, empty for non-LinkNodes,
                    // so property values keep the same positions in each list.
                    String targetMoniker = "";
                    if (node instanceof LinkNode) {
                        ObjectMoniker mon = new ObjectMoniker(((LinkNode) node).getTarget());
                        targetMoniker = mon.toString();
                    }
                    //Add it to variantobjecst of the propList
                    propList.add(targetMoniker);
                }

                NodeProperties props = node.properties();
                int size = propertyList.size();
                for (int pos = 0; pos < size; ++pos) {
                    PropertyKey propKey = (PropertyKey) propertyList.get(pos);
                    // Each requested key adds one entry, with the empty string passed as the
                    // lookup default.
                    Object propValue = props.get(propKey, "");

                    //Add it to variantobjecst of the propList
                    propList.add(propValue);
                }

                MDKHPPVariantObject varSecond =
                        new MDKHPPVariantObject(sessionId, projID, propList);

                MDKHPPVariantPairObject varPair =
                        new MDKHPPVariantPairObject(varFirst, varSecond);

                // Each pair is written as soon as it is built, so pairs already sent stay in the
                // stream if a later node fails.
                varPair.write(os);
            }

        }
        catch (CommandFailedException ex) {
            // An IOException wrapped in a CommandFailedException is rethrown as itself, so stream
            // failures reach the caller instead of being written into the failing stream.
            Throwable cause = ex.getCause();

            if (cause instanceof IOException)
                throw (IOException) cause;

            // Other failures are written as one variant with project id 0, and the method returns
            // without the delimiter pair.
            MDKHPPVariantObject variant = new MDKHPPVariantObject(sessionId, 0, ex);
            variant.write(os);
            return;

        }
        catch (ClassCastException ex) {
            MDKHPPVariantObject variant = new MDKHPPVariantObject(sessionId, 0, ex);
            variant.write(os);
            return;
        }
        catch (Exception ex) {
            MDKHPPVariantObject variant = new MDKHPPVariantObject(sessionId, 0, ex);
            variant.write(os);
            return;
        }
        MDKHPPVariantObject var =
                new MDKHPPVariantObject(sessionId, 0, MDKDelimiter.getInstance());

        MDKHPPVariantPairObject varPair =
                new MDKHPPVariantPairObject(var, var);

        varPair.write(os);
    }
}
