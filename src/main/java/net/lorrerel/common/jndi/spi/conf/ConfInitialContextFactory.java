/*
 * Hands every caller one shared in-memory root context, which the memory factory creates lazily on
 * first use and which is then reused.
 */
package net.lorrerel.common.jndi.spi.conf;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import net.lorrerel.common.jndi.spi.memory.MemoryInitialContextFactory;

public class ConfInitialContextFactory implements InitialContextFactory {
    private static Context rootContext;
    /**
     * Synchronized so that concurrent first calls create only one root; once it exists, the
     * environment passed on later calls is ignored.
     */
    static synchronized Context getRootContext(Hashtable environment) throws NamingException {
        if (rootContext==null) {
            rootContext = new MemoryInitialContextFactory().getInitialContext(environment);
        }
        return rootContext;
    }
    public Context getInitialContext(Hashtable environment)
        throws NamingException {
        return getRootContext(environment);
    }
}
