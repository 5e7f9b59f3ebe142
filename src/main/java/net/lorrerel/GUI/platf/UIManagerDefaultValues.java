package net.lorrerel.GUI.platf;

import javax.swing.UIManager;

/**
 * {@code UIManagerDefaultValues}.
 * <p>
 * Convenience class to enable/disable default values and use the value of a key
 * if it is set within the UIManager. If no key was used, the given value is used.
 * This class adds the domain as a prefix to the key before performing queries.
 *
 */
public class UIManagerDefaultValues {

    private final String domain;
    /**
     * Upper bound of the superclass walk in getValue; null means Object, so the whole hierarchy is
     * searched.
     */
    private final Class topClass;

    public UIManagerDefaultValues(final String domain) {
        this(domain, null);
    }

    public UIManagerDefaultValues(final String domain, final Class topClass) {
        this.domain = domain;
        this.topClass = (topClass != null) ? topClass : Object.class;
    }

    /**
     * This checks whether the given value is enabled.
     * If the key is set in the UIManager, the according value is used,
     * otherwise the defaultValue is used.
     */
    public boolean isEnabled(final String name, final boolean defaultValue) {
        Object value = getValue(name, defaultValue);
        // Throws ClassCastException if the UIManager holds a non-Boolean under this key.
        return (Boolean)value;
    }

    /**
     * This checks whether the given value is enabled.
     * If the key is set in the UIManager, the according value is used,
     * otherwise the defaultValue is used.
     */
    public boolean isEnabled(final Class c, final String name, final boolean defaultValue) {
        return isEnabled(c, name, defaultValue, true);
    }

    /**
     * This checks whether the given value is enabled.
     * The value which is looked up is compound of the given class name and the name parameter.
     * If the key is set in the UIManager, the according value is used,
     * otherwise the defaultValue is used.
     * @param c the class who needs the value
     * @param name the name of the value
     * @param defaultValue
     * @param stripPackage Set this to true to avoid having too long keys within the UIManager.
     * @return false if the lookup left the class hierarchy without reaching the top class
     */
    public boolean isEnabled(final Class c, final String name, final boolean defaultValue,
                                                    final boolean stripPackage) {
        Object value = getValue(c, name, defaultValue, stripPackage);
        // A null result, which happens when the walk passes Object without meeting topClass,
        // counts as disabled.
        return (value != null) ? (Boolean)value : false;
    }

    /**
     * This method allows to get the given value with the specified default value.
     */
    public Object getValue(final String name, final Object defaultValue) {
        Object value = UIManager.get(getKey(domain, name));
        return (value != null) ? value : defaultValue;
    }

    /**
     * This method allows to get the given value for the specified class (or one of its superclasses)
     * with the specified default value if no class-specific value is found.
     * The class names are used without their package.
     *
     * @see #getValue(Class, String, Object, boolean)
     */
    public Object getValue(final Class c, final String name, final Object defaultValue) {
        return getValue(c, name, defaultValue, true);
    }
    
    /**
     * This method allows to get the given value for the specified class (or one of its superclasses)
     * with the specified default value if no class-specific value is found.
     * The keys are looked up in the form
     *      key = <domain>.<class_name>.name
     * going up the superclasses until a value is found or the top class was queried.
     *
     * e.g. for class A extends B with domain D, stripPackage true and top class Object
     * those keys will be used (until one is found):
     *      D.A.name
     *      D.B.name
     *      D.Object.name
     *
     * @param c
     *          the class for which the value is queried
     * @param name
     *          identifier of the value to use
     * @param defaultValue
     *          if no class-specific value was found, use this default value
     * @param stripPackage
     *          Set this to true to use the class names without their package
     * @return the value found, the default value, or null if the superclasses
     *          ended without reaching the top class
     */
    public Object getValue(final Class c, final String name, final Object defaultValue,
            final boolean stripPackage) {
        Class aClass = c;
        Object value = UIManager.get(getKey(domain, aClass, name, stripPackage));
        // Stops at the first value found or after querying topClass. With topClass Object, class A
        // extends B queries D.A.name, D.B.name, D.Object.name.
        while((value == null) && (aClass != null) && (aClass != topClass)) {
            aClass = aClass.getSuperclass();
            if(aClass == null) {
                // Reached only when topClass is not a superclass of c; the default value is then
                // skipped and null is returned.
                return null;
            }
            value = UIManager.get(getKey(domain, aClass, name, stripPackage));
        }
        return (value != null) ? value : defaultValue;
    }

    /**
     * Utility method to generate a key for a namespace of values
     * @param domain the namespace
     * @param name the associated key of the value
     * @return the domain and the name joined by '.'
     */
    private static String getKey(final String domain, final String name) {
        StringBuffer sb = new StringBuffer(domain);
        sb.append(".");
        sb.append(name);
        return sb.toString();    		
    }

    /**
     * Utility method to generate a key for a namespace of values
     * defined by the parameter domain, the c parameter and the
     * name parameter.
     * The key is built through the following pattern:
     *   domain.<className>.name
     * @param stripPackage
     *              Set this to true to avoid having too long keys within the UIManager.
     */
    private static String getKey(final String domain, final Class c, final String name,
            final boolean stripPackage) {
        StringBuffer sb = new StringBuffer(domain);
        sb.append(".");
        sb.append(stripPackage ? extractClassName(c) : c.getName());
        sb.append(".");
        sb.append(name);
        return sb.toString();    		
    }

    /**
     * Extract the class name without the package name
     */
    private static String extractClassName(final Class c) {
        // Classes in the default package have no package or an empty name, so the full name is
        // used as is.
        String p = (c.getPackage() != null) ? c.getPackage().getName() : "";
        if(p.length() > 0) {
            // The +1 removes the dot after the package: "a.b.C" with package "a.b" gives "C".
            // Nested classes keep their '$' suffix.
            return c.getName().substring(p.length()+1);
        }
        else {
            return c.getName();
        }
    }

}
