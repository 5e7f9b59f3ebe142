package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.PrepareUndoCheckOutResponse;

/**
 * This is the AvidBin implementation of the PrepareUndoCheckOutResponse.
 */
public class AbPrepareUndoCheckOutResponse extends PrepareUndoCheckOutResponse
{
}
