/*
 * Holds a growable list of Long values and moves it over an HPP stream as an int count followed by
 * that many longs, in the big-endian layout of DataInputStream and DataOutputStream. read replaces
 * the held list, while add appends to it.
 */
package net.lorrerel.console.mdk.hppObjects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.io.hpp.HppClassObject;

/**
 * A list of long objects.
 *
 */
public class MDKHPPLongArray implements HppClassObject {

    private static final long classID = HPPClassIds.MDKHPP_LONGARRAY_CLASSID;
    private List<Long> longArray;

    public MDKHPPLongArray() {
        longArray = new ArrayList<Long>();
    }

    public MDKHPPLongArray(int length) {
        longArray = new ArrayList<Long>(length);
    }

    public void add(Long value) {
        longArray.add(value);
    }

    /**
     * @return an unmodifiable list of objects.
     */
    public List<Long> getArray() {
        return Collections.unmodifiableList(longArray);
    }

    public void read(DataInputStream is) throws IOException {
        int numberOfLongs = is.readInt();
        // A negative count cannot be a length, so it is rejected before any long is read.
        if (numberOfLongs < 0) {
            throw new IOException("Invalid number of longs: " + numberOfLongs);
        }
        longArray = new ArrayList<Long>();
        for (int elem = 0; elem < numberOfLongs; ++elem) {
            longArray.add(is.readLong());
        }
    }

    public void write(DataOutputStream os) throws IOException {
        int size = longArray.size();
        // For two values the output is 4 count bytes then 8 bytes per long, 20 bytes in all.
        os.writeInt(size);
        for (int elem = 0; elem < size; ++elem) {
            os.writeLong(longArray.get(elem));
        }
    }

    public long getClassId() {
        return classID;
    }
}
