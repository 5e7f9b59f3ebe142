package net.lorrerel.common.jndi.spi.memory;

import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * Parses names of the memory contexts: dotted names read from left to right, e.g.
 * "net.lorrerel.common.Log.fileName".
 */
class MemoryContextNameParser implements NameParser {
    /**
     * One syntax shared by all parses; it is set once in the static block and never changed.
     */
    private static final Properties SYNTAX = new Properties();

    static {
        SYNTAX.put("jndi.syntax.direction", "left_to_right");
        SYNTAX.put("jndi.syntax.separator", ".");
    }

    public Name parse(String name) throws NamingException {
        // "a.b.c" gives the three components a, b and c. With no escape or quote set, every dot
        // separates.
        return new CompoundName(name, SYNTAX);
    }
}
