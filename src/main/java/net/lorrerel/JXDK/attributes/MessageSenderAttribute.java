package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.PropertyKey;

/**
 * The <code>MessageSenderAttribute</code> reads the sender of a message node. 
 * @see net.lorrerel.JXDK.Message
 * 
 */
public class MessageSenderAttribute extends StringAttribute {

    private static final MessageSenderAttribute instance = new MessageSenderAttribute();
    
    private MessageSenderAttribute() {
        // Reads the sender as a single string property.
        super(PropertyKey.MESSAGESENDER_DIRECT);
    }
    
    public static MessageSenderAttribute getInstance() {
        return instance;
    }
    
}
