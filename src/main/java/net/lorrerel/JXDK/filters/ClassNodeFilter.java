/*
 * Accepts or rejects nodes by their runtime class, using an ordered list of class rules built with
 * the chained accept and reject methods. accept(Node) walks the rules in the order returned by
 * ArrayUtilities.reverse, and the first rule whose class the node is an instance of decides. A
 * node that matches no rule is rejected, and so is every node when the list is empty. No node
 * properties are read, so no prefetch keys are needed.
 */
package net.lorrerel.JXDK.filters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.Pair;

public class ClassNodeFilter implements NodeFilter, Serializable {
   
    private static final long serialVersionUID = 7679500846556059136L;
    
    /**
     * Each entry pairs a class with true for accept or false for reject; subclasses match too,
     * because accept tests with isInstance rather than class equality.
     */
    private final List<Pair<Class<?>, Boolean>> filters = new ArrayList<Pair<Class<?>,Boolean>>();
    
    
    public ClassNodeFilter() { }
    public ClassNodeFilter(Class<?> cls) { accept(cls); }
    
    

    public boolean accept(Node obj) throws CommandFailedException { 
        for(Pair<Class<?>,Boolean> p : ArrayUtilities.reverse(filters)) {
            Class<?> cls = p.getFirst();
            boolean accept = p.getSecond();
            if(cls.isInstance(obj)) return accept;
        }
        return false;
    }

    public ClassNodeFilter accept(Class<?> cls) { addFilterRule(cls,true); return this; }
    public ClassNodeFilter reject(Class<?> cls) { addFilterRule(cls,false); return this; }

    

    public Collection<PropertyKey> getKeys() { return Prefetchable.NO_KEYS_NEEDED; }

    
    
    protected void addFilterRule(Class<?> cls, boolean accept) {
        if(cls == null) throw new NullPointerException();
        filters.add(new Pair<Class<?>,Boolean> (cls,accept));
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append(this.getClass().getName());
        s.append(" [");
        s.append("filters=[");
        for(int i=0; i<filters.size(); i++) {
            if(i!=0) s.append(", ");
            Pair<Class<?>,Boolean> p = filters.get(i);
            String className = p.getFirst().getName();
            boolean accept = p.getSecond();
            if(accept) s.append("accept: ");
            else       s.append("reject: ");
            s.append(className);
        } 
        s.append("]");
        s.append("]");
        return s.toString();
    }

    
}
