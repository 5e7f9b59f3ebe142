package net.lorrerel.JXDK.attributes;

import java.util.Arrays;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;

/**
 * Resolves to the lock user list while a DbNode is checked out or locked, and otherwise to the
 * last user who changed it.
 */
public class CurrentLastUserAttribute extends AbstractNodeAttribute<String> {

    /** Singleton reference */
    private static CurrentLastUserAttribute INSTANCE;
    
    /** Placeholder for values that doesn't have a default value. */
    private static final String NO_DEFAULT = "";

    /** Attribute keys that have to be accessed. */
    private static PropertyKey[] PROPERTIES = new PropertyKey[] {
        PropertyKey.CHANGEDBY_DIRECT,
        PropertyKey.LOCKEDBYALL_DIRECT
    };

    /**
     * Private constructor.
     */
    private CurrentLastUserAttribute() {
        super(Arrays.asList(PROPERTIES), String.class);
    }

    /**
     * Returns the <code>CurrentLastUserAttribute</code> instance.
     *
     * @return  the singleton instance.
     */
    public static CurrentLastUserAttribute getInstance() {
        // Lazy creation without synchronization, so two threads calling this at once can each
        // construct an instance.
        if (INSTANCE == null) {
            INSTANCE = new CurrentLastUserAttribute();
        }
        return INSTANCE;
    }
    
    /**
     * Returns the current or last change user.
     * 
     * @param node the node for which the user has to be returned 
     * @return the current current or last change user.
     * @throws CommandFailedException
     */
    public String getUser(Node node) throws CommandFailedException, PropertyNotSetException {
        return get(node);
    }

    /** {@inheritDoc} */
    @Override
    public String get(Node node) throws CommandFailedException, PropertyNotSetException {
        // NO_DEFAULT is passed so that getInternal takes the throwing getString overload instead
        // of returning a default.
        return get(node, NO_DEFAULT);
    }

    /** {@inheritDoc} */
    @Override
    public String get(Node node, String defaultValue) throws CommandFailedException {
        // Fetches both keys in a single call, whichever branch getInternal later takes.
        PropertyMap valueMap = node.properties().getAll(getKeys());
        return getInternal(node, valueMap, defaultValue);
    }

    /** {@inheritDoc} */
    @Override
    public String getInternal(Node node, PropertyMap valueMap) throws CommandFailedException,
            PropertyNotSetException {
        return getInternal(node, valueMap, NO_DEFAULT);
    }

    /** {@inheritDoc} */
    @Override
    public String getInternal(Node node, PropertyMap valueMap, String defaultValue)
            throws CommandFailedException {
        // Non-DbNode nodes give null, even when a default value was passed.
        if (!(node instanceof DbNode)) {
            // No user info available
            return null;
        }
        
        DbNode dbNode = (DbNode) node;
        // A node that is checked out or locked reports its lock users rather than its last change
        // user.
        if (dbNode.isCheckedOut() || dbNode.isLocked()) {
            return getLockUserList(dbNode, valueMap, defaultValue);
        } else {
            // This is an identity comparison, so only the NO_DEFAULT constant itself selects the
            // throwing overload, while an equal but distinct empty string is used as a real
            // default.
            String lastChangeUser = defaultValue != NO_DEFAULT
                    ? valueMap.getString(PropertyKey.CHANGEDBY_DIRECT,
                    defaultValue) : valueMap.getString(PropertyKey.CHANGEDBY_DIRECT);

            return lastChangeUser;
        }
    }

    /**
     * Retrieves and formats the lock user list.
     *
     * @throws CommandFailedException
     */
    private static String getLockUserList(DbNode node, PropertyMap valueMap, Object defaultValue)
            throws CommandFailedException {
        // defaultValue + "" turns a null default into the string "null".
        String lockedBy = defaultValue != NO_DEFAULT ? valueMap.getString(
                PropertyKey.LOCKEDBYALL_DIRECT, defaultValue + "")
                : valueMap.getString(PropertyKey.LOCKEDBYALL_DIRECT);
        // The stored list separates users with '|', so "a|b" is shown as "a, b".
        lockedBy = lockedBy.replace("|", ", ");

        // the file is locked exclusively
        if((node.getFlags() & DbNode.OBJECT_LOCKED_EXCLUSIVE) != 0) {
            // Wraps the user list in a localized pattern that marks the lock as exclusive.
            final String PATTERN = "net.lorrerel.JXDK.VersionControlFileNode.ExclusiveLockPattern";
            return JXDKLocalization.getInstance().formatMessage(PATTERN, new Object[] {lockedBy});
        }

        return lockedBy;
    }

}
