/*
 * Empty check-out response returned by both check-out paths; it carries no data.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.CheckOutResponse;

public class AbCheckOutResponse extends CheckOutResponse
{
    public AbCheckOutResponse()
    {
    }

}
