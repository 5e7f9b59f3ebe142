package com.dratetro.workgroup.gui.datatransfer;

import com.dratetro.workgroup.util.InterplayUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.datatransfer.ClipboardTransferable;
import net.lorrerel.GUI.datatransfer.NodeTransferableFactory;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;

/**
 * Supplies clipboard and drag transferables that carry only the Avid items among the given nodes.
 */
public class ExternalTransferableFactory implements NodeTransferableFactory
{

    public ClipboardTransferable createTransferable(
        List nodes,
        int action)
        throws CommandFailedException
    {
        // Avid Items herausschneiden
        nodes = filterAvidItems(nodes);

        // Returns null when no node passes the filter, so callers must accept a null transferable.
        if (!nodes.isEmpty())
        {
            return new ExternalNodeTransferable(nodes);
        }
        else
        {
            return null;
        }

    }
    /**
     * Picks all Avid-Items (nodes with an Avid mime type, no project nodes) out of a list.
     * The order of the items is kept.
     * 
     * @param nodes a list (!) of nodes
     * @return the list of Avid-Items
     * @throws NullPointerException if a node is null
     */
    private List filterAvidItems(List nodes) throws CommandFailedException
    {   
        List mimeTypes = InterplayUtil.getAvidMimeTypes();
        List avidItems = new ArrayList(nodes.size());
   
        for (Iterator itr = nodes.iterator(); itr.hasNext();)
        {
            Node node = (Node)itr.next();
            
            // A null entry aborts the whole call instead of being skipped.
            if (node == null)
                throw new NullPointerException(
                    GuiLocalization.getInstance().getString(
                        "com.dratetro.workgroup.gui.datatransfer.ExternalTranferableFactory."
                            + "filterAvidItems.errorMessage"));
            
            // Project nodes are excluded even if their MIME type matches.
            if (!(node instanceof ProjectNode))
            {
                String mimetype = node.properties()
                    .getString(PropertyKey.MIMETYPE_FORWARD, null);
    
                // Nodes with no forward MIME type are skipped; the surviving nodes keep their
                // input order.
                if (mimetype != null && mimeTypes.contains(mimetype))
                    avidItems.add(node);
            }
        }
        
        return avidItems;
    }
    
}
