/*
 * An immutable javax.naming.Name with at most one component, where an empty string means zero
 * components. JNDIUtilities and BindingParser use it to pass a single component to a context as
 * one atomic name, without splitting it through a name parser. The operations that change a name
 * all throw UnsupportedOperationException. The read operations only accept positions 0 and 1,
 * which are the only positions a one-component name has.
 */
package net.lorrerel.common.jndi;

import java.util.Collections;
import java.util.Enumeration;

import javax.naming.InvalidNameException;
import javax.naming.Name;

public class SingletonName implements Name {
    private final String name;

    public SingletonName(String name) {
        this.name = name;
    }

    public Name add(String comp) throws InvalidNameException {
        throw new UnsupportedOperationException();
    }

    public Name add(int posn, String comp) throws InvalidNameException {
        throw new UnsupportedOperationException();
    }

    public Name addAll(Name suffix) throws InvalidNameException {
        throw new UnsupportedOperationException();
    }

    public Name addAll(int posn, Name suffix) throws InvalidNameException {
        throw new UnsupportedOperationException();
    }

    /**
     * Compares the component strings; the argument must be a SingletonName, or the cast throws
     * ClassCastException.
     */
    public int compareTo(Object obj) {
        SingletonName other = (SingletonName) obj;
        return name.compareTo(other.name);
    }

    /**
     * True when n is no longer than this name and each of its components equals this one, so an
     * empty n always matches. Because there is at most one component, "starts with" and "ends
     * with" are the same test.
     */
    public boolean endsWith(Name n) {
        if (n.size() > size()) return false;
        for (int i = 0; i < n.size(); i++) if (!n.get(i).equals(name)) return false;
        return true;
    }

    public String get(int posn) {
        if (posn == 0 && !isEmpty()) return name;
        else throw new ArrayIndexOutOfBoundsException(posn);
    }

    public Enumeration getAll() {
        if (isEmpty()) return Collections.enumeration(Collections.emptyList());
        return Collections.enumeration(Collections.singletonList(name));
    }

    /**
     * Position 0 yields the empty name, and position 1 yields this name, but only if it is
     * non-empty. Any other position throws.
     */
    public Name getPrefix(int posn) {
        if (posn == 1 && !isEmpty()) return this;
        else if (posn == 0) return new SingletonName("");
        else throw new ArrayIndexOutOfBoundsException(posn);
    }

    public Name getSuffix(int posn) {
        if (posn == 1 && !isEmpty()) return new SingletonName("");
        else if (posn == 0) return this;
        else throw new ArrayIndexOutOfBoundsException(posn);
    }

    public boolean isEmpty() {
        return name.length() == 0;
    }

    public Object remove(int posn) throws InvalidNameException {
        throw new UnsupportedOperationException();
    }

    public int size() {
        return isEmpty() ? 0 : 1;
    }

    public boolean startsWith(Name n) {
        return endsWith(n);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o == this) return true;
        if (o.getClass() == SingletonName.class) return ((SingletonName) o).compareTo(this) == 0;
        return false;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public Object clone() {
        // Name extends Cloneable, so Object.clone succeeds here, and an AssertionError marks the
        // catch as unreachable.
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    @Override
    public String toString() {
        return name;
    }

}
