/*
 * A server-specific UndoCheckOutResponse that adds nothing to its base class.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.UndoCheckOutResponse;

public class AbUndoCheckOutResponse extends UndoCheckOutResponse {
}
