/*
 * One callback that returns a UserAuthentification for the event, or ends the request by throwing
 * AuthentificationVetoException.
 */
package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.UserAuthentification;

public interface AuthentificationListener extends EventListener {

    public UserAuthentification userAuthentificationRequired(AuthentificationEvent e)
            throws AuthentificationVetoException;
}
