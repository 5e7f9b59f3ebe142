/*
 * Holds a list of ObjectInfo entries, each a session id, project id and object id, and moves it
 * over an HPP stream as an int count followed by one record per entry. read replaces the whole
 * list.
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
 * A list of object info entries.
 *
 */
public class MDKHPPObjectInfoArray implements HppClassObject {

    private static final long classID = HPPClassIds.MDKHPP_OBJECTINFOARRAY_CLASSID;
    private List<ObjectInfo> objectInfoArray;

    /**
     * Objectinfo objects which belong to the MDKHPPObjectInfoArray
     */
    public class ObjectInfo {

        private int sessionID;
        private long projectID;
        private long objectID;

        /**
         * The constructor takes projectID before objectID, matching the order read pulls them from
         * the stream.
         */
        public ObjectInfo(int sessionID, long projectID, long objectID) {
            this.sessionID = sessionID;
            this.objectID = objectID;
            this.projectID = projectID;
        }

        /**
         * @return sessionID.
         */
        public int getSessionID() {
            return sessionID;
        }

        /**
         * @return projectID.
         */
        public long getProjectID() {
            return projectID;
        }

        /**
         * @return objectID.
         */
        public long getObjectID() {
            return objectID;
        }

    }

    public MDKHPPObjectInfoArray() {
        objectInfoArray = new ArrayList<ObjectInfo>();
    }

    public MDKHPPObjectInfoArray(int length) {
        objectInfoArray = new ArrayList<ObjectInfo>(length);
    }

    /**
     * @return an unmodifiable list of objects.
     */
    public List<ObjectInfo> getArray() {
        // Callers cannot change the list through this view; a view taken before read keeps showing
        // the old list, since read swaps in a new one.
        return Collections.unmodifiableList(objectInfoArray);
    }

    public void read(DataInputStream is) throws IOException {
        int numberOfObjects = is.readInt();
        if (numberOfObjects < 0) {
            throw new IOException("Invalid number of objects: " + numberOfObjects);
        }
        objectInfoArray = new ArrayList<ObjectInfo>();
        for (int elem = 0; elem < numberOfObjects; ++elem) {
            // Java evaluates the arguments left to right, so the int and two longs are read in
            // stream order; each entry takes 4 + 8 + 8 = 20 bytes, so three entries follow the
            // count as 60 bytes.
            ObjectInfo objectInfo = new ObjectInfo(is.readInt(), is.readLong(), is.readLong());
            objectInfoArray.add(objectInfo);
        }
    }

    public void write(DataOutputStream os) throws IOException {
        int size = objectInfoArray.size();
        os.writeInt(size);
        for (int elem = 0; elem < size; ++elem) {
            ObjectInfo objectInfo = objectInfoArray.get(elem);
            // Fields are written in the same order read expects them.
            os.writeInt(objectInfo.getSessionID());
            os.writeLong(objectInfo.getProjectID());
            os.writeLong(objectInfo.getObjectID());
        }
    }

    public long getClassId() {
        return classID;
    }
}
