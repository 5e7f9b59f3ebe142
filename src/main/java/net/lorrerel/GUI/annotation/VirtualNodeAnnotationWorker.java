package net.lorrerel.GUI.annotation;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.UserNode;

import org.jetbrains.annotations.NonNls;

/**
 * Annotation worker for a virtual JXDK node.  The user is taken from the
 * current user of the node's project, or "unknown" if there is no project.
 */
public class VirtualNodeAnnotationWorker extends AbstractAnnotationWorker
{
    @NonNls
    private String user;

    /**
     * If the node has no project, the user falls back to "unknown".
     */
    public VirtualNodeAnnotationWorker(Node n) throws CommandFailedException {
        if(n == null) {
            throw new NullPointerException("node");
        }

        ProjectNode pn = JXDKUtilities.getProjectNode(n);
        if(pn != null) {
            UserNode un = pn.getCurrentUser();
            // Assumes a project always has a current user; a null user here would throw.
            user = un.getName();
        } else {
            user = "unknown"; // NON-NLS
        }
    }

    public String getUser() {
        return user;
    }

    public boolean isEditable() {
        return false;
    }
}
