/*
 * Single shared table from class ids to HppClassObject classes. Classes are added with
 * registerClass, and HppInputStream.readClassObject calls create with the id it reads from the
 * stream to get a fresh instance, which then reads its own fields.
 */
package net.lorrerel.io.hpp;

import java.util.HashMap;
import java.util.Map;

public class HppClassObjectFactory {
    private Map<Long, Class<? extends HppClassObject>> objectPrototypes;
    private static HppClassObjectFactory globalInstance;
    
    private HppClassObjectFactory() {
        objectPrototypes = new HashMap<Long, Class<? extends HppClassObject>>();
    }

    /**
     * Builds the instance lazily; synchronized so concurrent first calls create only one.
     */
    public static synchronized HppClassObjectFactory getInstance() {
        if (globalInstance == null) {
            globalInstance = new HppClassObjectFactory();
        }
        return globalInstance;
    }
    
    public void registerClass(long classId, Class<? extends HppClassObject> className) {
        // A later registration for the same id replaces the earlier class.
        this.objectPrototypes.put(classId, className);
    }
    
    public HppClassObject create(long classId)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Class<? extends HppClassObject> clazz = objectPrototypes.get(classId);
        if (clazz == null) {
            throw new InstantiationException("No factory registered for class ID " + classId);
        }
        // Needs an accessible no-argument constructor; reflection failures here are wrapped in an
        // IOException by readClassObject.
        return clazz.newInstance();
    }
}
