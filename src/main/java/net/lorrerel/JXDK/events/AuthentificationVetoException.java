/*
 * Subtype of AuthentificationFailedException, so code catching that type also catches this one.
 */
package net.lorrerel.JXDK.events;

import net.lorrerel.JXDK.AuthentificationFailedException;

public class AuthentificationVetoException extends AuthentificationFailedException {

}
