/*
 * Reads a message's recipients, stored as one string with names separated by '|', and returns them
 * as a list. A default list is joined back into that form so the fallback goes through the same
 * split as a stored value.
 */
package net.lorrerel.JXDK.attributes;

import java.util.Arrays;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;

/**
 * The <code>MessageRecipientsAttribute</code> reads the recipient list of a message node.
 * @see net.lorrerel.JXDK.Message
 */
public class MessageRecipientsAttribute extends SingleKeyAttribute<List<String>> {

    /** Singleton instance */
    private static final MessageRecipientsAttribute instance = new MessageRecipientsAttribute();
    
    /**
     * Private constructor.
     */
    private MessageRecipientsAttribute() {
        // Only the raw List class can be named as the value type.
        super(PropertyKey.MESSAGERECIPIENTS_DIRECT, List.class);
    }
    
    /**
     * Returns an instance of this singleton class.
     * @return instance of this class
     */    
    public static MessageRecipientsAttribute getInstance() {
        return instance;
    }

    /** {@inheritDoc} */
    @Override
    protected List<String> eval(PropertyMap valueMap) throws CommandFailedException {
        String recipients = valueMap.getString(getSingleKey());
        return split(recipients);
    }

    /** {@inheritDoc} */
    @Override
    protected List<String> eval(PropertyMap valueMap, List<String> defaultValue)
            throws CommandFailedException {
        String recipients = valueMap.getString(getSingleKey(), listToString(defaultValue));
        return split(recipients);
    }
    
    private String listToString(List<String> defaultValue) {
        if (defaultValue == null) {
            return null;
        }
        StringBuffer joined = new StringBuffer();
        for (String recipient : defaultValue) {
            joined.append(recipient);
            joined.append("|");
        }
        // This drops the trailing separator, so ["userA", "userB"] gives "userA|userB|" and then
        // "userA|userB". The size check stops an empty list from deleting from an empty buffer,
        // leaving "".
        if (defaultValue.size() > 0) {
            joined.deleteCharAt(joined.length() - 1);
        }
        return joined.toString();
    }
    
    private List<String> split(String recipients) {
        if (recipients == null) {
            return null;
        }
        // The bar is escaped because split takes a regular expression. The list from Arrays.asList
        // is fixed-size.
        return Arrays.asList(recipients.split("\\|"));
    }
}
