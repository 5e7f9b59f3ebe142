/*
 * Selects which history entries a view shows, governed by three flags fixed at construction.
 * accept keeps only HistoryNode instances. It drops label nodes unless labels are shown, and
 * inherited labels unless those are shown too. Then, unless structural changes are shown, it reads
 * the version action attribute and drops structural changes. A CommandFailedException during these
 * checks is logged and the node is rejected.
 */
package net.lorrerel.JXDK.filters;

import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.attributes.VersionActionAttribute;
import net.lorrerel.common.Log;

/** This filter will only return true on HistoryNodes. All others will return false. */
public class HistoryNodeFilter implements NodeFilter {

    private final boolean showLabels;
    private final boolean showStructuralChanges;
    private final boolean showInheritedLabels;

    private static final NodeAttribute actionAttribute = VersionActionAttribute.getInstance();


    public HistoryNodeFilter(boolean showLabels, boolean showStructuralChanges, boolean showInheritedLabels) {
        this.showLabels = showLabels;
        this.showStructuralChanges = showStructuralChanges;
        this.showInheritedLabels = showInheritedLabels;
    }

    public boolean accept(Node node) {
        try {

            if(!(node instanceof HistoryNode)) return false;

            if(node instanceof LabelNode) {
                if(!showLabels) return false;
                if(!showInheritedLabels) {
                    if(((LabelNode)node).isInherited()) return false;
                }
            }

            // Label nodes that passed the checks above also reach this point, so with this flag
            // off they are tested by action type as well.
            if(showStructuralChanges) return true;

            // A node without an action value defaults to ACTION_UNDEFINED, and that value's
            // isStructuralChange result then decides.
            VersionNode.ActionType actionType = 
                (VersionNode.ActionType) actionAttribute.get(node, VersionNode.ActionType.ACTION_UNDEFINED);

            return !actionType.isStructuralChange();

        } catch (CommandFailedException e) {
            Log.write(e);
        }
        return false;
    }

    public Collection<PropertyKey> getKeys() { return actionAttribute.getKeys(); }

}
