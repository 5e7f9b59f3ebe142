package net.lorrerel.JXDK.connection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import net.lorrerel.common.ToStringHelper;

/**
 * Holds the objects (handle and properties) of a command parameter in the order they were added;
 * nulls are rejected.
 */
public class ParamObjectList {
    private final List<ParamObject> list;

    public ParamObjectList() {
        list = new ArrayList<ParamObject>();
    }

    public ParamObjectList(int initialCapacity) {
        list = new ArrayList<ParamObject>(initialCapacity);
    }

    public void add(ParamObject obj) {
        // Nulls are kept out so get, equals and hashCode never meet one.
        if (obj == null) {
            throw new NullPointerException("obj");
        }
        list.add(obj);
    }

    public ParamObject get(int index) { return list.get(index); }
    public int length() { return list.size(); }
    public boolean isEmpty() { return list.isEmpty(); }

    /**
     * The enumeration reads the live list, so adding during iteration is not allowed.
     */
    public Enumeration<ParamObject> elements() {
        // Adding while the enumeration is in use leaves it in an undefined state.
        return Collections.enumeration(list);
    }

    /**
     * Lists are equal when they hold equal objects in the same order.
     */
    public boolean equals(Object other) {
        // Order matters: the same objects in another order are not equal.
        return other instanceof ParamObjectList && list.equals(((ParamObjectList) other).list);
    }

    public int hashCode() {
        // Taken from the list, so it agrees with equals.
        return list.hashCode();
    }

    public String toString() {
        return new ToStringHelper(this).append(list).toString();
    }
}
