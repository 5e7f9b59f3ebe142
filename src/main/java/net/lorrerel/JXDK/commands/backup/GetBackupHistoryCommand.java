/*
 * Reads a project's backup history from the server node it is run on. The visitor finds the
 * project by name below that node and reads the HISTORY property through the server node's
 * properties. It then turns the text into items with parse, and a NumberFormatException from parse
 * becomes a CommandFailedException.
 */
package net.lorrerel.JXDK.commands.backup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.BackupType;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.Duration;

/**
 * Reads the backup history of a project from its server. The server lists the backups in one
 * property: entries separated by '$', their fields by '|', each field "key=value" (Name, Type,
 * StartTime and Duration in seconds, Result, FailureCount). A project unknown to the server has an
 * empty history.
 */
public class GetBackupHistoryCommand extends AbstractCommand<List<BackupHistoryItem>> {
    /**
     * Read through the server node's properties of the project, not through the project itself.
     */
    static final PropertyKey HISTORY = PropertyKey.get("_BackupHistory", 0);

    private String projectName;

    protected GetBackupHistoryCommand() {
    }

    public static GetBackupHistoryCommand create(String projectName) {
        // The name is checked when the command is made, so the visitor can use it in lookups and
        // messages without a check.
        if (projectName == null) throw new NullPointerException("projectName");
        GetBackupHistoryCommand command = CommandFactory.getInstance().createParam(GetBackupHistoryCommand.class);
        command.projectName = projectName;
        return command;
    }

    public String getProjectName() {
        return projectName;
    }

    /**
     * Example: "Name=a|StartTime=60|Duration=2" gives one item named a, starting at new
     * Date(60000), lasting 2000 ms, with result 0, failure count 0 and a null type.
     */
    static List<BackupHistoryItem> parse(String history) {
        List<BackupHistoryItem> items = new ArrayList<BackupHistoryItem>();
        // StringTokenizer skips empty tokens, so "$$" adds no entry and an empty history gives an
        // empty list.
        for (StringTokenizer entries = new StringTokenizer(history, "$"); entries.hasMoreTokens();) {
            Map<String, String> fields = new HashMap<String, String>();
            for (StringTokenizer tokens = new StringTokenizer(entries.nextToken(), "|"); tokens.hasMoreTokens();) {
                String field = tokens.nextToken();
                int eq = field.indexOf('=');
                // Fields without '=' or with an empty key such as "=x" are dropped, and "Name="
                // gives an empty name. When a key repeats, the later value wins. An entry with no
                // usable fields, as in "$x$", still becomes an item with null fields and zero
                // codes.
                if (eq > 0) {
                    fields.put(field.substring(0, eq), field.substring(eq + 1));
                }
            }
            // A missing Type, StartTime or Duration becomes null in the item, while a missing
            // Result or FailureCount counts as 0. A value that is not a number throws
            // NumberFormatException.
            String type = fields.get("Type");
            String start = fields.get("StartTime");
            String duration = fields.get("Duration");
            items.add(new BackupHistoryItem(fields.get("Name"),
                    type == null ? null : BackupType.fromServerString(type),
                    start == null ? null : new Date(Long.parseLong(start) * 1000L),
                    duration == null ? null : Duration.valueOf(Long.parseLong(duration) * 1000L),
                    Integer.parseInt(fields.containsKey("Result") ? fields.get("Result") : "0"),
                    Integer.parseInt(fields.containsKey("FailureCount") ? fields.get("FailureCount") : "0")));
        }
        return items;
    }

    /**
     * Only the server case is overridden; the project is looked up below that server node.
     */
    @Override
    protected AbstractVisitorCommand<List<BackupHistoryItem>> internalCommand() {
        return new AbstractVisitorCommand<List<BackupHistoryItem>>() {
            @Override
            public void visitServer(ServerNode node) throws CommandFailedException, OperationVetoException {
                ProjectNode project = (ProjectNode) JXDKUtilities.findNode(node, projectName);
                // An unknown project name yields an empty list, not a failure.
                if (project == null) {
                    setResult(Collections.<BackupHistoryItem>emptyList());
                    return;
                }
                try {
                    // A project without the property gives "" and so an empty history.
                    setResult(parse(node.properties(project).getString(HISTORY, "")));
                } catch (NumberFormatException e) {
                    throw new CommandFailedException("invalid backup history of " + projectName, e);
                }
            }
        };
    }
}
