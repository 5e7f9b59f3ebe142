/*
 * Options for resolving a connection: project group, base node, server address, authentication,
 * and the auto-login and auto-create-project flags. The constructor takes the project group from
 * the workspace. If loading the workspace fails, it logs the error and falls back to the default
 * group, so the failure never reaches the caller. Every other field starts false or null, and
 * clone gives a shallow copy that shares the referenced objects.
 */
package net.lorrerel.JXDK.params;

import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectGroup;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.common.ToStringHelper;

public class ResolveParam implements Param {
    private static final Logger LOG = Logger.getLogger(ResolveParam.class.getName());

    private boolean autoLogin;
    private boolean autoCreateProject;
    private ProjectGroup projectGroup;
    private InetAddress ccsServerAddress;
    private Node baseNode;
    private UserAuthentification authentication;

    public ResolveParam() {
        try {
            // Only CommandFailedException is caught here, so any other exception from the
            // workspace lookup still propagates out of the constructor.
            projectGroup = WorkspaceNode.getInstance().getProjectGroup();
        } catch (CommandFailedException ex) {
            LOG.log(Level.SEVERE, "Failed to load workspace",ex);
            projectGroup = ProjectGroup.getDefaultGroup();
        }
        autoCreateProject = false;
        autoLogin = false;
        ccsServerAddress = null;
        baseNode = null;
        authentication = null;
    }

    // --- project group ----------------------------------------------------

    public ProjectGroup getProjectGroup() {
        return projectGroup;
    }

    public void setProjectGroup(ProjectGroup projectGroup) {
        // Null is rejected so a group set here is never null.
        if (projectGroup == null) {
            throw new NullPointerException();
        }
        this.projectGroup = projectGroup;
    }

    public Node getBaseNode() {
        return baseNode;
    }


    public void setBaseNode(Node baseNode) {
        this.baseNode = baseNode;
    }


    public boolean getAutoLogin() {
        return autoLogin;
    }


    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }


    public boolean getAutoCreateProject() {
        return autoCreateProject;
    }


    public void setAutoCreateProject(boolean autoCreateProject) {
        this.autoCreateProject = autoCreateProject;
    }


    public InetAddress getCCSServerAddress() {
        return ccsServerAddress;
    }


    public void setCCSServerAddress(InetAddress ccsServerAddress) {
        this.ccsServerAddress = ccsServerAddress;
    }


    public UserAuthentification getAuthentification() {
        return authentication;
    }


    public void setAuthentification(UserAuthentification auth) {
        this.authentication = auth;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    public String toString() {
        return new ToStringHelper(this)
                .appendProperties(this)
                .toString();
    }
}
