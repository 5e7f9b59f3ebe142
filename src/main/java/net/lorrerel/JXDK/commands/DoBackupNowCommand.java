package net.lorrerel.JXDK.commands;

import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.connection.CapabilityType;

/**
 * {@link Command} for doing a "Backup Now".
 * <p>
 * If the project does not have the
 * {@link CapabilityType#DO_BACKUP_NOW_CAPABLE} capability, the command
 * only logs this and does nothing.
 * </p><p>
 * This command is executed on a {@link ServerNode}.
 * </p>
 */
public class DoBackupNowCommand extends AbstractCommand<Void> {
    private static final Logger LOG = Logger.getLogger(DoBackupNowCommand.class.getName());

    /**
     * The server property that triggers the backup when set on the project's properties.
     */
    static final PropertyKey DOBACKUPNOW = PropertyKey.get("_DoBackupNow", 0);

    /**
     * Specifies the type of backup to perform
     */
    private BackupType type;
    /**
     * Must be set before execution; create() always sets it, and doBackupNow dereferences it
     * without a null check.
     */
    private ProjectNode projectNode;

    protected DoBackupNowCommand() {
        setBackupType(BackupType.MetadataOnly);
    }

    /**
     * @see #getBackupType()
     * @throws NullPointerException if <code>type</code> is <code>null</code>
     */
    public void setBackupType(BackupType type) {
        if ( type == null )
            throw new NullPointerException( "type" );
        this.type = type;
    }

    /**
     * Returns the type of backup to perform.
     * The default is <code>MetadataOnly</code>.
     *
     * @see #setBackupType(BackupType)
     */
    public BackupType getBackupType() {
        return type;
    }


    public void setProjectNode( ProjectNode projectNode ) {
        if (projectNode == null )
            throw new NullPointerException( "projectNode" );
        this.projectNode = projectNode;
    }

    public ProjectNode getProjectNode() {
        return projectNode;
    }


    public static DoBackupNowCommand create( ProjectNode projectNode ) {
        CommandFactory factory = CommandFactory.getInstance();
        DoBackupNowCommand cmd = factory.createParam(DoBackupNowCommand.class);
        cmd.setProjectNode(projectNode);
        return cmd;
    }



    /**
     * Only server nodes act; the anonymous visitor overrides visitServer alone.
     */
    public void executeDoBackupNow(ResponseHandler handler, ServerNode node) throws CommandFailedException, OperationVetoException {
        execute(handler, node);
    }

    @Override
    protected AbstractVisitorCommand<Void> internalCommand() {
        return new AbstractVisitorCommand<Void>() {
            @Override
            public void visitServer(ServerNode node) throws CommandFailedException, OperationVetoException {
                doBackupNow(node );
            }
        };
    }


    /**
     * Without the capability this returns quietly after logging, so callers get no error and no
     * backup happens.
     */
    private void doBackupNow( ServerNode server ) throws CommandFailedException {
        if( !projectNode.hasCapability(CapabilityType.DO_BACKUP_NOW_CAPABLE)){
            LOG.info("Server does not support 'Do Backup Now'");
            return;
        }

        // Writing the backup type string into the server's properties for the project is the whole
        // request.
        NodeProperties properties = server.properties(projectNode);
        properties.set(DOBACKUPNOW, type.toServerString());
    }

    /**
     * The type is copied explicitly after super.clone(); projectNode is not copied here.
     */
    @Override
    public DoBackupNowCommand clone() {
        DoBackupNowCommand cmd = (DoBackupNowCommand) super.clone();
        cmd.type = this.type;
        return cmd;
    }

}
