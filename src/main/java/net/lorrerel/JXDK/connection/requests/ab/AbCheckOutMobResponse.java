/*
 * Carries only the checkout success flag, passed straight to the base response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.CheckOutMobResponse;

public class AbCheckOutMobResponse extends CheckOutMobResponse
{
    public AbCheckOutMobResponse(boolean succeeded) { super(succeeded); }
}
