/*
 * Empty response type returned for an EnhancedDeleteRequest, with no fields.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public class EnhancedDeleteResponse implements Response
{

}
