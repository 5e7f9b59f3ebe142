package com.dratetro.workgroup.abplugins.util;

import java.util.Collection;
import java.util.HashMap;

import net.lorrerel.GUI.model.filters.AbstractViewNodeFilter;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Prefetchable;

/**
 * The exclusion filter is used to filter out objects which have a certain name.
 */
 
 
 
 public class AvExclusionFilter  extends AbstractViewNodeFilter {
    /**
     * Names are kept as keys, with each one mapped to itself; only key membership is ever checked,
     * so adding a name twice has no further effect.
     */
    private HashMap mNameMap;
    
    {
        mNameMap = new HashMap();
    }
    
    /**
     * This adds a name to the map of names we will be excluding
     */
	 public void addName(String name) {
 		mNameMap.put(name,name);
 	}
 	
 	/**
     * This removes a name from the map of names we will be excluding
     */
	 public void removeName(String name) {
 		mNameMap.remove(name);
 	}
 	 	
 	/**
     * Filter out objects with the names stored in the hashmap
     */



    public boolean accept(Node n) throws CommandFailedException {
 		// A null node is rejected; any other node passes unless its exact name was added, since
 		// the lookup is case-sensitive.
 		boolean accept = false;
 		if (n != null) {
 			if (!mNameMap.containsKey(n.getName()))
 				accept = true;
 		}
 		return accept;
 	}
 	
 	/**
 	 * The check reads only the node name, so no extra properties are asked for before filtering.
 	 */
 	public Collection getKeys() {
 		return Prefetchable.NO_KEYS_NEEDED;
 	}
}
