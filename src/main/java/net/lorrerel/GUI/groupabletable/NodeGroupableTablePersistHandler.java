/*
 * Saves and restores a NodeGroupableTable's current profile as settings under a key built from the
 * table's name. save turns the profile into a map and writes it through the strategy. restore
 * reads the stored data back, rebuilds a profile and hands it to SwingTask.invokeLater to be
 * applied.
 */
package net.lorrerel.GUI.groupabletable;

import java.util.Map;

import net.lorrerel.GUI.persist.AbstractPersistHandler;
import net.lorrerel.GUI.persist.IncompatibleFormatException;
import net.lorrerel.GUI.persist.SettingsStrategy;
import net.lorrerel.GUI.util.SwingTask;

public class NodeGroupableTablePersistHandler extends AbstractPersistHandler {
    /**
     * Prefixed to the table name, so each differently named table gets its own stored entry.
     */
    private static final String PERSIST_KEY_PREFIX = "NXN_Java_Client_NodeGroupable_Table_";

    private final String persistKey;
    private final NodeGroupableTable table;

    public NodeGroupableTablePersistHandler(NodeGroupableTable table) {
        // The strategy is installed before the null check, so it is already set if the constructor
        // throws.
        setStrategy(new SettingsStrategy());

        if (table == null) {
            throw new NullPointerException("NodeGroupableTable");
        }

        this.table = table;
        // The key is fixed here, so renaming the table later does not change where it saves or
        // restores.
        this.persistKey = PERSIST_KEY_PREFIX + table.getName();
    }

    public void save() {
        Map map = DefaultGroupableTableProfile.asMap(table.getCurrentProfile());
        getStrategy().toXml(persistKey, map);
    }

    public void restore() throws IncompatibleFormatException {
        Object data = getStrategy().fromXml(persistKey);

        // Data that is missing or not a Map is ignored and the table keeps its current profile.
        if (data instanceof Map) {
            GroupableTableProfile profile = DefaultGroupableTableProfile.createFrom((Map) data);
            // A null profile from createFrom is also skipped.
            if (profile != null) {
                SwingTask.invokeLater(new Runnable() {
                    public void run() {
                        table.applyProfile(profile);
                    }
                });
            }
        }
    }
}
