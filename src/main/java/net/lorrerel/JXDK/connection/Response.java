package net.lorrerel.JXDK.connection;

/**
 * Common interface to all response message classes.
 */
public interface Response {
}
