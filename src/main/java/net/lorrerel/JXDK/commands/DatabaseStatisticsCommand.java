/*
 * Fetches database statistics from a server and turns them into a DatabaseStatistics object. When
 * the command runs, the visitor's visitServer first checks that the server's connection lists the
 * database-statistics capability. It then reads an XML string from the server's properties and
 * passes it to parseDatabaseStatisticsXML. The nested parser builds a new result on each call:
 * top-level stat elements fill the global counters, and each kept database element becomes a
 * DatabaseEntry holding its own stats, command entries and scheduled deletion entries. The
 * optional project node narrows which database elements are kept.
 */
package net.lorrerel.JXDK.commands;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.common.XMLHelper;

import org.xml.sax.SAXException;

public class DatabaseStatisticsCommand extends AbstractCommand<DatabaseStatistics> {

    // ==================== Variables ====================
    /** The project node. Null if all projects. */
    private ProjectNode projectNode;


    // ==================== Constructor ====================
    /**
     * Creates a new DatabaseStatisticsCommand
     */
    protected DatabaseStatisticsCommand(ProjectNode projectNode) {
        this.projectNode = projectNode;
    }


    /**
     * Creates a new DatabaseStatisticsCommand.
     * @see DatabaseStatistics
     */
    public static DatabaseStatisticsCommand create() {
        // A null project node means no filter, so every database element in the server's XML is
        // kept in the result.
        return new DatabaseStatisticsCommand(null);
    }


    /**
     * Creates a new DatabaseStatisticsCommand.
     * @see DatabaseStatistics
     */
    public static DatabaseStatisticsCommand create(ProjectNode projectNode) {
        return new DatabaseStatisticsCommand(projectNode);
    }


    // ==================== Public methods ====================
    /**
     * Sets the project node.
     */
    public void setProjectNode(ProjectNode projectNode) {
        // Can be changed after creation; the visitor reads the field when visitServer runs, so the
        // value held at execution time decides the filter.
        this.projectNode = projectNode;
    }


    /**
     * Gets the project node.
     */
    public ProjectNode getProjectNode() {
        return projectNode;
    }


    /**
     * Executes the command.
     */
    public DatabaseStatistics executeDatabaseStatistics(ResponseHandler handler,
                                                        Node context) throws CommandFailedException, OperationVetoException {
        return execute(handler, context);
    }


    // ==================== Protected methods ====================
    protected AbstractVisitorCommand<DatabaseStatistics> internalCommand() {
        // Only visitServer is overridden here; each call reads and parses that server's statistics
        // and stores them with setResult.
        return new AbstractVisitorCommand<DatabaseStatistics>() {
            public void visitServer(ServerNode server)
            throws CommandFailedException, OperationVetoException {
                // Fails before any operation event is fired when the server's connection does not
                // list DATABASE_STAT_CAPABLE among its capabilities.
                if (!server.getCentralProjectNode().getConnection().getServerInfo().getCapabilities().contains(CapabilityType.DATABASE_STAT_CAPABLE)) {
                    throw new CommandFailedException("Server does not support execution of " + DatabaseStatisticsCommand.class.getSimpleName() + " because it has no required capabilities !");
                }
                ResponseHandler responseHandler = getHandler();
                // Fires an operation event for this command's operation id with true before the
                // work; the matching event with false is fired at the end, once the result is
                // stored.
                responseHandler.fireOperationEvent(server, DatabaseStatisticsCommand.this.getOperationId(), true, null, 2);
                // The statistics come as an XML string stored in the server's properties under the
                // _DatabaseStats key; when it is null or empty the parse below yields null.
                String databaseStatsXML = server.properties().getString(PropertyKey.get("_DatabaseStats", 0));
                try {
                    // Passes the project name when a project node is set, or null to keep all
                    // databases; the parsed statistics become the command result.
                    setResult(parseDatabaseStatisticsXML(databaseStatsXML, DatabaseStatisticsCommand.this.projectNode != null ? DatabaseStatisticsCommand.this.projectNode.getProjectName() : null));
                } catch (IOException ex) {
                    // Both parse failures, including bad dates wrapped as SAXException, reach the
                    // caller as CommandFailedException.
                    throw new CommandFailedException(ex);
                } catch (SAXException ex) {
                    throw new CommandFailedException(ex);
                }
                responseHandler.fireOperationEvent(server, DatabaseStatisticsCommand.this.getOperationId(), false, null, 0);
            }
        };
    }


    /**
     * Static entry point that works without running the command. Null or empty XML returns null
     * rather than an empty statistics object; otherwise a new parser is made for each call, so its
     * date format and result field are never shared between calls.
     */
    public static DatabaseStatistics parseDatabaseStatisticsXML(String xml, String projectName)
    throws IOException, SAXException {
        if (xml == null || xml.length() == 0) {
            return null;
        } else {
            return new DatabaseStatisticsParser(projectName).parse(xml);
        }
    }


    /**
     * Holds the state for one parse: the project filter, the result being filled, and a single
     * date format used for every timestamp.
     */
    private static class DatabaseStatisticsParser {

        // ==================== Variables ====================
        private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        private String projectName;
        /**
         * Set at the start of parse and written by parseStats, so parseStats must run only after
         * parse has assigned it.
         */
        private DatabaseStatistics stats;


        // ==================== Constructor ====================
        /**
         * Creates a new DatabaseStatisticsParser for specified project.
         */
        public DatabaseStatisticsParser(String projectName) {
            this.projectName = projectName;
        }


        public DatabaseStatistics parse(String xml) throws IOException, SAXException {
            // A new result on each call, so calling parse twice on the same parser does not mix
            // entries.
            stats = new DatabaseStatistics();
            XMLHelper root = XMLHelper.getDocumentRoot(xml);
            // Top-level stat elements fill the global counters before any database entry is added.
            parseStats(root);
            XMLHelper[] databaseTags = root.getChildrenByTagName("database");
            for (XMLHelper databaseTag : databaseTags) {
                String databaseName = databaseTag.getAttribute("name");
                DatabaseStatistics.DatabaseEntry databaseEntry = null;
                // The _internaldata database is kept whatever the project filter is. Example: with
                // projectName "Alpha" and databases _internaldata, alpha and beta, the first two
                // are added (the name match ignores case) and beta is skipped.
                if (databaseName.equalsIgnoreCase("_internaldata")) {
                    databaseEntry = parseDatabaseEntry(databaseTag);
                } else if (projectName == null || (projectName != null && databaseName.equalsIgnoreCase(projectName))) {
                    databaseEntry = parseDatabaseEntry(databaseTag);
                }

                if (databaseEntry != null) {
                    stats.addDatabaseEntry(databaseEntry);
                }
            }
            return stats;
        }


        // ==================== Private methods ====================
        private void parseStats(XMLHelper root) throws IOException, SAXException {
            // Unknown stat names are ignored. Integer values default to "0" when the value
            // attribute is absent; a value that is not a plain int makes Integer.parseInt throw
            // NumberFormatException, which is not caught here.
            XMLHelper[] statTags = root.getChildrenByTagName("stat");
            for (XMLHelper statTag : statTags) {
                String name = statTag.getAttribute("name");
                if (name.equals("ObjectsMax")) {
                    stats.setObjectsMax(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("PagesMax")) {
                    stats.setPagesMax(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("MediaDeletesFailed")) {
                    stats.setMediaDeletesFailed(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("MediaDeletesSuccess")) {
                    stats.setMediaDeletesSucceed(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("MetadataDeletesFailed")) {
                    stats.setMetadataDeletesFailed(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("MetadataDeletesSuccess")) {
                    stats.setMetadataDeletesSucceed(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("EngineStartUpTime")) {
                    try {
                        // Dates use the pattern dd-MM-yyyy HH:mm:ss. If value is absent, the "0"
                        // default cannot match that pattern, so parsing fails and is rethrown as
                        // SAXException.
                        stats.setEngineStartUpTime(dateFormat.parse(statTag.getAttribute("value", "0")));
                    } catch (ParseException ex) {
                        // ParseException is wrapped in SAXException so that every parse failure
                        // leaves through the declared SAXException.
                        throw new SAXException(ex);
                    }
                }
            }
        }


        /**
         * Builds one DatabaseEntry from a database element: its name attribute, its own stat
         * elements, then each command and ScheduledDeletion child.
         */
        private DatabaseStatistics.DatabaseEntry parseDatabaseEntry(XMLHelper databaseTag) throws IOException, SAXException {

            DatabaseStatistics.DatabaseEntry databaseEntry = new DatabaseStatistics.DatabaseEntry();
            String databaseName = databaseTag.getAttribute("name");
            databaseEntry.setName(databaseName);

            XMLHelper[] statTags = databaseTag.getChildrenByTagName("stat");
            for (XMLHelper statTag : statTags) {
                String name = statTag.getAttribute("name");
                if (name.equals("DeltaInterval")) {
                    databaseEntry.setDeltaInterval(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("DeltaTimestamp")) {
                    // Unlike the other timestamps, an absent or empty DeltaTimestamp is allowed
                    // and leaves the entry's timestamp unset.
                    String value = statTag.getAttribute("value", "");
                    if (value != null && value.length() != 0) {
                        try {
                            databaseEntry.setDeltaTimestamp(dateFormat.parse(value));
                        } catch (ParseException ex) {
                            throw new SAXException(ex);
                        }
                    }
                } else if (name.equals("ObjectsCached")) {
                    databaseEntry.setObjectsCached(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("PagesCached")) {
                    databaseEntry.setPagesCached(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("PagesCreated")) {
                    databaseEntry.setPagesCreated(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("PagesCreatedDelta")) {
                    databaseEntry.setPagesCreatedDelta(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("PagesRead")) {
                    databaseEntry.setPagesRead(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("PagesReadDelta")) {
                    databaseEntry.setPagesReadDelta(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("PagesWritten")) {
                    databaseEntry.setPagesWritten(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("PagesWrittenDelta")) {
                    databaseEntry.setPagesWrittenDelta(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("PagesTotal")) {
                    databaseEntry.setPagesTotal(Integer.parseInt(statTag.getAttribute("value", "0")));
                }
            }

            // Each command child becomes a CommandEntry through parseCommandEntry and is added to
            // this database entry.
            XMLHelper[] commandTags = databaseTag.getChildrenByTagName("command");
            for (XMLHelper commandTag : commandTags) {
                DatabaseStatistics.CommandEntry commandEntry = parseCommandEntry(commandTag);
                if (databaseEntry != null) {
                    databaseEntry.addCommandEntry(commandEntry);
                }
            }

            // ScheduledDeletion children become ScheduledDeletionEntry objects attached to the
            // same database entry.
            XMLHelper[] scheduledDeletionTags = databaseTag.getChildrenByTagName("ScheduledDeletion");
            for (XMLHelper scheduledDeletionTag : scheduledDeletionTags) {
                DatabaseStatistics.ScheduledDeletionEntry scheduledDeletionEntry = parseScheduledDeletionEntry(scheduledDeletionTag);
                if (databaseEntry != null) {
                    databaseEntry.addScheduledDeletionEntry(scheduledDeletionEntry);
                }
            }

            return databaseEntry;
        }


        /**
         * Builds a CommandEntry: the opcode is copied as text, from must parse as a date, to is
         * optional, and nested stat elements give the counts and times.
         */
        private DatabaseStatistics.CommandEntry parseCommandEntry(XMLHelper commandTag) throws IOException, SAXException {

            DatabaseStatistics.CommandEntry commandEntry = new DatabaseStatistics.CommandEntry();

            String opCode = commandTag.getAttribute("opcode");
            commandEntry.setOpCode(opCode);

            // from is parsed with no empty check, so a value that does not fit the dd-MM-yyyy
            // HH:mm:ss pattern ends the whole parse with a SAXException.
            String fromValue = commandTag.getAttribute("from");
            try {
                commandEntry.setFrom(dateFormat.parse(fromValue));
            } catch (ParseException ex) {
                throw new SAXException(ex);
            }

            String toValue = commandTag.getAttribute("to");
            // to is optional: a null or empty value leaves it unset.
            if (toValue != null && toValue.length() != 0) {
                try {
                    commandEntry.setTo(dateFormat.parse(toValue));
                } catch (ParseException ex) {
                    throw new SAXException(ex);
                }
            }

            // Per-command counters and times; unrecognised stat names are skipped and a missing
            // value counts as 0.
            XMLHelper[] statTags = commandTag.getChildrenByTagName("stat");
            for (XMLHelper statTag : statTags) {
                String name = statTag.getAttribute("name");
                if (name.equals("Count")) {
                    commandEntry.setCount(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("ResultCount")) {
                    commandEntry.setResultCount(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("MaxResultCount")) {
                    commandEntry.setMaxResultCount(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("PureTime")) {
                    commandEntry.setPureTime(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("MaxPureTime")) {
                    commandEntry.setMaxPureTime(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("TotalTime")) {
                    commandEntry.setTotalTime(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("MaxTotalTime")) {
                    commandEntry.setMaxTotalTime(Integer.parseInt(statTag.getAttribute("value", "0")));
                }
            }

            return commandEntry;
        }


        /**
         * Follows parseCommandEntry: slotstart must parse as a date, while slotend is optional and
         * is left unset when null or empty.
         */
        private DatabaseStatistics.ScheduledDeletionEntry parseScheduledDeletionEntry(XMLHelper scheduledDeletionTag) throws IOException, SAXException {
            DatabaseStatistics.ScheduledDeletionEntry scheduledDeletionEntry = new DatabaseStatistics.ScheduledDeletionEntry();

            String slotStartTimeValue = scheduledDeletionTag.getAttribute("slotstart");
            try {
                scheduledDeletionEntry.setSlotStartTime(dateFormat.parse(slotStartTimeValue));
            } catch (ParseException ex) {
                throw new SAXException(ex);
            }

            String slotEndTimeValue = scheduledDeletionTag.getAttribute("slotend");
            if (slotEndTimeValue != null && slotEndTimeValue.length() != 0) {
                try {
                    scheduledDeletionEntry.setSlotEndTime(dateFormat.parse(slotEndTimeValue));
                } catch (ParseException ex) {
                    throw new SAXException(ex);
                }
            }

            XMLHelper[] statTags = scheduledDeletionTag.getChildrenByTagName("stat");
            for (XMLHelper statTag : statTags) {
                String name = statTag.getAttribute("name");
                // Names are matched with case-sensitive equals, so only "Proccessed" in exactly
                // this spelling sets the processed count.
                if (name.equals("Proccessed")) {
                    scheduledDeletionEntry.setProcessed(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("Deleted")) {
                    scheduledDeletionEntry.setDeleted(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("MovedToKeep")) {
                    // The MovedToKeep stat is stored through setMovedToKept.
                    scheduledDeletionEntry.setMovedToKept(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("MovedToFailed")) {
                    scheduledDeletionEntry.setMovedToFailed(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("MediaDeletedCount")) {
                    scheduledDeletionEntry.setDeletedMediaCount(Integer.parseInt(statTag.getAttribute("value", "0")));
                } else if (name.equals("MediaDeletedSize")) {
                    // MediaDeletedSize is read with Integer.parseInt like the counts, so its value
                    // must fit in an int.
                    scheduledDeletionEntry.setDeletedMediaSize(Integer.parseInt(statTag.getAttribute("value", "0")));
                }
            }

            return scheduledDeletionEntry;
        }
    }
}
