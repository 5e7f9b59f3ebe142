/*
 * Singleton converter that adds handle parsing through AbHandle to the default conversions.
 */
package net.lorrerel.JXDK.connection;

public class AbTypeConverter extends DefaultTypeConverter {

    private static TypeConverter INSTANCE = new AbTypeConverter();

    protected AbTypeConverter() {
    }

    public static TypeConverter getInstance() {
        return INSTANCE;
    }

    public static TypeConverter getDefaultInstance() {
        return INSTANCE;
    }

    /**
     * The value is first converted to a string, then parsed with AbHandle.valueOf.
     */
    public Handle parseHandle(Object value) {
        return AbHandle.valueOf(convertToString(value));
    }

}
