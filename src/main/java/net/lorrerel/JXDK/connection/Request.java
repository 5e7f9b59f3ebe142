/*
 * A unit of work that, when executed, yields a typed Response or throws CommandFailedException.
 */
package net.lorrerel.JXDK.connection;

import net.lorrerel.JXDK.CommandFailedException;

public interface Request<T extends Response> {
    T execute() throws CommandFailedException;
}
