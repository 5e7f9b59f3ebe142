/*
 * A string settings item for a password that never displays the stored value and saves either
 * nothing or an MD5 hex digest. resolveValue hands back a fixed placeholder for any loaded value,
 * so the field holds that placeholder until the user types. prevSaveProcessing then decides what
 * to save from the paired username item and from whether the placeholder was left untouched.
 */
package com.dratetro.workgroup.gui.admin.settings;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.admin.settings.PropertyValue;
import net.lorrerel.GUI.admin.settings.PropertyValueEnumeration;
import net.lorrerel.GUI.admin.settings.SettingsPropertyItem;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.attributes.StringAttribute;

import org.jetbrains.annotations.NonNls;

public class PasswordPropertyItem extends SettingsPropertyItem<String>
        implements PreSaveProcessingPropertyItem,
        PostLoadProcessingPropertItem {
    private final static Logger LOG = Logger.getLogger(PasswordPropertyItem.class.getName());

    /**
     * Username item whose value decides whether a password is saved at all. The constructor sets
     * it once.
     */
    private SettingsPropertyItem icpsUsernameItem;

    /*
    The password is saved as the MD5 hash of the password string.
     */
    private static MessageDigest digest;
    static {
        try {
            digest = java.security.MessageDigest.getInstance("MD5");
        }catch (NoSuchAlgorithmException nsae) {
            LOG.log(Level.SEVERE, "MD5 algorithm is not available");
        }
    }

    /**
     * Placeholder text. prevSaveProcessing compares against it to tell an untouched field from a
     * newly typed password.
     */
    private final static String unusualPassword =
            "0)%#*&%^*1@]#$>]s1([$_&4$;4-?.>!";
    private final static PropertyValue unusualPasswordProperty =
            new PropertyValue(unusualPassword);

    PasswordPropertyItem(@NonNls final String propertyKey,
                         final String displayName,
                         final SettingsPropertyItem
                                 icpsUsernameItem) {

        super(displayName, new StringAttribute(PropertyKey.get(propertyKey)),
                new StringAttribute(PropertyKey.get(propertyKey, 0)),
                Comparators.<String>comparableComparator(), null);

        this.icpsUsernameItem = icpsUsernameItem;
    }

    @Override
    public void setValue(final PropertyValue value) {
        // Keeps only the display text, with null becoming an empty string, so the item always
        // holds a plain-text value.
        String password = "";
        if (value != null) {
            password = value.getDisplayName();
        }
        super.setValue(new PropertyValue(password));
    }

    /**
     * This operation returns a constant password PropertyValue "unusualPassword".
     * @param propertyValueEnum ignored
     * @param value ignored
     * @return PropertyValue unusualPasswordProperty
     */
    @Override
    public PropertyValue resolveValue(final PropertyValueEnumeration
                                              propertyValueEnum,
                                      final Object value) {
        return unusualPasswordProperty;
    }


    /**
     * Returns the digest as 32 lowercase hex digits. BigInteger drops leading zeros, so a hash
     * whose first byte is 0x0a prints only 31 digits, and the loop pads one zero in front. Every
     * Java platform must support UTF-8, so the null result is not reached in practice.
     */
    public static String keyToMD5(final String key) {
        String s;
        try {
            byte[] hash = digest.digest(key.getBytes("UTF-8"));
            BigInteger bigInt = new BigInteger(1,hash);
            String hashtext = bigInt.toString(16);
            while(hashtext.length() < 32 ){
                hashtext = "0"+hashtext;
            }
            s = hashtext;
        } catch (final UnsupportedEncodingException e) {
            s = null;
        }
        return s;
    }

    public void prevSaveProcessing() {
        final PropertyValue userName = icpsUsernameItem.getValue();
        // No username, an empty one, or the not-set entry means there are no credentials, so the
        // password is cleared.
        if (userName == null
                || userName.getDisplayName().equals("")
                || userName.getDisplayName().equals(NOT_SET_ENTRY.getDisplayName())) {
            super.setValue(new PropertyValue(""));
        } else if (getValue().getDisplayName().
                equals(unusualPasswordProperty.getDisplayName())) {
            // If the placeholder is still present, the user never typed a password, so an
            // InitialValue is stored instead of a hash of the placeholder.
            super.setValue(new InitialValue(""));
        } else {
            // convert password into MD5 Hash
            super.setValue(new PropertyValue(keyToMD5(getValue().toString())));
        }
    }

    public void postLoadProcessing() {
        if (icpsUsernameItem == null) return;
    }

}
