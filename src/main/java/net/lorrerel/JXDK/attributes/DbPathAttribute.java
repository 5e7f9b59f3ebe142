package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.PropertyKey;

/**
 * The <code>DbPathAttribute</code> is used to read the database location of a node. 
 * 
 */
public class DbPathAttribute extends StringAttribute {

    /** Singleton instance */
    private static final DbPathAttribute INSTANCE = new DbPathAttribute();

    /**
     * Creates the attribute.
     */
    public DbPathAttribute() {
        // Reads the single DBPATH_DIRECT property as a string.
        super(PropertyKey.DBPATH_DIRECT);
    }

    /**
     * Returns a singleton instanceof this class.
     * @return instance
     */
    public static DbPathAttribute getInstance() {
        return INSTANCE;
    }

}
