package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.PropertyKey;

/**
 * The <code>MessageContentAttribute</code> reads the content (body) of a message node. 
 * @see net.lorrerel.JXDK.Message
 * 
 */
public class MessageContentAttribute extends StringAttribute {

    private static final MessageContentAttribute instance = new MessageContentAttribute();
    
    private MessageContentAttribute() {
        // Reads the message body as a plain string.
        super(PropertyKey.MESSAGECONTENT_DIRECT);
    }
    
    public static MessageContentAttribute getInstance() {
        return instance;
    }
    
}
