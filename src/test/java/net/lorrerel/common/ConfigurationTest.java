/*
 * Reads the test-bindings.xml resource in two ways: through Configuration after adding it as a
 * product configuration, and through BindingParser straight into an in-memory JNDI context. The
 * first test checks typed getters, a link resolved inside the configuration tree, and what a
 * missing key does. The second checks that dotted names create nested contexts and that values
 * keep their types. The third expects a SAXException from an invalid file.
 */
package net.lorrerel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;

import javax.naming.Context;

import net.lorrerel.common.jndi.BindingParser;
import net.lorrerel.common.jndi.spi.memory.MemoryInitialContextFactory;

import org.junit.Test;
import org.xml.sax.SAXException;

public class ConfigurationTest {

    @Test
    public void productConfigurationFileIsParsedIntoTheConfiguration() {
        // The file is registered statically before the Configuration instance is created and read.
        Configuration.addProductConfiguration(getClass().getResource("test-bindings.xml"));
        Configuration configuration = new Configuration();
        assertEquals("Test product", configuration.getString("net.lorrerel.test.name"));
        assertEquals(42, configuration.getInt("net.lorrerel.test.count"));
        assertEquals(10485760L, configuration.getLong("net.lorrerel.test.size"));
        assertTrue(configuration.getBoolean("net.lorrerel.test.enabled"));
        // a link to a "conf:" URL is resolved in the configuration tree
        assertEquals(42, configuration.getInt("net.lorrerel.test.global"));
        // For a missing key, getString with a default returns the default, getString without one
        // returns null, and getInt without one throws IllegalArgumentException.
        assertEquals("fallback", configuration.getString("net.lorrerel.test.missing", "fallback"));
        assertNull(configuration.getString("net.lorrerel.test.missing"));
        try {
            configuration.getInt("net.lorrerel.test.missing");
            fail("a missing value without default must throw");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void bindingParserBindsTypedValuesUnderDottedNames() throws Exception {
        Context root = new MemoryInitialContextFactory().getInitialContext(new Hashtable<Object, Object>());
        InputStream in = getClass().getResourceAsStream("test-bindings.xml");
        try {
            BindingParser.parseBindings(in, root);
        } finally {
            // Closed in finally, so the stream is released even when parsing throws.
            in.close();
        }
        // Walking net, lorrerel and test one lookup at a time shows that each dotted segment
        // became its own subcontext; the lookups below show that a full dotted name from the root
        // also resolves.
        Context test = (Context) ((Context) ((Context) root.lookup("net")).lookup("lorrerel")).lookup("test");
        assertEquals(Integer.valueOf(42), test.lookup("count"));
        assertEquals("Test product", root.lookup("net.lorrerel.test.alias"));
        // Values keep their types: the list holds a String and an Integer, the map holds the
        // Double 1.5, and the level is the Level constant itself.
        assertEquals(Arrays.<Object>asList("a", 2), (List<?>) root.lookup("net.lorrerel.test.list"));
        assertEquals(Collections.singletonMap("k", 1.5), root.lookup("net.lorrerel.test.map"));
        assertEquals(Level.WARNING, root.lookup("net.lorrerel.test.level"));
    }

    /**
     * Passes only if parseBindings throws SAXException; any other exception fails the test.
     */
    @Test(expected = SAXException.class)
    public void invalidValueIsRejected() throws Exception {
        Context root = new MemoryInitialContextFactory().getInitialContext(new Hashtable<Object, Object>());
        InputStream in = getClass().getResourceAsStream("test-bindings-invalid.xml");
        try {
            BindingParser.parseBindings(in, root);
        } finally {
            in.close();
        }
    }
}
