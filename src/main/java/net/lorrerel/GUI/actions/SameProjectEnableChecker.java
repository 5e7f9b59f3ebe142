/*
 * Enables an action only when every selected node resolves to one and the same project, then lets
 * the subclass judge that single project through acceptProject.
 */
package net.lorrerel.GUI.actions;

import java.util.Iterator;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;

public abstract class SameProjectEnableChecker
extends AbstractActionEnableChecker
{
    
    protected boolean internalIsActionEnabledFor(List selNodes)
    throws 
        CommandFailedException, 
        OperationVetoException
    {
        // A null or empty selection is never enabled.
        if (selNodes == null || selNodes.isEmpty())
        {
            return false;
        }
        else
        {
            ProjectNode project = null;
            
            Iterator iter = selNodes.iterator();
            while (iter.hasNext())
            {
                Node node = (Node)iter.next();
                ProjectNode aProject = JXDKUtilities.getProjectNode(node);
                // A node without a project disables the action at once.
                if (aProject == null)
                {
                    return false;
                }
                else if (project == null)
                {
                    project = aProject;
                }
                else if (project != aProject)
                {
                    return false;
                }
            }

            // project is non-null here, because the list had at least one node and none of them
            // resolved to null.
            return acceptProject(project);
        }
    }

    
    public boolean acceptNode(Node node) 
    throws 
        CommandFailedException
    {
        // Accepts every node; subclasses narrow this.
        return true;
    }




    protected abstract boolean acceptProject(ProjectNode project)
    throws 
        CommandFailedException, 
        OperationVetoException;
}
