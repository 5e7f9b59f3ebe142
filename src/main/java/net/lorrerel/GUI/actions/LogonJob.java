/*
 * Job that logs in to a single project with a given authentication and records whether it
 * succeeded. createNodeList yields that project, or null when none was given. performAction wraps
 * the login in a start and end operation event and, when persistence is enabled, stores the
 * authentication as the default.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.UserAuthentification;

public class LogonJob extends AbstractNodeActionJob {

    private ProjectNode project;
    private boolean logonSuccessfully;
    private UserAuthentification authentication;
    
    public LogonJob(Component parentComponent, UserAuthentification aut, ProjectNode vc) {
        super(parentComponent);
        
        // Errors are handled by the job itself, and no transaction is used for the logon.
        setHandleError(true);
        setUseTransaction(false);

        this.project = vc;
        this.authentication = aut;
    }
    

    protected void performAction(Node node) throws CommandFailedException, OperationVetoException {
        // Reset at the start of each run, so wasLogonSuccessfully reports only the latest attempt.
        logonSuccessfully = false;
        getResponseHandler().fireOperationEvent(node, "Logon", true, null, 3);
        try {
            ProjectNode project = (ProjectNode)node;
            project.loginAs(authentication);
            // The authentication becomes the default only when persistence is enabled.
            if(authentication.isPersistenceEnabled()) {
                UserAuthentification.setDefault(authentication);
            }
            // Set only when both the login and the optional default save completed without
            // throwing.
            logonSuccessfully = true;
        } finally {
            // The end event fires even when the login throws.
            getResponseHandler().fireOperationEvent(node, "Logon", false, null, 0);
        }
    }


    protected List createNodeList() throws CommandFailedException, Exception {
        if(project != null) {
            return Collections.singletonList(project);
        }
        // Without a project there is no node to run against.
        return null;
    }


    /**
     * @return <code>true</code> if the perform method was successfully,
     *         <code>false</code> otherwise
     */
    public final boolean wasLogonSuccessfully() {
        return logonSuccessfully;
    }
}
