package net.lorrerel.JXDK.security;

import java.util.Locale;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;

/**
 * Permits the setting of a single property to be tested.
 */
public class SetPropertyPermission extends AbstractNodePermission {

    /**
     * The key is never null, because the constructor rejects null before assignment.
     */
    private final PropertyKey key;
    /**
     * The value may be null, since only the key is checked.
     */
    private final Object value;

    /**
     * Creates the new <code>SetPropertyPermission</code> instance.
     * @param key requested property constant. It cannot be <code>null</code>.
     * @param value property value.
     * @exception NullPointerException if property key is <code>null</code>.
     */
    public SetPropertyPermission(final PropertyKey key, final Object value) {

        // The exception message says "name" although the parameter is the key, and callers see
        // this text.
        if(key == null) throw new NullPointerException("name");

        this.key = key;
        this.value = value;
    }

    /** 
     * Returns property key constant.
     * @return property key constant.
     */
    public PropertyKey getPropertyKey() {

        return key;
    }

    /** 
     * Returns property value.
     * @return property value.
     */
    public Object getPropertyValue() {

        return value;
    }

    /** {@inheritDoc} */
	public boolean accept(final Node n, final NodePermissionVisitor v) throws CommandFailedException {

        // The visitor can read the key and value through the getters, so the decision may depend
        // on the value being set.
        return v.checkSetProperty(n, this);
	}

    /** {@inheritDoc} */
	public String getName(final Locale locale) {

        return JXDKLocalization.getInstance().
            getString(locale, "net.lorrerel.JXDK.security.SetPropertyPermission.Name");
	}

    /** {@inheritDoc} */
	public String toString() {


        // This output is for diagnostics only, and there is no separator before "value=".
        StringBuffer s = new StringBuffer();

        s.append("SetPropertyPermission [");
        s.append("key=");
        s.append(key);
        s.append("value=");
        s.append(value);

        return s.toString();
	}
}
