package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.Request;

/**
 * Removes the stream assigned to the given property key.
 *
 */
public abstract class RemovePropertyStreamRequest implements Request<RemovePropertyStreamResponse> {
   
    /**
     * Executes the command.
     * @return instance of {@link RemovePropertyStreamResponse}
     * @throws net.lorrerel.JXDK.CommandFailedException if the call fails
     */
    public abstract RemovePropertyStreamResponse execute()
            throws CommandFailedException;
    
    /**
     * Sets the property key whose stream is removed.
     * @param key the property key whose stream is removed.
     * @return the request object after configuration.
     */
    public RemovePropertyStreamRequest key(PropertyKey key) {
        // Returns this so the key can be chained with execute(); a later call replaces the earlier
        // key.
        this.key = key;
        return this;
    }
    
    /**
     * Retrieves the property key whose stream is removed.
     * @return the property key whose stream is removed.
     */
    public PropertyKey key() {
        return key;
    }
    
    /**
     * Holds null until key(PropertyKey) is called, because the setter stores the reference without
     * any check.
     */
    private PropertyKey key;
}
