package net.lorrerel.common.jndi.spi.conf;

import java.util.Hashtable;

import javax.naming.Context;

import net.lorrerel.common.jndi.spi.AbstractURLContextFactory;

/**
 * Factory of the contexts for "conf:" URLs. JNDI finds it by its name below the URL package
 * prefix "net.lorrerel.common.jndi.spi" that the configuration sets.
 */
public class confURLContextFactory extends AbstractURLContextFactory {
    /**
     * Each call gives a new context on the environment JNDI passes; nothing is shared between
     * calls.
     */
    protected Context createURLContext(Hashtable environment) {
        return new ConfURLContext(environment);
    }
}
