/*
 * Empty response type returned once a rename has been sent.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.RenameReponse;

public class AbRenameResponse extends RenameReponse{

}
