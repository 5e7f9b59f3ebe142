package net.lorrerel.JXDK.commands;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.UserNode;

/**
 * Writes settings on a user (the user's own settings) or a folder (the settings for everyone).
 * Keys that are not registered on the server make the command fail with a
 * SettingsNotRegisteredException; other node types are left alone.
 */
public class SetSettingsCommand extends AbstractCommand<Void> {
    /**
     * Empty until setSettings is called.
     */
    private Map<PropertyKey, Object> settings = Collections.emptyMap();

    protected SetSettingsCommand() {
    }

    public static SetSettingsCommand create(final Map<PropertyKey, ?> settings) {
        SetSettingsCommand result = CommandFactory.getInstance().createParam(SetSettingsCommand.class);
        result.setSettings(settings);
        return result;
    }

    public Map<PropertyKey, Object> getSettings() {
        return settings;
    }

    public void setSettings(final Map<PropertyKey, ?> settings) {
        // Copies the map and widens its value type to Object; a null map throws.
        this.settings = new HashMap<PropertyKey, Object>(settings);
    }

    protected AbstractVisitorCommand<Void> internalCommand() {
        return new AbstractVisitorCommand<Void>() {
            public void visitUser(final UserNode node) throws CommandFailedException, OperationVetoException {
                // A user gets its own settings (everyone false); a folder gets the settings for
                // everyone (true).
                setSettings(node, false);
            }
            public void visitFolder(final FolderNode node) throws CommandFailedException, OperationVetoException {
                setSettings(node, true);
            }
            private void setSettings(final DbNode node, boolean everyone) throws CommandFailedException {
                // Reads the settings when the command runs, so the last setSettings before
                // execution decides what is sent.
                getNodeAccessor().requests(node).setSetting()
                        .everyone(everyone)
                        .settings(getSettings())
                        .execute();
            }
        };
    }
}
