/*
 * Node-state icon mutator that, for a link node, computes flags from the link's target rather than
 * from the link. Other nodes pass straight to the superclass unchanged.
 */
package com.dratetro.workgroup.gui.util.associations;

import java.util.Map;

import net.lorrerel.GUI.util.icons.NodeStateColorIconMutator;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyMap;

public class WorkgroupNodeStateColorIconMutator extends NodeStateColorIconMutator
{   

    @Override
    public Map<String, Object> getMutatorFlags( Node node, PropertyMap newAttributeMap,
            Map<String, Object> existingFlags )
    {
        if ( node instanceof LinkNode )
        {
            try
            {
                // If resolving the target throws, node still holds the link, so the superclass
                // gets the link and the same map and flags.
                node = ((LinkNode)node).getTarget();
            }
            catch( CommandFailedException ex )
            {
                // ignored: the link node itself is used
            }
        }

        return super.getMutatorFlags( node, newAttributeMap, existingFlags );
    }

}
