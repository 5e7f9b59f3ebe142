package net.lorrerel.JXDK.commands.backup;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;

/**
 * Asks a server which backup it is running. The result is null when no backup runs.
 */
public class GetBackupStateCommand extends AbstractCommand<BackupInfo> {
    /** the database of the running backup; empty when none runs */
    static final PropertyKey DATABASE = PropertyKey.get("_BackupRunningDatabase", 0);
    /** the step of the running backup, see {@link BackupInfo.State} */
    static final PropertyKey STATE = PropertyKey.get("_BackupRunningState", 0);

    protected GetBackupStateCommand() {
    }

    public static GetBackupStateCommand create() {
        return CommandFactory.getInstance().createParam(GetBackupStateCommand.class);
    }

    @Override
    protected AbstractVisitorCommand<BackupInfo> internalCommand() {
        return new AbstractVisitorCommand<BackupInfo>() {
            @Override
            public void visitServer(ServerNode node) throws CommandFailedException, OperationVetoException {
                NodeProperties properties = node.properties();
                // Flushed before reading so the running-backup properties are not taken from
                // values read earlier.
                properties.flushAll();
                String database = properties.getString(DATABASE, "");
                // An empty database means no backup runs; the result then stays unset, which the
                // caller sees as null.
                if (database.length() > 0) {
                    // A missing state is read as -1 and handed to BackupInfo.State.valueOf as is.
                    setResult(new BackupInfo(database, BackupInfo.State.valueOf(properties.getInt(STATE, -1))));
                }
            }
        };
    }
}
