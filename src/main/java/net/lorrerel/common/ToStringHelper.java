/*
 * Builds a one-line description of an object in the form "fully.qualified.Name [a=1, b=x, 7]". The
 * constructor writes the class name and the opening " [", each append call adds one
 * comma-separated entry (named as "name=value", or just the value when the name is null), and
 * toString writes the closing "]" and returns the text. All entries share one buffer and the
 * firstField flag, which decides whether a ", " separator comes first. appendProperties fills
 * entries from the object's bean getters through introspection, sorted by property name. toString
 * appends a closing bracket every time it runs, so all appends belong before it.
 */
package net.lorrerel.common;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class ToStringHelper {
    /**
     * Used at FINEST for properties that cannot be read and at SEVERE when introspection of a
     * class fails.
     */
    private static final Logger LOG = Logger.getLogger(ToStringHelper.class.getName());

    /**
     * Introspection reports getClass() as a bean property named "class", so it is left out by
     * default to keep the class name from showing twice.
     */
    @NonNls
    private static final List<String> DEFAULT_PROPERTY_EXCLUDES = Collections.unmodifiableList(Arrays.asList("class"));

    /**
     * appendSuper looks for this same marker in another helper's output, so changing it also
     * changes which strings appendSuper can take apart.
     */
    @NonNls
    private static final String FIELDS_BEGIN = " [";

    @NonNls
    private static final String FIELDS_END = "]";

    /**
     * Holds the whole text; getAppendable hands it out, so text written there lands between
     * entries without any separator.
     */
    private StringBuilder buffer;

    private Object object;

    /**
     * True until the first entry is written; appendFieldStart and appendSuper read it to decide
     * whether a ", " separator is needed.
     */
    private boolean firstField;

    public ToStringHelper(Object object) {
        // Rejected here because appendStart needs object.getClass().
        if (object == null) throw new NullPointerException("object");

        this.object = object;
        buffer = new StringBuilder();
        firstField = true;
        // Written at once, so the buffer always begins with "Name [" before any entry.
        appendStart();
    }

    /**
     * Writes through this Appendable do not touch firstField, so the next append still decides its
     * separator as if they had not happened.
     */
    public Appendable getAppendable() {
        return buffer;
    }

    public ToStringHelper appendSuper(@NonNls String superToString) {
        // The span between the first " [" and the last "]" is the super class's field list; taking
        // the last "]" keeps nested brackets inside values intact.
        int start = superToString.indexOf(FIELDS_BEGIN);
        int end = superToString.lastIndexOf(FIELDS_END);

        // Strings without both markers in order are ignored. For "Base []" start is 4 and end is
        // 6, so an empty span is copied.
        if (start == -1 || end == -1 || start >= end) return this;

        // Example: "Base [id=3, name=x]" copies "id=3, name=x".
        buffer.append(superToString.substring(
                start + FIELDS_BEGIN.length(),
                end));

        if (!firstField)
            buffer.append(", ");

        firstField = false;

        return this;
    }

    public ToStringHelper appendProperties(Object object) {
        return appendProperties(object, DEFAULT_PROPERTY_EXCLUDES);
    }

    /**
     * A null object becomes a single unnamed entry; otherwise each readable property not in
     * excludeProperties becomes a named entry.
     */
    private ToStringHelper appendProperties(Object object, @NonNls List<String> excludeProperties) {
        if (object == null) {
            append((Object) null);
        } else {
            try {
                // Introspection walks the getters of the runtime class, including inherited ones.
                BeanInfo info = Introspector.getBeanInfo(object.getClass());
                PropertyDescriptor[] props = info.getPropertyDescriptors();

                // Makes sure all the properties are displayed in the same order
                // when toString() is called.
                Arrays.sort(props, new Comparator<PropertyDescriptor>() {
                    public int compare(PropertyDescriptor p1, PropertyDescriptor p2) {
                        // String.compareTo is case-sensitive, so a property named "URL" sorts
                        // before "name".
                        return p1.getName().compareTo(p2.getName());
                    }
                });

                for (PropertyDescriptor descr : props) {
                    if (!excludeProperties.contains(descr.getName())) {
                        // Write-only properties have no read method and are skipped.
                        Method readMethod = descr.getReadMethod();

                        if (readMethod != null) {
                            try {
                                // Lets getters on non-public classes be called; if this is
                                // refused, the invoke below may throw IllegalAccessException and
                                // the property is then left out.
                                readMethod.setAccessible(true);
                            } catch (SecurityException ex) {
                                if (LOG.isLoggable(Level.FINEST))
                                    LOG.log(Level.FINEST, "Failed to set accessor of " + descr.getName() + " accessible", ex);
                            }

                            try {
                                // Getters take no arguments, so the argument array is null.
                                Object value = readMethod.invoke(object, (Object[]) null);
                                append(descr.getName(), value);
                            } catch (IllegalAccessException ex) {
                                if (LOG.isLoggable(Level.FINEST))
                                    LOG.log(Level.FINEST, "Failed to include property " + descr.getName() + " in toString() result", ex);
                            } catch (InvocationTargetException ex) {
                                // A getter that throws still yields an entry, holding the text of
                                // the exception it threw, and the remaining properties are still
                                // processed.
                                append(descr.getName(), "[Exception: " + ex.getCause().toString() + "]");
                            }
                        }
                    }
                }
            } catch (IntrospectionException ex) {
                // On failure nothing is appended for this object and the helper is returned as it
                // was.
                LOG.log( Level.SEVERE, "", ex);
            }
        }

        return this;
    }

    /**
     * Each unnamed overload passes a null field name, so appendFieldStart writes only the
     * separator and the entry shows just the value.
     */
    public ToStringHelper append(@NonNls final Object value) {
        return append(null, value);
    }

    public ToStringHelper append(final boolean value) {
        return append(null, value);
    }

    public ToStringHelper append(final byte value) {
        return append(null, value);
    }

    public ToStringHelper append(final char value) {
        return append(null, value);
    }

    public ToStringHelper append(final short value) {
        return append(null, value);
    }

    public ToStringHelper append(final int value) {
        return append(null, value);
    }

    public ToStringHelper append(final long value) {
        return append(null, value);
    }

    public ToStringHelper append(final float value) {
        return append(null, value);
    }

    public ToStringHelper append(final double value) {
        return append(null, value);
    }

    public ToStringHelper append(@NonNls final Object[] value) {
        return append(null, value);
    }

    public ToStringHelper append(final boolean[] value) {
        return append((String) null, value);
    }

    public ToStringHelper append(final byte[] value) {
        return append((String) null, value);
    }

    public ToStringHelper append(final char[] value) {
        return append((String) null, value);
    }

    public ToStringHelper append(final short[] value) {
        return append((String) null, value);
    }

    public ToStringHelper append(final int[] value) {
        return append((String) null, value);
    }

    public ToStringHelper append(final long[] value) {
        return append((String) null, value);
    }

    public ToStringHelper append(final float[] value) {
        return append((String) null, value);
    }

    public ToStringHelper append(final double[] value) {
        return append((String) null, value);
    }

    /**
     * appendFieldEnd writes nothing, so the entry ends right after the value and the next entry
     * supplies its own separator.
     */
    public ToStringHelper append(@NonNls final String fieldName, @NonNls final Object value) {
        // append the field name
        appendFieldStart(fieldName);

        // append the value detail
        appendDetail(value);

        // finalize the method
        appendFieldEnd(fieldName);

        return this;
    }

    /**
     * Shows the identity form, class name plus "@" plus the hexadecimal identity hash (for example
     * "java.util.ArrayList@1b6d3586"), and never calls the value's own toString; a null value is
     * passed on as null.
     */
    public ToStringHelper appendDefaultFormat(@NonNls final String fieldName, @NonNls final Object value) {
        // append the field name
        appendFieldStart(fieldName);

        // append the value detail
        String string = value != null ? value.getClass().getName() + "@" +
                Integer.toHexString(System.identityHashCode(value)) : null;
        appendDetail(string);

        // finalize the method
        appendFieldEnd(fieldName);

        return this;
    }

    public ToStringHelper append(@NonNls final String fieldName, final boolean value) {
        // append the field name
        appendFieldStart(fieldName);

        // append the value detail
        appendDetail(value);

        // finalize the method
        appendFieldEnd(fieldName);

        return this;
    }

    public ToStringHelper append(@NonNls final String fieldName, final byte value) {
        // append the field name
        appendFieldStart(fieldName);

        // append the value detail
        appendDetail(value);

        // finalize the method
        appendFieldEnd(fieldName);

        return this;
    }

    public ToStringHelper append(@NonNls final String fieldName, final char value) {
        // append the field name
        appendFieldStart(fieldName);

        // append the value detail
        appendDetail(value);

        // finalize the method
        appendFieldEnd(fieldName);

        return this;
    }

    public ToStringHelper append(@NonNls final String fieldName, final short value) {
        // append the field name
        appendFieldStart(fieldName);

        // append the value detail
        appendDetail(value);

        // finalize the method
        appendFieldEnd(fieldName);

        return this;
    }

    public ToStringHelper append(@NonNls String fieldName, final int value) {
        // append the field name
        appendFieldStart(fieldName);

        // append the value detail
        appendDetail(value);

        // finalize the method
        appendFieldEnd(fieldName);

        return this;
    }

    public ToStringHelper appendHex(@NonNls String fieldName, final int value) {
        // append the field name and the value detail
        return append(fieldName, "0x" + Integer.toHexString(value));
    }

    public ToStringHelper append(@NonNls String fieldName, final long value) {
        // append the field name
        appendFieldStart(fieldName);

        // append the value detail
        appendDetail(value);

        // finalize the method
        appendFieldEnd(fieldName);

        return this;
    }

    public ToStringHelper append(@NonNls String fieldName, final float value) {
        // append the field name
        appendFieldStart(fieldName);

        // append the value detail
        appendDetail(value);

        // finalize the method
        appendFieldEnd(fieldName);

        return this;
    }

    public ToStringHelper append(@NonNls String fieldName, final double value) {
        // append the field name
        appendFieldStart(fieldName);

        // append the value detail
        appendDetail(value);

        // finalize the method
        appendFieldEnd(fieldName);

        return this;
    }

    public ToStringHelper append(@NonNls String fieldName, final boolean[] value) {
        // append the field name
        appendFieldStart(fieldName);

        // append the value detail
        appendDetail(value);

        // finalize the method
        appendFieldEnd(fieldName);

        return this;
    }

    public ToStringHelper append(@NonNls String fieldName, final byte[] value) {
        // append the field name
        appendFieldStart(fieldName);

        // append the value detail
        appendDetail(value);

        // finalize the method
        appendFieldEnd(fieldName);

        return this;
    }

    public ToStringHelper append(@NonNls String fieldName, final char[] value) {
        // append the field name
        appendFieldStart(fieldName);

        // append the value detail
        appendDetail(value);

        // finalize the method
        appendFieldEnd(fieldName);

        return this;
    }

    public ToStringHelper append(@NonNls String fieldName, final short[] value) {
        // append the field name
        appendFieldStart(fieldName);

        // append the value detail
        appendDetail(value);

        // finalize the method
        appendFieldEnd(fieldName);

        return this;
    }

    public ToStringHelper append(@NonNls String fieldName, final int[] value) {
        // append the field name
        appendFieldStart(fieldName);

        // append the value detail
        appendDetail(value);

        // finalize the method
        appendFieldEnd(fieldName);

        return this;
    }

    public ToStringHelper append(@NonNls String fieldName, final long[] value) {
        // append the field name
        appendFieldStart(fieldName);

        // append the value detail
        appendDetail(value);

        // finalize the method
        appendFieldEnd(fieldName);

        return this;
    }

    public ToStringHelper append(@NonNls String fieldName, final float[] value) {
        // append the field name
        appendFieldStart(fieldName);

        // append the value detail
        appendDetail(value);

        // finalize the method
        appendFieldEnd(fieldName);

        return this;
    }

    public ToStringHelper append(@NonNls String fieldName, final double[] value) {
        // append the field name
        appendFieldStart(fieldName);

        // append the value detail
        appendDetail(value);

        // finalize the method
        appendFieldEnd(fieldName);

        return this;
    }

    public ToStringHelper append(@NonNls String fieldName, final Object[] value) {
        // append the field name
        appendFieldStart(fieldName);

        // append the value detail
        appendDetail(value);

        // finalize the method
        appendFieldEnd(fieldName);

        return this;
    }

    /**
     * Lists the names of all flagsInfo keys that share at least one bit with value, joined by " |
     * ", in the map's iteration order. Example: value 5 with {1=READ, 2=WRITE, 4=EXEC} gives "READ
     * | EXEC". Bits covered by no key are not shown, and zero prints "0" without consulting the
     * map.
     */
    public ToStringHelper appendFlags(@NonNls String fieldName, @NonNls int value, @NonNls Map<Integer, String> flagsInfo) {
        appendFieldStart(fieldName);
        if (value == 0) {
            buffer.append("0");
        } else {
            boolean appendSeparator = false;
            for (Map.Entry<Integer, String> entry : flagsInfo.entrySet()) {
                if ((value & entry.getKey()) != 0) {
                    // separator only between set flags
                    if (appendSeparator) {
                        buffer.append(" | ");
                    }
                    buffer.append(entry.getValue());
                    appendSeparator = true;
                }
            }
        }
        appendFieldEnd(fieldName);
        return this;
    }

    @Override
    public String toString() {
        // Each call adds another "]", so a second call returns "... ]]".
        appendEnd();
        return buffer.toString();
    }

    private void appendStart() {
        // Uses the runtime class of the object, so a subclass instance shows the subclass name.
        buffer.append(object.getClass().getName());
        buffer.append(FIELDS_BEGIN);
    }


    private void appendEnd() {
        buffer.append(FIELDS_END);
    }

    private void appendFieldStart(@NonNls final String fieldName) {
        if (!firstField) {
            buffer.append(", ");
        }

        // A null name produces an unnamed entry with no "=".
        if (fieldName != null) {
            buffer.append(fieldName);
            buffer.append("=");
        }

        // Set after the separator check, so only the very first entry goes without ", ".
        firstField = false;
    }

    private void appendFieldEnd(@NonNls final String fieldName) {
    }

    private void appendDetail(final boolean value) {
        buffer.append(value);
    }

    private void appendDetail(final byte value) {
        buffer.append(value);
    }

    private void appendDetail(final char value) {
        buffer.append(value);
    }

    private void appendDetail(final short value) {
        buffer.append(value);
    }

    private void appendDetail(final int value) {
        buffer.append(value);
    }

    private void appendDetail(final long value) {
        buffer.append(value);
    }

    private void appendDetail(final float value) {
        buffer.append(value);
    }

    private void appendDetail(final double value) {
        buffer.append(value);
    }

    /**
     * No array overloads of appendDetail exist, so every array and every other object value, null
     * included, reaches this method and is formatted by ArrayUtilities.appendObject.
     */
    private void appendDetail(@NonNls final Object value) {
        ArrayUtilities.appendObject(value, buffer);
    }
}
