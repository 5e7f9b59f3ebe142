package net.lorrerel.JXDK.commands;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.common.ToStringHelper;

/**
 * Sets the backup schedule of a project.
 *
 * <table border="1">
 *  <tr><td>Nodes</td><td>ServerNode</td></tr>
 * </table>
 */
public class SetBackupScheduleCommand extends AbstractCommand {

    /**
     * Used only to log the one tolerated incremental-time failure below.
     */
    static private final Logger LOG = Logger.getLogger(SetBackupScheduleCommand.class.getName());

    private BackupSchedule backupSchedule;
    /**
     * Has no default, so executing before setProjectNode passes null to properties(theProject).
     */
    private ProjectNode projectNode;

    protected SetBackupScheduleCommand() {

        // A default schedule is set so that the getter and clone() never see null.
        setBackupSchedule(new BackupSchedule());
        
    }

    /**
     * Gets an instance of command while setting the state of properties.
     * 
     * @param projectNode which project to set the schedule on
     * @return The command.
     */
    public static SetBackupScheduleCommand create(ProjectNode projectNode) {
    
    	CommandFactory factory = CommandFactory.getInstance();
    	SetBackupScheduleCommand cmd = factory.createParam(SetBackupScheduleCommand.class);
    	cmd.setProjectNode(projectNode);
        return cmd;
        
    }

    /**
     * Which project the schedule applies to.
     * <p>
     * Mandatory.
     * 
     * @param projectNode The project.
     * @see ProjectNode
     * @exception NullPointerException if {@code projectNode} is {@code null}.
     */
    public void setProjectNode(ProjectNode projectNode) {
    
    	if (projectNode == null) {
    		
    		throw new NullPointerException("projectNode");
    		
    	}
        this.projectNode = projectNode;
        
    }

    /**
     * Which project the schedule applies to.
     * 
     * @return The project.
     */
    public ProjectNode getProjectNode() {
    
    	return projectNode;

    }

    /**
     * The backup schedule.
     * Mandatory.
     *
     * @param backupSchedule the backup schedule.
     * @see BackupSchedule
     * @see #getBackupSchedule
     * @exception NullPointerException if <code>backupSchedule</code> is 
     * <code>null</code>.
     */
    public void setBackupSchedule(BackupSchedule backupSchedule) {

    	if (backupSchedule == null) {
    		
    		throw new NullPointerException("backupSchedule");
    		
    	}
        this.backupSchedule = backupSchedule;
        
    }

    /**
     * Gets the backup schedule to set.
     *
     * @return the backup schedule.
     * @see #setBackupSchedule
     * @see BackupSchedule
     */
    public BackupSchedule getBackupSchedule() {

        return backupSchedule;

    }

    public SetBackupScheduleCommand clone() {

    	SetBackupScheduleCommand cmd = (SetBackupScheduleCommand) super.clone();
        // Deep-copies the schedule so that changing the clone does not change the original.
        cmd.backupSchedule = (BackupSchedule) backupSchedule.clone();
        return cmd;

    }

    public String toString() {

        return new ToStringHelper(this)
			.append("backupSchedule", backupSchedule)
            .toString();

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
    public void executeSetBackupSchedule(ResponseHandler handler, Node node)
        throws CommandFailedException, OperationVetoException {

        execute(handler, node);

    }

    protected AbstractVisitorCommand internalCommand() {

        return new AbstractVisitorCommand() {

            public void visitServer(ServerNode node) throws CommandFailedException, OperationVetoException {

                // The command visits the server but writes the per-project properties of the
                // chosen project.
                setBackupSchedule(getProjectNode(), node);

            }

       };

    }


    private void setBackupSchedule(ProjectNode theProject, ServerNode theServer) throws CommandFailedException {

    	NodeProperties properties = theServer.properties(theProject);

    	BackupSchedule schedule = getBackupSchedule();

    	DaySchedule days = schedule.getDays();
    	properties.set(GetBackupScheduleCommand.SCHEDULE, days.toServerString());

    	DaySchedule incrementalDays = schedule.getIncrementalDays();
    	properties.set(GetBackupScheduleCommand.INCREMENTAL_SCHEDULE, incrementalDays.toServerString());
    	
    	BackupType incrementalType = schedule.getIncrementalType();
    	// The incremental type is written only to projects that have this capability, and it is
    	// left unchanged elsewhere.
    	if (theProject.hasCapability(CapabilityType.DO_BACKUP_NOW_CAPABLE)) {

    		properties.set(GetBackupScheduleCommand.INCREMENTAL_TYPE, incrementalType.toServerString());
    		
    	}

    	properties.set(GetBackupScheduleCommand.INCREMENTAL, schedule.isIncrementalBackupEnabled());
    	properties.set(GetBackupScheduleCommand.MAX_HISTORY_SIZE, schedule.getMaxHistorySize());
    	properties.set(GetBackupScheduleCommand.ONLY_IF_MODIFIED, schedule.isOnlyIfModifiedEnabled());
    	
    	String targetPath = schedule.getCustomTargetPath();
    	// A null custom path selects the default target. The path property still gets a fixed
    	// placeholder in that case instead of being left unchanged.
    	boolean defaultPathUsed = targetPath == null;
    	properties.set(GetBackupScheduleCommand.DEFAULT_TARGET, defaultPathUsed);
    	properties.set(GetBackupScheduleCommand.TARGET_PATH, 
    			(defaultPathUsed ? "emptyString" : targetPath));

    	TimeSchedule time = schedule.getTimes();
    	properties.set(GetBackupScheduleCommand.TIME, time.toServerString());

    	TimeSchedule incrementalTime = schedule.getIncrementalBackkupTimes();
    	// Written last, so a tolerated failure here still leaves every setting above already
    	// applied.
    	try {
    	
        	properties.set(GetBackupScheduleCommand.INCREMENTAL_TIME, incrementalTime.toServerString());
        	
    	}
    	catch (ServerCommandFailedException e) {

        	// Only this one server error code is logged and swallowed, and every other failure
        	// propagates.
        	if (e.getErrorCode() != -1986461612) {

            	throw e;
            	
        	}
    		
        	LOG.log(Level.SEVERE, "", e);
        	
    	}

    }


}

/**
 * vim:ts=4:sw=4:et:ft=java
 */
