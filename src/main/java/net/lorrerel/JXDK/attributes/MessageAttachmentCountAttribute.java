package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.PropertyKey;

/**
 * The <code>MessageAttachmentCountAttribute</code> reads the number of attachments which are
 * assigned to a <code>Message</code>. 
 * @see net.lorrerel.JXDK.Message
 * 
 */
public class MessageAttachmentCountAttribute extends IntegerAttribute {

    /**
     * A single shared instance for the attachment count key.
     */
    private static final MessageAttachmentCountAttribute instance =
        new MessageAttachmentCountAttribute();
    
    private MessageAttachmentCountAttribute() {
        // Missing values follow the IntegerAttribute rules: an unset or null value gives the
        // default.
        super(PropertyKey.MESSAGEATTACHMENTCOUNT_DIRECT);
    }    
    
    public static MessageAttachmentCountAttribute getInstance() {
        return instance;
    }
    
}
