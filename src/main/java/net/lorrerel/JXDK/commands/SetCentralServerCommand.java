package net.lorrerel.JXDK.commands;

import java.util.Collection;
import java.util.Iterator;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.connection.ParamList;

/**
 * Set project central server.
 *
 * <table border="1">
 *  <tr><td>Nodes</td><td>ServerNode</td></tr>
 * </table>
 */
public class SetCentralServerCommand extends AbstractCommand {
    
    private ServerNode centralServer;

   /**
    * Gets an instance of command while setting the central server.
    * 
    * @param centralServer The central server.
    * @return The command.
    */
   public static SetCentralServerCommand create(ServerNode centralServer) {
       
       SetCentralServerCommand command = CommandFactory.getInstance().createParam(SetCentralServerCommand.class);
       command.setCentralServer(centralServer);
       return command;
   }

    protected SetCentralServerCommand() {
    
    }

    /**
     * Gets the central server.
     * 
     * @return The central server.
     * @see #setCentralServer
     */
    public ServerNode getCentralServer() {
    
        return centralServer;

    }

    /**
     * Sets the central server.
     * Mandatory.
     * 
     * @param centralServer The central server.
     * @see #getCentralServer
     * @exception NullPointerException if <code>centralServer</code> is <code>null</code>.
     */
    public void setCentralServer(ServerNode centralServer) {

        if (centralServer == null) {
        
            throw new NullPointerException("centralServer");
        
        }
        
        this.centralServer = centralServer;
    
    }

   /**
     * Executes the command.
     *
     * @param handler The response handler.
     * @param node Which node to execute the command on.
     *
     * @throws CommandFailedException
     *  when execution fails.
     * @throws OperationVetoException
     *  when operation is prevented.
     */
    public void executeSetCentralServer(ResponseHandler handler, Node node)
        throws CommandFailedException, OperationVetoException {
        
        execute(handler, node);
        
     }

    protected AbstractVisitorCommand internalCommand() {

        return new AbstractVisitorCommand() {
            
            public void visitServer(ServerNode node) throws CommandFailedException {
                
                // Points the server at the new central server before logging out of its projects
                // and then the server itself.
                ParamList inParams = new ParamList();
                inParams.add("ServerName", getCentralServer().getServerName());
                accessor().runCommand(node, "NxNServer_SetCCS", inParams);
                
                // Copies the children into a collection first so the iteration does not depend on
                // the live child list while sessions log out.
                Collection projects = Algorithms.toCollection(node.children());
                for (Iterator i = projects.iterator(); i.hasNext(); ) {
                    
                    // Assumes every child of a server node is a ProjectNode, and any other child
                    // causes a ClassCastException.
                    ProjectNode project = (ProjectNode)i.next();
                    project.logout();
                    
                }
                // The server session is closed last, after all of its projects.
                node.logout();

            }

        };
        
    }

}

/**
 * vim:ts=4:sw=4:et:ft=java
 */
