/*
 * Reads an integer action property and converts it into a VersionNode.ActionType. An integer that
 * the enum rejects becomes a PropertyTypeException. The single instance is created on the first
 * call to getInstance, though the public constructor allows more.
 */
package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.PropertyTypeException;
import net.lorrerel.JXDK.VersionNode;

public class VersionActionAttribute extends SingleKeyAttribute<VersionNode.ActionType> {
    private static VersionActionAttribute INSTANCE = null;

    public static VersionActionAttribute getInstance() {
        if (INSTANCE == null)
            INSTANCE = new VersionActionAttribute();
        return INSTANCE;
    }

    public VersionActionAttribute() {
        super(PropertyKey.ACTION_DIRECT, VersionNode.ActionType.class);
    }

    @Override
    protected VersionNode.ActionType eval(PropertyMap valueMap) throws CommandFailedException, PropertyNotSetException {
        try {
            // An IllegalArgumentException from valueOf, meaning a code with no matching action, is
            // reported as a type error on the key.
            return VersionNode.ActionType.valueOf(valueMap.getInt(PropertyKey.ACTION_DIRECT));
        } catch (IllegalArgumentException ex) {
            throw new PropertyTypeException(PropertyKey.ACTION_DIRECT, ex);
        }
    }

    @Override
    protected VersionNode.ActionType eval(PropertyMap valueMap, VersionNode.ActionType defaultValue) throws CommandFailedException {
        try {
            // -1 marks an absent key, so a stored 3 goes to valueOf(3) and a missing key returns
            // defaultValue; a stored -1 also returns the default.
            int actionEnum = valueMap.getInt(PropertyKey.ACTION_DIRECT, -1);
            return actionEnum != -1 ? VersionNode.ActionType.valueOf(actionEnum) : defaultValue;
        } catch (IllegalArgumentException ex) {
            throw new PropertyTypeException(PropertyKey.ACTION_DIRECT, ex);
        }
    }
}
