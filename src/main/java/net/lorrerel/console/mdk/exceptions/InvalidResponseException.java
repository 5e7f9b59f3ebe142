package net.lorrerel.console.mdk.exceptions;

import org.jetbrains.annotations.NonNls;

/**
 * An unexpected response is read from the stream.
 */
@NonNls
public class InvalidResponseException extends Exception {

    /**
     * Carries no detail about the bytes that were read.
     */
    public InvalidResponseException() {
        super("The MDK send an invalid response over the socket.");
    }
}
