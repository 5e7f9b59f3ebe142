/*
 * Immutable bundle of three annotation lists: deleted, updated and stored. Both factories build
 * fresh lists and wrap them unmodifiable, so later changes to a caller's collections do not show
 * through. getAllVisible joins updated and stored but leaves out deleted.
 */
package com.dratetro.editor.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;

public final class AnnotationData {
    private final List<AnnotationInfo>  deleted;
    private final List<AnnotationInfo>  updated;
    private final List<AnnotationInfo>  stored;

    
    /**
     * Concatenates each list in iteration order, keeping duplicates: inputs holding 1 and 2 stored
     * entries give 3 stored entries. An empty collection gives three empty lists.
     */
    public  static AnnotationData valueOf(Collection<AnnotationData> dataList) {
        List<AnnotationInfo>  deleted = new ArrayList<AnnotationInfo>();
        List<AnnotationInfo>  updated = new ArrayList<AnnotationInfo>();
        List<AnnotationInfo>  stored = new ArrayList<AnnotationInfo>();
        
        for (AnnotationData data : dataList) {
            deleted.addAll(data.getDeleted());
            updated.addAll(data.getUpdated());
            stored.addAll(data.getStored());
        }
        
        return new AnnotationData(deleted, updated, stored);
    }
    
    /**
     * Each collection is copied into a new ArrayList, so a null argument throws
     * NullPointerException from that constructor before the private null checks are reached.
     */
    public static AnnotationData valueOf(Collection<AnnotationInfo> deleted,
                                         Collection<AnnotationInfo> updated,
                                         Collection<AnnotationInfo> stored) {
        List<AnnotationInfo>  deletedCopy = new ArrayList<AnnotationInfo>(deleted);
        List<AnnotationInfo>  updatedCopy = new ArrayList<AnnotationInfo>(updated);
        List<AnnotationInfo>  storedCopy = new ArrayList<AnnotationInfo>(stored);


        return new AnnotationData(deletedCopy, updatedCopy, storedCopy);
    }
    
    
    /**
     * Private so that every instance is built through valueOf; each list is wrapped unmodifiable
     * here.
     */
    private AnnotationData(List<AnnotationInfo>  deleted,
                          List<AnnotationInfo>  updated,
                          List<AnnotationInfo>  stored) {
        
        if(deleted == null) {
            throw new NullPointerException("deleted");
        }
        if(updated == null) {
            throw new NullPointerException("updateded");
        }
        if(stored == null) {
            throw new NullPointerException("stored");
        }
        this.deleted = Collections.unmodifiableList(deleted);
        this.updated = Collections.unmodifiableList(updated);
        this.stored = Collections.unmodifiableList(stored);
    }
    
    public List<AnnotationInfo> getStored() {
        return stored;
    }

    public List<AnnotationInfo> getDeleted() {
        return deleted;
    }

    public List<AnnotationInfo> getUpdated() {
        return updated;
    }
    
    /**
     * Returns the shared empty list when nothing is visible. Otherwise it builds a new list of
     * updated entries followed by stored ones: 2 updated and 3 stored give 5 entries.
     */
    public List<AnnotationInfo> getAllVisible() {
        if(updated.isEmpty() && stored.isEmpty()) {
            return Collections.emptyList();
        }
        
        List<AnnotationInfo> annotations = new ArrayList<AnnotationInfo>(updated);
        annotations.addAll(stored);
        return Collections.unmodifiableList(annotations);

    }
    
}
