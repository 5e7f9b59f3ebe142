package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.DeleteResponse;

/**
 * {@inheritDoc}
 * <p>
 * Used to report the parent node of the node that was removed, as a marked for
 * deletion work around.
 * 
 *
 * @see DeleteResponse
 */
public class AbDeleteResponse extends DeleteResponse {
}
