/*
 * Collects non-null Project objects in insertion order, with indexed access, a count and an
 * Enumeration view.
 */
package net.lorrerel.JXDK.connection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import net.lorrerel.JXDK.Project;
import net.lorrerel.common.ToStringHelper;

public class ProjectList {
    public void add(Project obj) {
        if (obj == null) {
            throw new NullPointerException("obj");
        }
        list.add(obj);
    }
    
    public Project get(int index) { return list.get(index); }
    public int              length()          { return list.size(); }
    /**
     * The Enumeration uses the list's own iterator, so adding a project during enumeration makes
     * the next nextElement call fail fast.
     */
    public Enumeration<Project> elements()        {
        return Collections.enumeration(list);
    }
    
    public String toString() {
        return new ToStringHelper(this).append(list).toString();
    }
    
    private List<Project> list = new ArrayList<Project>();
}
