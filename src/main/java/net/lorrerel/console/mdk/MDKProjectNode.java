/*
 * A ProjectNode that keeps the node it was built from, plus a project id and a session id. It uses
 * them so that logout goes through the session's logoutProject rather than straight to
 * ProjectNode. getProjectNode returns the wrapped node when there is one, and logoutOnly performs
 * the plain ProjectNode logout.
 */
package net.lorrerel.console.mdk;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectGroup;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.connection.InvalidSessionIdException;
import net.lorrerel.common.Log;

public class MDKProjectNode extends ProjectNode {

    private Long projectID;
    private Integer sessionID;
    private ProjectNode realPN;
    
    /**
     * Copies the project and authentification from the given node. The ids stay 0 and -1 until the
     * setters are called.
     */
    public MDKProjectNode(ProjectNode project, Node parent, ProjectGroup group) {
        super(project.getProject(), project.getAuthentification(), parent, group);
        
        this.projectID = new Long(0);
        this.sessionID = new Integer(-1);
        this.realPN = project;
    }
    
    /**
     * The private constructors leave projectID, sessionID and realPN null, so getProjectNode
     * returns this node.
     */
    private MDKProjectNode(ProjectNode project) {
        super(project.getProject(), project.getAuthentification(), null);
    }
    
    private MDKProjectNode(Project project, Node parent) {
        super(project, null, parent, null);
    }
    
    private MDKProjectNode(Project project, UserAuthentification authentification, Node parent) {
        super(project, authentification, parent, null);
    }
    
    public void setProjectID(Long ID) {
        this.projectID = ID;
    }
    
    public void setSessionID(Integer ID) {
        this.sessionID = ID;
    }
    
    public ProjectNode getProjectNode() {
        if (this.realPN != null) {
            return realPN;
        } else {
            return this;
        }
    }
    
    @Override
    public synchronized void logout() {
        try {
            MDKSession session = MDKSessionManager.getInstance().getSession(this.sessionID);
            session.logoutProject(this.projectID);
        } catch (InvalidSessionIdException ex) {
            // When the session id is unknown, the failure is only written to the log and nothing
            // is logged out.
            Log.write(ex);
        }
    }
    
    public synchronized void logoutOnly() {
        super.logout();
        return;
    }
}
