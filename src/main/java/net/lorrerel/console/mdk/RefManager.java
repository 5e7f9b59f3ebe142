/*
 * Hands out numeric ids for project nodes and the objects that belong to them, keeps per-object
 * reference counts through MDKObject wrappers, and keeps a registry of listeners keyed by object
 * id. One counter numbers projects and objects alike, so each id handed out is distinct across all
 * projects, and 0 stays free to mean no object. Callers register with addObject, resolve ids with
 * getObject or findObject, and balance addRef with release. Release drops an object once its count
 * is zero and may then drop the project's whole object map. Every public method synchronizes on
 * the instance, so the three maps change under one lock.
 */
package net.lorrerel.console.mdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.console.mdk.exceptions.InvalidObjectIdException;

public class RefManager {
    private static final Logger LOG = Logger.getLogger(RefManager.class.getName());

    /**
     * Last id handed out; ids start at 1 because the counter is incremented before use.
     */
    private long     lastUniqueID  ;
    /**
     * Maps a project id to a HashMap from object id to MDKObject, holding the non-project objects
     * registered under that project.
     */
    private Map      map_mdkProjObjects;
    /**
     * Maps a project id to the MDKObject wrapping its MDKProjectNode; the key is the id the node
     * received in addObject.
     */
    private Map      map_mdkProjects;
    /**
     * Registered listeners keyed by their object id; a second listener with the same id replaces
     * the first.
     */
    private Map      map_mdkListeners;

    RefManager (){
        lastUniqueID = 0;
        map_mdkProjObjects = new HashMap();
        map_mdkProjects = new HashMap();
        map_mdkListeners = new HashMap();
    }

    public synchronized Long addObject(Long projectID, Object object) {
        
        // A null object gets id 0, which getObject later resolves back to null instead of
        // throwing.
        if (object == null) return new Long(0);
        
        Long newLastUniqueID = null;
        MDKObject mdkObject = null;

        lastUniqueID++;
        newLastUniqueID = new Long (lastUniqueID);
        
        // A project node becomes its own project: it is stamped with the new id, and the projectID
        // argument is replaced by it, so the log line reports the project as owning itself.
        // Example: on a new manager the first project gets 1, and an object added next under
        // project 1 gets 2.
        if (object instanceof MDKProjectNode){
            ((MDKProjectNode)object).setProjectID(newLastUniqueID);
            projectID = newLastUniqueID;
            mdkObject = new MDKObject(object);
            map_mdkProjects.put(projectID, mdkObject);
        }
        else {
            // look if project was created
            HashMap map_mdkObjects = (HashMap)map_mdkProjObjects.get(projectID);
            // The per-project map is created lazily; the put below stores it again each time,
            // which changes nothing for an existing map.
            if (map_mdkObjects == null) {
                // create new one
                map_mdkObjects = new HashMap();
            }
            mdkObject = new MDKObject(object);
            map_mdkObjects.put(newLastUniqueID, mdkObject);
            map_mdkProjObjects.put(projectID, map_mdkObjects);
        }
        
        if (LOG.isLoggable (Level.FINEST)){
            LOG.log(Level.FINEST, ">>>> New Object: " + object.getClass().toString() + ": " + newLastUniqueID.toString() + " of project " + projectID.toString());
        }
        
        return newLastUniqueID;
    } 

    private MDKObject getMDKObject(Long projectID, Long objectID) throws InvalidObjectIdException {
        // Id 0 stands for the null object from addObject and yields null.
        if (objectID.longValue() == 0) return null;
        
        MDKObject object = null;
        // Equal ids mean the project node itself, because a project's id doubles as its own
        // projectID.
        if (projectID.longValue() == objectID.longValue()){
            object = (MDKObject)map_mdkProjects.get(projectID);
        }
        else {
            HashMap map_mdkObjects = (HashMap)map_mdkProjObjects.get(projectID);
            if (map_mdkObjects == null) {
                // An unknown project and an unknown object in a known project raise the same
                // exception.
                throw new InvalidObjectIdException();
            }
            object = (MDKObject)map_mdkObjects.get(objectID);
        }
        
        if (object == null){
            throw new InvalidObjectIdException();
        }
        
        return object;
    }

    public synchronized Object getObject(Long projectID, Long objectID) throws InvalidObjectIdException {
        MDKObject object = getMDKObject(projectID, objectID);
        if (object == null) return null;
        else return object.getObject();
    }

    public synchronized Object findObject(Long excludeProjectID, Long objectID) throws InvalidObjectIdException {
        // With a non-zero excluded project, objects filed under project id 0 are tried first; a
        // miss there is ignored and the search goes on.
        if (excludeProjectID.longValue() != 0) {
            try {
                return getObject(new Long (0), objectID);
            }
            catch (InvalidObjectIdException ex) {
                // do nothing
            }
        }
        MDKObject object = null;
        // An id that names a registered project returns that project node.
        object = (MDKObject)map_mdkProjects.get(objectID);
        if (object != null) return object.getObject();
        else {
            Set         keys = map_mdkProjects.keySet();
            Iterator    it = keys.iterator();
            Long        key;
            while (it.hasNext() == true) {
                key = (Long)it.next();
                // Only projects still present in map_mdkProjects are searched, minus the excluded
                // one, so objects of a project removed by clearProject are not found here.
                if (key.longValue() != excludeProjectID.longValue() && key.longValue() != 0) {
                    HashMap map_mdkObjects = (HashMap)map_mdkProjObjects.get(key);
                    if (map_mdkObjects != null) {
                        object = (MDKObject)map_mdkObjects.get(objectID);
                        if (object != null) {
                            return object.getObject();
                        }
                    }
                }
            }
        }
        throw new InvalidObjectIdException();
    }

    public synchronized Long findIdOfProjectNode(ProjectNode project) throws InvalidObjectIdException {
        Set         keys = map_mdkProjects.keySet();
        Iterator    itKey = keys.iterator();
        Long        key;
        MDKObject   mdkObject;
        MDKProjectNode  projectNode;
        while (itKey.hasNext() == true) {
            key = (Long)itKey.next();
            mdkObject = (MDKObject)map_mdkProjects.get(key);
            projectNode = (MDKProjectNode)mdkObject.getObject();
            // Matches either the wrapped ProjectNode or the MDKProjectNode itself, so callers may
            // pass either; the first match in hash order wins.
            if (projectNode.getProjectNode().equals(project) || projectNode.equals(project)){
                return key;
            }
        }
        throw new InvalidObjectIdException();
    }
    
    /**
     * Counts what keeps a project alive: one per object in its object map, plus one if the project
     * node's own count is above 0. Example: three objects and a node count of 2 give 4; an empty
     * map and a count of 0 give 0, which release reads as the project being droppable.
     */
    public synchronized int getProjectRefCount(Long projectID){
        int refCount = 0;
        
        HashMap map_mdkObjects = (HashMap)map_mdkProjObjects.get(projectID);
        if (map_mdkObjects != null) {
            // HashMap already exists, this means that some refCount belong to this project
            refCount = map_mdkObjects.size();
        }
        
        MDKObject pro = (MDKObject)map_mdkProjects.get(projectID);
        if (pro != null && pro.getCount()>0) {
            refCount++;
        }

        return refCount;
    }

    public synchronized int getProjectInternalRefCount(Long projectID){
        MDKObject project = (MDKObject)map_mdkProjects.get(projectID);
        if (project == null) return 0;
        return project.getCount();
    }

    public synchronized void clearProjectObjects(Long projectID){
        // Removes only the object map; the project node stays registered.
        map_mdkProjObjects.remove(projectID);
    }

    public synchronized void clearProject(Long projectID){
        // Removes only the project node; its object map, if any, stays and is still counted by
        // getProjectRefCount.
        map_mdkProjects.remove(projectID);
    }

    public synchronized void clearAndLogoutAllProjects(){
        Iterator it = map_mdkProjects.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            MDKObject object = (MDKObject)entry.getValue();
            MDKProjectNode project = (MDKProjectNode)object.getObject();
            // Each project is logged out before the map is cleared; object maps and listeners are
            // left in place.
            project.logout();
        }
        map_mdkProjects.clear();
    }
        
    /**
     * Uses the same lookup as getMDKObject but without the id-0 shortcut, so id 0 ends in
     * InvalidObjectIdException; the result is whatever MDKObject.addRef reports.
     */
    public synchronized int addRef(Long projectID, Long objectID) throws InvalidObjectIdException {
        MDKObject object = null;

        if (projectID.longValue() == objectID.longValue()){
            object = (MDKObject)map_mdkProjects.get(projectID);
        }
        else {
            HashMap map_mdkObjects= (HashMap)map_mdkProjObjects.get(projectID);
            if (map_mdkObjects == null) {
                throw new InvalidObjectIdException();
            }
            object = (MDKObject)map_mdkObjects.get(objectID);
        }
        
        if (object == null) {
            throw new InvalidObjectIdException();
        }
        
        return object.addRef();
    }
    
    public synchronized int release(Long projectID, Long objectID, boolean force) throws InvalidObjectIdException{
        // Fetched up front because both the object branch and the cleanup below use it.
        HashMap map_mdkObjects= (HashMap)map_mdkProjObjects.get(projectID);
        MDKObject object = null;
        int ref;
        boolean isProject = false;
        
        if (projectID.longValue() == objectID.longValue()){
            // the object is the project itself
            isProject = true;
            object = (MDKObject)map_mdkProjects.get(projectID);
        }
        else {
            if (map_mdkObjects == null) {
                if (LOG.isLoggable(Level.FINEST)){
                    LOG.log(Level.FINEST, ">>>> Remove Object: : " + objectID.toString() + " from project: " + projectID.toString() + " -> Project already released.");
                }
                // A missing object map is taken as a project already released: the call returns 0
                // without touching any count.
                return 0;
            }
            object = (MDKObject)map_mdkObjects.get(objectID);

        }
        if (object == null) {
            throw new InvalidObjectIdException();
        }
        
        ref = object.release();
        
        // With force set, the object is removed even when release left a count above 0.
        if (ref == 0 || force) {
            // A project node is never removed from map_mdkProjects here; that is left to
            // clearProject, and only its object map may be dropped below.
            if (isProject == true){
                if (map_mdkObjects != null ){
                    if (map_mdkObjects.isEmpty() == true){
                        // empty object maps are kept here
                    }
                }
            }
            else {
                // Dropping the entry lowers getProjectRefCount by one, which the check below
                // relies on.
                map_mdkObjects.remove(objectID);
            }
            
            // if project has not objects attached, all can be deleted, but only if there are
            // no other references of this project. such references result to objects in other projects.
            // so we have to look if there are references ...
            int refCount = getProjectRefCount(projectID);
            // Both counts are read after the removal, so the released object no longer counts.
            // Example: project 1 holds only object 2 and its node count is 0; releasing 2 down to
            // 0 leaves refCount 0 and internalRefCount 0, so project 1's object map is dropped.
            // With a node count of 1, refCount is 1 and the empty map is kept.
            int internalRefCount = getProjectInternalRefCount(projectID);
            // the reserved projectID 0 is never cleaned up here
            if (projectID.longValue() != 0 && refCount == 0){
                if (isProject == true){
                    // a project
                    MDKProjectNode project = (MDKProjectNode)object.getObject();
                    if (project != null){
                        // A refCount of 0 means the map is absent or empty, so removing it loses
                        // no objects.
                        map_mdkProjObjects.remove(projectID);
                    }
                }
                else {
                    // check the project
                    if (internalRefCount == 0) {
                        // The project node may no longer be registered while its object map
                        // exists; then obj is null and the object map is dropped as well.
                        MDKObject obj = (MDKObject)map_mdkProjects.get(projectID);
                        MDKProjectNode project = obj == null ? null : (MDKProjectNode)obj.getObject();
                        if (obj == null || project != null){
                            map_mdkProjObjects.remove(projectID);
                        }
                    }
                }
            }            
            if (LOG.isLoggable(Level.FINEST)) {
                LOG.log(Level.FINEST, ">>>> Remove Object: " + object.getObject().getClass().toString() + ": " + objectID.toString() + " from project: " + projectID.toString());
            }
        }
        
        return ref;
    }

    public synchronized void addRegisteredListener(MDKBaseListener listener){
        if (listener == null) return;
        // Keyed by getObjectId, so listenerIsRegistered must be asked with that same id.
        map_mdkListeners.put(listener.getObjectId(), listener);
    }

    public synchronized boolean listenerIsRegistered(Long objectID){
        return map_mdkListeners.containsKey(objectID);
    }

    public synchronized void removeRegisteredListener(MDKBaseListener listener){
        if (listener == null) return;
        map_mdkListeners.remove(listener.getObjectId());
    }

    public synchronized void unregisterAllListeners(){
        Set         keys = map_mdkListeners.keySet();
        Iterator    it = keys.iterator();
        Long        objectId;
        MDKBaseListener listener;
        while (it.hasNext() == true) {
            objectId = (Long)it.next();
            listener = (MDKBaseListener)map_mdkListeners.get(objectId);
            // Only node and connection listeners are detached from the NodeEventModel singleton;
            // other listener types are just dropped along with the map.
            if (listener instanceof MDKNodeListener){
                NodeEventModel.getInstance().removeNodeListener((MDKNodeListener)listener);
            }
            else if (listener instanceof MDKConnectionListener){
                NodeEventModel.getInstance().removeConnectionListener((MDKConnectionListener)listener);
            }
        }
        
        map_mdkListeners.clear();
    }

    public synchronized int dumpObjects() {
        Set         keys = map_mdkProjects.keySet();
        Iterator    it = keys.iterator();
        Long        projectID;
        int         dumpedObjects = 0;
        while (it.hasNext() == true) {
            projectID = (Long)it.next();
            // Returns the sum of the per-project counts from the overload below.
            dumpedObjects += dumpObjects(projectID);
        }
        return dumpedObjects;
    }

    public synchronized int dumpObjects(Long projectID){
        Set         keySet = map_mdkProjects.keySet();
        Iterator    it = keySet.iterator();
        int objectCounter = 0;

        Long        objectID;
        MDKObject   object;
        
        while (it.hasNext()) {
            objectID = (Long)it.next();
            object = (MDKObject)map_mdkProjects.get(projectID);
            objectCounter++;
            LOG.log(Level.FINEST, "DMP: objectID=" + objectID + 
                    " refcnt=" + object.getCount() + 
                    " class=" + object.getObject().getClass().getName());
        }
        
        HashMap map_mdkObjects = (HashMap)map_mdkProjObjects.get(projectID);
        if (map_mdkObjects == null) return 0;
        
        keySet = map_mdkObjects.keySet();
        it = keySet.iterator();
        
        while (it.hasNext()) {
            try {
                objectID = (Long)it.next();
                // Lookups that fail are skipped without being counted.
                object = getMDKObject(projectID, objectID);
                objectCounter++;
                LOG.log(Level.FINEST, "DMP: objectID=" + objectID + 
                        " refcnt=" + object.getCount() + 
                        " class=" + object.getObject().getClass().getName());
            } catch (InvalidObjectIdException ex) {
            }
        }

        return objectCounter;
    }
    
}
