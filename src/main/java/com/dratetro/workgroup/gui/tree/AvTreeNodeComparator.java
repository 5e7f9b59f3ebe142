package com.dratetro.workgroup.gui.tree;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import net.lorrerel.GUI.tree.TreeNodeWrapper;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;

/**
 * Custom <code>TreeNodeWrapperComparator</code> used to sort the Default
 * Project node at the top of the tree
 * @see net.lorrerel.GUI.tree.TreeNodeWrapper$TreeNodeWrapperComparator
 */
public final class AvTreeNodeComparator extends TreeNodeWrapper.TreeNodeWrapperComparator
{
    /**
     * Implementation of the compare method for the customised 
     * <code>TreeNodeWrapperComparator</code>.
     * WARNING: Project nodes would appear as TreeNodeWrapper, so we obviously 
     * need to test for both.
     */
    public int compare(Object n1, Object n2)
    {
        // Call the super's compare method to get its value
        int compValue = super.compare(n1, n2);
        // Only decides order when one side is the default project; otherwise the superclass order
        // stands.
        int newCompareValue;

        // If we have two ProjectNodes or TreeNodeWrappers containing ProjectNodes
        // then make sure the Default Project is at the top.
        if (n1 instanceof ProjectNode && n2 instanceof ProjectNode)
        {
            // Bare project nodes and wrapped nodes are both handled; a mixed pair falls through to
            // the superclass result.
            newCompareValue = compareNodes((ProjectNode)n1, (ProjectNode)n2);
            if (newCompareValue != 0)
                return newCompareValue;
        }
        else if ((n1 instanceof TreeNodeWrapper) &&  (n2 instanceof TreeNodeWrapper))
        {
            // The wrapped nodes are unwrapped before comparing, since the default project is a
            // node, not a wrapper.
            newCompareValue = compareNodes(((TreeNodeWrapper)n1).getNode(), 
                ((TreeNodeWrapper)n2).getNode());
            if (newCompareValue != 0)
                return newCompareValue;
        }
        
        // Zero from compareNodes means neither node is the default project, so the inherited
        // ordering decides.
        return compValue;
    }
    
    /**
     * We want the default project retrieved from AvUtil to be sorted at the
     * top of the tree
     * 
     * @param node1 First node to compare
     * @param node2 Second node to compare
     * 
     * @return -Integer.MAX_VALUE if node 1 is the default project
     * @return Integer.MAX_VALUE if node 2 is the default project
     * @return 0 otherwise
     */
    private int compareNodes(Node node1, Node node2)
    {
        // Get the default project
        ProjectNode defaultProject = AvUtil.getDefaultProject();
        
        // If either one of the nodes is the default project, return using the
        // MAX and MIN values, to make sure that the default project appears at
        // the top of the tree
        if (node1.equals(defaultProject))
            return -Integer.MAX_VALUE;
        else if (node2.equals(defaultProject))
            return Integer.MAX_VALUE;
            
        // -Integer.MAX_VALUE is used instead of Integer.MIN_VALUE, so a caller that negates the
        // result does not overflow.
        return 0;
    }
}
