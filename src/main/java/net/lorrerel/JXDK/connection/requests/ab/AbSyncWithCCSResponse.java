package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.SyncWithCCSResponse;

/**
 * An Avid Bridge implementation of {@link SyncWithCCSResponse}.
 *
 */
public final class AbSyncWithCCSResponse extends SyncWithCCSResponse
{

    /**
     * Constructs a new AbSyncWithCCSResponse with the given parameters.
     * @param result whether the project has been successfully synced.
     */
    public AbSyncWithCCSResponse( Boolean result )
    {
        // True only when the sync command was actually run; the early exits pass false.
        super( result );
    }

}
