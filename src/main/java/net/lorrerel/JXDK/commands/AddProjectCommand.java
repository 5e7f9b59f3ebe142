/*
 * Registers an existing project database file with a server and returns a node for the new
 * project. The visitor from internalCommand overrides only visitServer. It validates the path for
 * file transfer through the accessor, then addProject derives the project name from the file name
 * and sends the recent-project opcode with the name, an empty description and the path. It then
 * builds a Project marked as the ALIENBRAIN server type, wraps it in a project node and appends
 * that node to the server's children. The inherited execute fires the start and end operation
 * events around all of this.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.connection.ParamList;

public class AddProjectCommand extends AbstractCommand<ProjectNode>
{
    private String databaseFilePath;

    public static AddProjectCommand create(String databaseFilePath)
    {
        CommandFactory factory = CommandFactory.getInstance();
        AddProjectCommand cmd = factory.createParam(AddProjectCommand.class);
        cmd.setDatabaseFilePath(databaseFilePath);
        return cmd;
    }
    
   protected AddProjectCommand() { }

    public void setDatabaseFilePath(String databaseFilePath)
    {
        if (databaseFilePath == null) {
            throw new NullPointerException("databaseFilePath");
        }
        this.databaseFilePath = databaseFilePath;
    }


    public String getDatabaseFilePath()
    {
        return databaseFilePath;
    }

    public ProjectNode executeAddProject(ResponseHandler handler, Node node)
        throws CommandFailedException, OperationVetoException {
        return execute(handler, node);
    }



    @Override
    protected AbstractVisitorCommand<ProjectNode> internalCommand() {
        return new AbstractVisitorCommand<ProjectNode>() {
            @Override
            public void visitServer(ServerNode node) throws CommandFailedException, OperationVetoException {
                String databaseFilePath = getDatabaseFilePath();
                accessor().validateFileTransferPath(node, databaseFilePath);
                setResult(addProject(node, databaseFilePath));
            }
        };
    }



    private ProjectNode addProject(ServerNode server, String databaseFilePath) throws CommandFailedException {
        String projectName = parseProjectName(databaseFilePath);

        // recently used CMD
        ParamList inParams = new ParamList();
        inParams.add("ProjectName", projectName);
        inParams.add("ProjectDescription","");
        inParams.add("ProjectPath", databaseFilePath);
        accessor().runCommand(server, "_RecentProjectAdd", inParams);

        Project addedProject = new Project(server.getAddress(),server.getDisplayName(),projectName);
        addedProject.setServerType(Project.ServerType.ALIENBRAIN);
        ProjectNode projectNode = accessor().createProject(server, addedProject);
        // The node is appended to the server's child list here, so the list includes the project
        // once the command returns.
        server.children().add(projectNode);
        return projectNode;
    }

    /**
     * Returns the text between the last backslash and the last dot. For example,
     * "C:\Projects\Demo\Demo.db" has its last backslash at 16 and its dot at 21, which gives
     * "Demo". The path is rejected with IllegalArgumentException if there is no backslash, if the
     * last one sits at index 0 or 1, or if no dot follows it. A file name that starts with a dot
     * yields an empty name.
     */
    static String parseProjectName(String dbFilePath) {
        int projectFolderIndex = dbFilePath.lastIndexOf("\\");
        if (projectFolderIndex < 2) {
            throw new IllegalArgumentException("Cannot calculate the project name from the db file path: " + dbFilePath);
        }

        int extensionIndex = dbFilePath.lastIndexOf(".");
        if (extensionIndex < projectFolderIndex) {
            throw new IllegalArgumentException("Cannot calculate the project name from the db file path: " + dbFilePath);
        }

        return dbFilePath.substring(projectFolderIndex + 1, extensionIndex);
    }

}
