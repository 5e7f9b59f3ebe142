/*
 * Event whose source is a Node and which carries no other data.
 */
package net.lorrerel.JXDK.events;

import java.util.EventObject;

import net.lorrerel.JXDK.Node;

public class AuthentificationEvent extends EventObject {

    public AuthentificationEvent(Node source) {
        super(source);
    }
}
