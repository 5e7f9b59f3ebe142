/*
 * Builds the root of an in-memory naming tree for each InitialContext request: a MemoryContext
 * with no parent or name that holds its own copy of the caller's environment.
 */
package net.lorrerel.common.jndi.spi.memory;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * An {@link javax.naming.spi.InitialContextFactory} that creates
 * {@link MemoryContext}.
 */
public class MemoryInitialContextFactory implements InitialContextFactory {
    @Override
    public Context getInitialContext(final Hashtable environment) throws NamingException {
        // Cloning and passing true lets later environment writes skip another copy while leaving
        // the caller's table untouched; the null parent makes getNameInNamespace return an empty
        // string.
        return new MemoryContext(null, null, (Hashtable) environment.clone(), true);
    }
}
