package net.lorrerel.JXDK.commands;

import java.util.HashMap;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;

/**
 * Set consistency schedule for a server.
 *
 * <table border="1">
 *  <tr><td>Nodes</td><td>ServerNode</td></tr>
 * </table>
 */
public class SetConsistencyScheduleCommand extends AbstractCommand {

    private ConsistencySchedule consistencySchedule;

    protected SetConsistencyScheduleCommand() {
        
        // A default schedule is set so that the getter, clone() and execution never see null.
        setConsistencySchedule(new ConsistencySchedule());
        
    }

    /**
     * Gets an instance of command.
     * 
     * @return The command.
     */
    public static SetConsistencyScheduleCommand create() {

        return CommandFactory
            .getInstance().createParam(SetConsistencyScheduleCommand.class);

    }

    /**
     * Sets the consistency schedule information.
     * Mandatory.
     *
     * @param consistencySchedule the schedule information.
     * @see ConsistencySchedule
     * @see #getConsistencySchedule
     * @exception NullPointerException if <code>consistencySchedule</code> is <code>null</code>.
     */
    public void setConsistencySchedule(ConsistencySchedule consistencySchedule) {

        if (consistencySchedule == null) {

            throw new NullPointerException("consistencySchedule");

        }

        this.consistencySchedule = consistencySchedule;

    }

    /**
     * Gets the consistency schedule information to set.
     *
     * @return the schedule information.
     * @see #setConsistencySchedule
     * @see ConsistencySchedule
     */
    public ConsistencySchedule getConsistencySchedule() {

        return consistencySchedule;

    }

    public SetConsistencyScheduleCommand clone() {

        SetConsistencyScheduleCommand cmd = (SetConsistencyScheduleCommand)super.clone();
        // Deep-copies the schedule so that the clone and the original change independently.
        cmd.consistencySchedule = (ConsistencySchedule)consistencySchedule.clone();
        return cmd;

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
    public void executeSetConsistencySchedule(ResponseHandler handler, Node node)
        throws CommandFailedException, OperationVetoException {

        execute(handler, node);

    }

    protected AbstractVisitorCommand internalCommand() {

        return new AbstractVisitorCommand() {

            public void visitServer(ServerNode node) throws CommandFailedException, OperationVetoException {

                setConsistencySchedule(node);

            }

        };

    }

    private void setConsistencySchedule(ServerNode server) throws CommandFailedException {

        ConsistencySchedule schedule = getConsistencySchedule();

    	// The map is sized for all keys, though only the three schedule keys are filled.
    	Map changes = new HashMap(GetConsistencyScheduleCommand.ALL_KEYS.size());
    	changes.put(GetConsistencyScheduleCommand.BEGIN_TIME, schedule.getStartTime().toServerString());
    	changes.put(GetConsistencyScheduleCommand.END_TIME, schedule.getEndTime().toServerString());
    	changes.put(GetConsistencyScheduleCommand.DAYS, schedule.getDays().toServerString());
    	
   		// Writes start time, end time and days in one setAll call instead of three separate
   		// writes.
   		server.properties().setAll(changes);

    }

}

/**
 * vim:ts=4:sw=4:et:ft=java
 */
