/*
 * Passes the three lists of mob IDs built by AbPrepareCheckInMobRequest straight to the
 * PrepareCheckInMobResponse base class, adding no state of its own.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.Collection;

import net.lorrerel.JXDK.connection.requests.PrepareCheckInMobResponse;

/**
 * This is the AvidBin implementation of the PrepareCheckInMobResponse.
 */
public class AbPrepareCheckInMobResponse extends PrepareCheckInMobResponse
{

    public AbPrepareCheckInMobResponse( Collection< String > missingMobs, Collection< String > missingLinks, Collection< String > missingAMA )
    {
        super( missingMobs, missingLinks, missingAMA );
    }

}
