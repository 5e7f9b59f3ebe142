package net.lorrerel.console.mdk.hppObjects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.common.ToStringHelper;
import net.lorrerel.io.hpp.HppClassObject;

/**
 * Wrapper object for a list of variant objects.
 *
 * Essentially it is an Object[] on the java side.
 *
 */
public class MDKHPPVariantArrayObject implements HppClassObject {

    private static final long classID = HPPClassIds.MDKHPP_VARIANTARRAY_OBJECT_CLASSID;
    List<MDKHPPVariantObject> list = null;

    /**
     * Creates an empty object.
     */
    public MDKHPPVariantArrayObject() {
        list = new ArrayList<MDKHPPVariantObject>();
    }

    /**
     * Tries to wrap a collection to a structure.
     *
     * @param sessionID the unique session ID.
     * @param other the collection to wrap.
     */
    public MDKHPPVariantArrayObject(int sessionID, Collection<?> other) {
        setJavaList(sessionID, other);
    }

    /**
     * Appends to the existing list, and a negative length simply reads nothing.
     */
    public void read(DataInputStream is) throws IOException {
        int length = is.readInt();
        for (int elem = 0; elem < length; ++elem) {
            MDKHPPVariantObject object = new MDKHPPVariantObject();
            object.read(is);
            list.add(object);
        }
    }

    public void write(DataOutputStream os) throws IOException {
        os.writeInt(list.size());
        for (MDKHPPVariantObject object : list) {
            object.write(os);
        }
    }

    public long getClassId() {
        return classID;
    }

    /**
     * @return implementation specific object.
     */
    public List<MDKHPPVariantObject> getArray() {
        // Returns the live list, so callers' changes affect what is written.
        return list;
    }

    /**
     * @return a copy of the list of java objects.
     */
    public List<Object> getJavaList() {
        List<Object> newList = new ArrayList<Object>();
        for (MDKHPPVariantObject object : list) {
            newList.add(object.getJavaObject());
        }
        return newList;
    }

    /**
     * Map to the implementation specific list.
     * @param sessionID the unique session ID.
     * @param other the list to map.
     */
    public void setJavaList(int sessionID, Collection<?> other) {
        list = new ArrayList<MDKHPPVariantObject>();
        for (Object object : other) {
            MDKHPPVariantObject variant =
                    new MDKHPPVariantObject(sessionID, object);
            list.add(variant);
        }

    }

    @Override
    public String toString() {
        return new ToStringHelper(this).
                append("list", list).
                toString();
    }
}
