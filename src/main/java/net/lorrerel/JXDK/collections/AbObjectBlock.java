package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.AbMapper;
import net.lorrerel.JXDK.connection.AbProjectConnection;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.connection.PropertyList;

/**
 * Default {@link ObjectBlock} implementation that supports Avid
 * connections.
 */
public class AbObjectBlock extends DefaultObjectBlock {

    /**
     * Creates an object block that belongs to the specified connection.
     *
     * @param connection the connection to which this block belongs
     * @param keys the keys to cached in the specified objects
     * @param abResults the results from the Avid API
     * @throws NullPointerException if connection, keys, or abResults is
     * null
     */
    public AbObjectBlock(AbProjectConnection connection, Set<PropertyKey> keys, ParamObjectList abResults) {
        // Server results are mapped back to the requested keys before the block is built, so each
        // object carries only properties converted through AbMapper.
        super(connection, keys, createObjectList(keys, abResults));
    }

    /**
     * Creates an object block that belongs to the specified connection.
     *
     * @param connection the connection to which this block belongs
     * @param requestKeys a set containing the keys of the properties
     * that were requested from the server
     * @param objects an array with the objects to include in the block
     * @throws NullPointerException if either keys or objects are null
     */
    public AbObjectBlock(ProjectConnection connection, Collection<PropertyKey> requestKeys, ParamObject[] objects) {
        super(connection, requestKeys, objects);
    }

    /**
     * Keeps the server's order and handles; only the property lists are rebuilt.
     */
    private static ParamObject[] createObjectList(Set<PropertyKey> keys, ParamObjectList abResults) {
        List<ParamObject> objects = new ArrayList<ParamObject>(abResults.length());
        for (Enumeration<ParamObject> e = abResults.elements(); e.hasMoreElements();) {
            ParamObject obj = e.nextElement();
            PropertyList properties = AbMapper.toPropertyList(keys, obj.getPropertyList());
            objects.add(new ParamObject(obj.getHandle(), properties));
        }
        return objects.toArray(new ParamObject[objects.size()]);
    }

}
