package net.lorrerel.JXDK.commands;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;

/**
 * Command for querying a schedule for consistency checks.
 */
public class GetConsistencyScheduleCommand extends AbstractCommand
{
    static final PropertyKey BEGIN_TIME = PropertyKey.get("ConsistencyCheckBeginTime", 0);

    static final PropertyKey END_TIME = PropertyKey.get("ConsistencyCheckEndTime", 0);

    static final PropertyKey DAYS = PropertyKey.get("ConsistencyCheckActiveDays", 0);

    /**
     * This must list every key that getConsistencySchedule reads, since only these are fetched in
     * the single getAll call.
     */
    static final List ALL_KEYS = Collections.unmodifiableList(Arrays.asList(new PropertyKey[] { BEGIN_TIME, END_TIME,
        DAYS }));

    protected GetConsistencyScheduleCommand()
    {
    }

    /**
     * Creates a new instance of this command.
     *
     * @return a new instance of this command.
     */
    public static GetConsistencyScheduleCommand create()
    {
        CommandFactory factory = CommandFactory.getInstance();
        return factory.createParam(GetConsistencyScheduleCommand.class);
    }

    /**
     * Gets the schedule for consistency checks.
     *
     * @param handler the response handler.
     * @param node a node.
     *
     * @return the consistency check schedule.
     *
     * @throws CommandFailedException if the command fails.
     * @throws OperationVetoException if execution is canceled by vote.
     */
    public ConsistencySchedule executeGetConsistencySchedule(ResponseHandler handler, Node node)
            throws CommandFailedException, OperationVetoException
    {
        return (ConsistencySchedule) execute(handler, node);
    }

    protected AbstractVisitorCommand internalCommand()
    {
        return new AbstractVisitorCommand()
        {
            public void visitServer(ServerNode node) throws CommandFailedException, OperationVetoException
            {
                ConsistencySchedule settings = getConsistencySchedule(node);
                setResult(settings);
            }
        };
    }

    /**
     * Reads server-wide properties, unlike backups, which are per project. The begin and end
     * strings are passed straight to TimeOfDay, so their format is whatever that constructor
     * accepts.
     */
    private ConsistencySchedule getConsistencySchedule(ServerNode server) throws CommandFailedException
    {
        PropertyMap properties = server.properties().getAll(ALL_KEYS);
        ConsistencySchedule schedule = new ConsistencySchedule();
        TimeOfDay start = new TimeOfDay(properties.getString(BEGIN_TIME));
        schedule.setStartTime(start);
        TimeOfDay end = new TimeOfDay(properties.getString(END_TIME));
        schedule.setEndTime(end);
        DaySchedule days = DaySchedule.toDaySchedule(properties.getString(DAYS));
        schedule.setDays(days);
        return schedule;
    }
}
