/*
 * Turns a node's effective-role property, a string of flag characters, into one role value, with
 * or without a caller-supplied default.
 */
package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.Role;

/**
 * The <code>EffectiveRoleAttribute</code> represents the effective role on a node.
 * @see DefaultNodeAttribute
 */
public class EffectiveRoleAttribute extends DefaultNodeAttribute<Role> {

    private static final Object NO_VALUE = new Object();
    
    /** Singleton instance */
    private static final EffectiveRoleAttribute INSTANCE = new EffectiveRoleAttribute();

    /**
     * Private constructor.
     */
    private EffectiveRoleAttribute() {
        super(PropertyKey.EFFECTIVE_ROLE, Role.class);
    }

    /**
     * Returns an instance of this singleton class.
     * @return instance of this class
     */
    public static EffectiveRoleAttribute getInstance() {
        return INSTANCE;
    }    

    /** {@inheritDoc} */
    @Override
    protected Role eval(PropertyMap valueMap) throws CommandFailedException, PropertyNotSetException {
        // Without a default, the plain lookup decides what happens for an unset role. A null
        // string still maps to a null role through convertValue.
        return convertValue(valueMap.getString(PropertyKey.EFFECTIVE_ROLE));
    }

    /** {@inheritDoc} */
    @Override
    protected Role eval(PropertyMap valueMap, Role defaultValue) throws CommandFailedException {
        String roleString = valueMap.getString(PropertyKey.EFFECTIVE_ROLE, null);
        // Only a null role string takes the default. Any other string is decoded.
        if (roleString == null) {
            return defaultValue;
        } else {
            return convertValue(roleString);
        }
    }    
    
    private Role convertValue(String roleString) {
        if (roleString != null) {
            return getRole(roleString);
        } else {
            return null;
        }        
    }
    
    // Maps the flag positions of the role string to a role, highest role first
    private static Role getRole(String roleString) {            
        assert roleString.length() >= 6;
        // Flags are tested at positions 1, 6, 4, 2 in turn, so the highest role wins. For
        // "0010100", positions 1 and 6 are '0' and position 4 is '1', giving READ_WRITE even
        // though position 2 is also '1'.
        if (roleString.charAt(1) == '1') {
            return Role.ADMINISTRATOR;
        } else if (roleString.charAt(6) == '1') {
            return Role.READ_WRITE_DELETE;
        } else if (roleString.charAt(4) == '1') {
            return Role.READ_WRITE;
        } else if (roleString.charAt(2) == '1') {
            return Role.READ;
        } else {
            // A string with none of the four flags set is rejected with an AssertionError, which
            // is thrown whether or not assertions are enabled.
            throw new AssertionError("role not determined");
        }
    }
    
}
