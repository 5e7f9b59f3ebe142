/*
 * Plain event whose only data is its source, which EventObject requires to be non-null.
 */
package net.lorrerel.JXDK.events;

import java.util.EventObject;

public class ConnectionEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public ConnectionEvent(Object source) {
        super(source);
    }
}
