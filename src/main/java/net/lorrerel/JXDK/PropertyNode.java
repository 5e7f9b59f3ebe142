package net.lorrerel.JXDK;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;

/**
 * A node describing a property.
 */

public interface PropertyNode extends Node {

	// property definitions
    PropertyKey NAME_KEY = PropertyKey.NAME_DIRECT;
    /**
     * Inherited variant, so the MIME type may come from a parent rather than this object alone.
     */
    PropertyKey MIMETYPE_KEY = PropertyKey.MIMETYPE_INHERIT;
    PropertyKey FLAGS_KEY = PropertyKey.FLAGS_DIRECT;
    PropertyKey DBPATH_KEY = PropertyKey.DBPATH_DIRECT;
    PropertyKey ENABLED_KEY = PropertyKey.get("Property_Enabled", PropertyKey.DIRECT);
    PropertyKey CUSTOM_VALUES_FILE_KEY =
            PropertyKey.get("CustomAttributeValues_ImportFile", PropertyKey.DIRECT);

    /**
     * List of all property keys that should be prefetched for all property objects.
     */
    Collection<PropertyKey> PREFETCH_KEYS =
            Arrays.asList(ENABLED_KEY, CUSTOM_VALUES_FILE_KEY, FLAGS_KEY, MIMETYPE_KEY, DBPATH_KEY, NAME_KEY);

    /**
     * Opens and reads the custom values file of this property.
     *
     * @return The <code>InputStream</code>.
     * @throws CommandFailedException If opening the file failed.
     */
    InputStream readCustomValues() throws CommandFailedException;

    /**
     * Writes the custom values file of this property.
     *
     * @param attrFile <code>InputStream</code> containing the data for the file
     * @throws CommandFailedException If writing the file failed
     */
    void writeCustomValues(InputStream attrFile) throws CommandFailedException;
}
