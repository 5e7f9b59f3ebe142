package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.PrepareCheckOutResponse;

/**
 * This is the AvidBin implementation of the PrepareCheckOutResponse.
 */
public class AbPrepareCheckOutResponse extends PrepareCheckOutResponse
{
}
