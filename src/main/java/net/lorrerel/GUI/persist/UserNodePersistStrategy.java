/*
 * Stores persisted values as properties on a project's private user settings node, reached through
 * a lazily created ServerStrategy. Every key becomes a PropertyKey with flags 0. Failures do not
 * escape the getters and puts: each records its CommandFailedException in lastException and
 * returns the default, while a successful call clears it, so getLastException describes only the
 * most recent call. Writes go to the node immediately, so flush does nothing.
 */
package net.lorrerel.GUI.persist;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.appdata.ProjectUtilities;

/**
 * Persist strategy that stores values as properties of the private user settings node
 * of a project instead of preferences.
 */
public class UserNodePersistStrategy implements PersistStrategy {

    private ProjectNode project;
    /**
     * Set by a failing call and cleared by a succeeding one; read through getLastException.
     */
    private Exception lastException;

    private ServerStrategy serverStrategy;

    /**
     * Constructor.
     * @param project the project instance to store property values in
     */
    public UserNodePersistStrategy(ProjectNode project) {
        // Rejected here because the project is otherwise first used lazily, inside
        // getServerStrategy.
        if (project == null) throw new NullPointerException("project");
        this.project = project;
    }

    /**
     * Gets the strategy used to get and set values, creating it on first use
     * @return the server strategy used to get and set values
     * @throws CommandFailedException if the strategy could not be created.
     */
    private ServerStrategy getServerStrategy() throws CommandFailedException {
        // If fetching the settings node throws, serverStrategy stays null and the next call tries
        // again; the exception propagates to the calling method, which records it.
        if (serverStrategy == null) {
            final FolderNode settingsNode = ProjectUtilities.getPrivateUserSettingsNode(project);
            serverStrategy = new AbServerStrategy(settingsNode);
        }
        return serverStrategy;
    }

    public String get(String key, String def) {
        // Start from the default so a failed lookup returns it unchanged.
        String value = def;

        try {
            final PropertyKey propertyKey = PropertyKey.get(key, 0);
            value = getServerStrategy().getString(propertyKey, def);
            // Reached only when the read succeeded, clearing any error left by an earlier call.
            resetException();
        } catch (CommandFailedException e) {
            lastException = e;
        }

        return value;
    }

    public int getInt(String key, int def) {
        int value = def;

        try {
            final PropertyKey propertyKey = PropertyKey.get(key, 0);
            value = getServerStrategy().getInt(propertyKey, def);
            resetException();
        } catch (CommandFailedException e) {
            lastException = e;
        }

        return value;
    }

    public long getLong(String key, long def) {
        long value = def;

        try {
            final PropertyKey propertyKey = PropertyKey.get(key, 0);
            value = getServerStrategy().getLong(propertyKey, def);
            resetException();
        } catch (CommandFailedException e) {
            lastException = e;
        }

        return value;
    }

    public boolean getBoolean(String key, boolean def) {
        boolean value = def;

        try {
            final PropertyKey propertyKey = PropertyKey.get(key, 0);
            value = getServerStrategy().getBoolean(propertyKey, def);
            resetException();
        } catch (CommandFailedException e) {
            lastException = e;
        }

        return value;
    }

    public double getDouble(String key, double def) {
        double value = def;

        try {
            final PropertyKey propertyKey = PropertyKey.get(key, 0);
            // Unlike the other getters this uses the one-argument getInt, which returns a double
            // and signals an unset property with PropertyNotSetException instead of taking a
            // default.
            value = getServerStrategy().getInt(propertyKey);
            resetException();
        } catch (PropertyNotSetException e) {
            // An unset property is not a failure: value keeps def and the error state is cleared.
            resetException();
        } catch (CommandFailedException e) {
            lastException = e;
        }

        return value;
    }

    public void put(String key, String value) {
        // The key is built outside the try; only a CommandFailedException from the node access is
        // recorded.
        final PropertyKey propertyKey = PropertyKey.get(key, 0);

        try {
            getServerStrategy().set(propertyKey, value);
            resetException();
        } catch (CommandFailedException e) {
            lastException = e;
        }
    }

    public void put(String key, int value) {
        final PropertyKey propertyKey = PropertyKey.get(key, 0);

        try {
            getServerStrategy().set(propertyKey, value);
            resetException();
        } catch (CommandFailedException e) {
            lastException = e;
        }
    }

    public void put(String key, long value) {
        final PropertyKey propertyKey = PropertyKey.get(key, 0);

        try {
            getServerStrategy().set(propertyKey, value);
            resetException();
        } catch (CommandFailedException e) {
            lastException = e;
        }
    }

    public void put(String key, boolean value) {
        final PropertyKey propertyKey = PropertyKey.get(key, 0);

        try {
            getServerStrategy().set(propertyKey, value);
            resetException();
        } catch (CommandFailedException e) {
            lastException = e;
        }
    }

    public void put(String key, double value) {
        // Double values cannot be written by this strategy; put with a double throws immediately
        // instead of recording a failure in lastException.
        throw new IllegalArgumentException("double values are not supported");
    }

    public Object fromXml(String key) {
        // A failed read records its exception and yields null, and since nothing below clears
        // lastException, that error stays visible after this method returns.
        final String xml = get(key, null);

        Object value = null;
        try {
            value = PersistUtilities.fromXml(xml);
        } catch (Exception e) {
            lastException = e;
        }
        return value;
    }

    public void toXml(String key, Object value) {
        // A null object becomes a null string, which put passes to the Object overload of set.
        final String xml = PersistUtilities.toXml(value);
        put(key, xml);
    }

    public void flush() {
        //Do nothing. Values are written to the node as they are set
    }

    private void resetException() {
        this.lastException = null;
    }

    /**
     * Gets the exception that occurred during the last call
     * @return the exception that occurred during the last call, or null
     */
    public Exception getLastException() {
        return lastException;
    }

    // Helper definitions
    private interface ServerStrategy {

        String getString(PropertyKey key, String defaultValue) throws CommandFailedException;

        boolean getBoolean(PropertyKey key, boolean defaultValue) throws CommandFailedException;

        int getInt(PropertyKey key, int defaultValue) throws CommandFailedException;

        long getLong(PropertyKey key, long defaultValue) throws CommandFailedException;

        /**
         * Has no default: an unset property throws PropertyNotSetException, which getDouble turns
         * into its own default.
         */
        double getInt(PropertyKey key) throws PropertyNotSetException, CommandFailedException;

        void set(PropertyKey key, Object value) throws CommandFailedException;

        void set(PropertyKey key, boolean value) throws CommandFailedException;

        void set(PropertyKey key, int value) throws CommandFailedException;

        void set(PropertyKey key, long value) throws CommandFailedException;
    }

    /**
     * Forwards each call to the properties of the wrapped DbNode, the project's private user
     * settings folder when created by getServerStrategy.
     */
    private static class AbServerStrategy implements ServerStrategy {

        private final DbNode node;

        public AbServerStrategy(DbNode node) {
            // Checked only when assertions are enabled; otherwise a null node surfaces as a
            // NullPointerException on first use.
            assert node != null;
            this.node = node;
        }

        public boolean getBoolean(PropertyKey key, boolean defaultValue) throws CommandFailedException {
            return node.properties().getBoolean(key, defaultValue);
        }

        public double getInt(PropertyKey key) throws PropertyNotSetException, CommandFailedException {
            return node.properties().getInt(key);
        }

        public int getInt(PropertyKey key, int defaultValue) throws CommandFailedException {
            return node.properties().getInt(key, defaultValue);
        }

        public long getLong(PropertyKey key, long defaultValue) throws CommandFailedException {
            return node.properties().getLong(key, defaultValue);
        }

        public String getString(PropertyKey key, String defaultValue) throws CommandFailedException {
            return node.properties().getString(key, defaultValue);
        }

        public void set(PropertyKey key, Object value) throws CommandFailedException {
            node.properties().set(key, value);
        }

        public void set(PropertyKey key, boolean value) throws CommandFailedException {
            node.properties().set(key, value);
        }

        public void set(PropertyKey key, int value) throws CommandFailedException {
            node.properties().set(key, value);
        }

        public void set(PropertyKey key, long value) throws CommandFailedException {
            node.properties().set(key, value);
        }
    }
}
