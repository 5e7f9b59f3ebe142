/*
 * Reads a project's backup settings from a server's per-project properties and turns them into a
 * BackupSchedule. Callers get an instance from create, which sets the project node, then call
 * executeGetBackupSchedule. That method runs the inherited execute with the visitor built by
 * internalCommand. When the visited node is a server, visitServer builds the schedule for the
 * stored project through getBackupSchedule and stores it as the command result. The project node
 * must be set before execution, because visitServer reads it through getProjectNode.
 */
package net.lorrerel.JXDK.commands;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;

/**
 * Command for querying a schedule for project backups.
 */
public class GetBackupScheduleCommand extends AbstractCommand
{
    static final PropertyKey DEFAULT_TARGET = PropertyKey.get("_BackupDefaultTarget", 0);

    static final PropertyKey TARGET_PATH = PropertyKey.get("_BackupTarget", 0);

    static final PropertyKey TIME = PropertyKey.get("_BackupTimes", 0);

    static final PropertyKey INCREMENTAL_TIME = PropertyKey.get("_BackupIncrementalTimes", 0);

    static final PropertyKey SCHEDULE = PropertyKey.get("_BackupFullSchedule", 0);

    static final PropertyKey INCREMENTAL = PropertyKey.get("_BackupIncremental", 0);

    static final PropertyKey INCREMENTAL_SCHEDULE = PropertyKey.get("_BackupSchedule", 0);

    static final PropertyKey INCREMENTAL_TYPE = PropertyKey.get("_BackupPartialStrPropOn", 0);

    static final PropertyKey MAX_HISTORY_SIZE = PropertyKey.get("_BackupHistorySize", 0);

    static final PropertyKey ONLY_IF_MODIFIED = PropertyKey.get("_BackupUpdatesOnly", 0);

    /**
     * Every key that getBackupSchedule reads is listed here, so a single getAll call fetches them
     * together; a key read below but missing from this list is not part of that batch.
     */
    static final List BACKUP_KEYS =
            Collections.unmodifiableList(Arrays.asList(new PropertyKey[] { DEFAULT_TARGET, TARGET_PATH, TIME,
                INCREMENTAL_TIME, INCREMENTAL_TYPE, SCHEDULE, INCREMENTAL_SCHEDULE, INCREMENTAL, MAX_HISTORY_SIZE,
                ONLY_IF_MODIFIED }));

    /**
     * Assigned only through setProjectNode, which rejects null; it stays null until create or a
     * setter call assigns it.
     */
    private ProjectNode projectNode;

    protected GetBackupScheduleCommand()
    {
    }

    /**
     * Creates a new instance of this command.
     *
     * @param projectNode a project node.
     *
     * @return a new instance of this command.
     */
    public static GetBackupScheduleCommand create(ProjectNode projectNode)
    {
        CommandFactory factory = CommandFactory.getInstance();
        GetBackupScheduleCommand cmd = factory.createParam(GetBackupScheduleCommand.class);
        // A null project node makes setProjectNode throw NullPointerException, so create never
        // returns a command without a project.
        cmd.setProjectNode(projectNode);
        return cmd;
    }

    /**
     * Sets the project node.
     *
     * @param projectNode a project node. Cannot be <code>null</code>.
     */
    public void setProjectNode(ProjectNode projectNode)
    {
        if (projectNode == null)
        {
            throw new NullPointerException("projectNode");
        }
        this.projectNode = projectNode;
    }

    /**
     * Returns the project node.
     *
     * @return the project node.
     */
    public ProjectNode getProjectNode()
    {
        return projectNode;
    }

    /**
     * Gets the schedule for backups.
     *
     * @param handler the response handler.
     * @param node a node.
     *
     * @return the backup schedule.
     *
     * @throws CommandFailedException if the command fails.
     * @throws OperationVetoException if execution is canceled by vote.
     */
    public BackupSchedule executeGetBackupSchedule(ResponseHandler handler, Node node) throws CommandFailedException,
            OperationVetoException
    {
        // The class extends raw AbstractCommand, so execute returns an untyped result; visitServer
        // stores a BackupSchedule, which this cast restores.
        return (BackupSchedule) execute(handler, node);
    }

    protected AbstractVisitorCommand internalCommand()
    {
        return new AbstractVisitorCommand()
        {
            public void visitServer(ServerNode node) throws CommandFailedException, OperationVetoException
            {
                BackupSchedule settings = getBackupSchedule(getProjectNode(), node);
                setResult(settings);
            }
        };
    }

    private BackupSchedule getBackupSchedule(ProjectNode project, ServerNode server) throws CommandFailedException
    {
        // All keys are fetched in one call from the property view scoped to the given project,
        // rather than the server's own properties.
        PropertyMap properties = server.properties(project).getAll(BACKUP_KEYS);
        BackupSchedule settings = new BackupSchedule();
        settings.setMaxHistorySize(properties.getInt(MAX_HISTORY_SIZE));
        settings.setOnlyIfModifiedEnabled(properties.getBoolean(ONLY_IF_MODIFIED));
        // The custom target path is copied only when the default-target flag is false; when it is
        // true, TARGET_PATH is ignored and the schedule keeps no custom path.
        if (!((Boolean)properties.getBoolean(DEFAULT_TARGET)).booleanValue())
        {
            settings.setCustomTargetPath(properties.getString(TARGET_PATH));
        }
        String days = properties.getString(SCHEDULE);
        settings.setDays(DaySchedule.toDaySchedule(days));
        Boolean incremental = properties.getBoolean(INCREMENTAL);
        String incrementalDays = properties.getString(INCREMENTAL_SCHEDULE);
        // Incremental days are used only when the incremental flag is true and a schedule string
        // exists. For example, a true flag with no schedule string yields DaySchedule.never(),
        // just as a false flag does.
        if (incremental.booleanValue() && incrementalDays != null)
            settings.setIncrementalDays(DaySchedule.toDaySchedule(incrementalDays));
        else
            settings.setIncrementalDays(DaySchedule.never());
        String times = properties.getString(TIME);
        settings.setTimes(TimeSchedule.fromServerString(times));
        // The null default means a missing key leaves the incremental backup times unset, instead
        // of parsing an absent value.
        String incrementalTimes = properties.getString(INCREMENTAL_TIME, null);
        if (incrementalTimes != null)
            settings.setIncementalBackupTimes(TimeSchedule.fromServerString(incrementalTimes));
        // When the key is missing, this falls back to the Incremental type's own server string. If
        // fromServerString returns null, the schedule keeps whatever incremental type it already
        // had.
        BackupType incrementalType = BackupType.fromServerString(properties.getString(INCREMENTAL_TYPE, BackupType.Incremental.toServerString()));
        if (incrementalType != null)
            settings.setIncrementalType(incrementalType);
        return settings;
    }
}
