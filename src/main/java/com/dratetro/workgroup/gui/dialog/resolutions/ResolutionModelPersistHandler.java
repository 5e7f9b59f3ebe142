/*
 * Saves and restores a list of resolution items as a list of maps under one property name, through
 * a UserNodePersistStrategy for the given project. The constructor and setResolutionModelItems
 * turn items into maps with ResolutionModelItem.asMap; save writes those maps and restore replaces
 * them with the stored ones. getResolutionModelItems turns the maps back into items, leaving out
 * entries fromMap rejects. Errors recorded by the strategy are logged by checkError and can be
 * read through getLastException.
 */
package com.dratetro.workgroup.gui.dialog.resolutions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.persist.AbstractPersistHandler;
import net.lorrerel.GUI.persist.IncompatibleFormatException;
import net.lorrerel.GUI.persist.UserNodePersistStrategy;
import net.lorrerel.JXDK.ProjectNode;

public final class ResolutionModelPersistHandler extends AbstractPersistHandler {

    private static final Logger LOG = Logger.getLogger(ResolutionModelPersistHandler.class.getName());
    
    private static final String PROPERTY_NAME_RESOLUTIONS = "NXN_Java_Client_RESOLUTIONS_MAPS";
    
    /**
     * Maps built by asMap, or whatever restore read; may be null after restore.
     */
    private List resolutionModelItemMaps ;
    
    public ResolutionModelPersistHandler(ProjectNode project, List<ResolutionModelItem> resolutionModelItems) {
        // The items are converted to maps before the persist strategy is set.
        if (project == null) {
            throw new NullPointerException("project");
        }
        setResolutionModelItems(resolutionModelItems);
        setStrategy(new UserNodePersistStrategy(project));
    }
    
    public void save() {
        getStrategy().toXml(PROPERTY_NAME_RESOLUTIONS, resolutionModelItemMaps);
        checkError();
    }
    
    /**
     * May throw IncompatibleFormatException; other failures are only logged and left in
     * getLastException.
     */
    public void restore() throws IncompatibleFormatException {
        resolutionModelItemMaps = (List)getStrategy().fromXml(PROPERTY_NAME_RESOLUTIONS);
        checkError();
    }
    
    public List<ResolutionModelItem> getResolutionModelItems() {
        List<ResolutionModelItem> resolutionModelItems = null;
    	
        // With nothing stored, returns an empty read-only list; otherwise each element is cast to
        // Map and converted.
        if(resolutionModelItemMaps == null) {
        	resolutionModelItems = Collections.emptyList();
        } else {
            resolutionModelItems = new ArrayList<ResolutionModelItem>();
	
			for (Object resolutionModelItemMap : resolutionModelItemMaps) {
				Map map = (Map) resolutionModelItemMap;
				final ResolutionModelItem item = ResolutionModelItem.fromMap(map);
				if(item != null) {
					resolutionModelItems.add(item);
				}
			}
		}
        return resolutionModelItems;
    }
    
    
    public void setResolutionModelItems(List<ResolutionModelItem> resolutionModelItems) {
        // Replaces the stored maps with a new list holding one map per item, in item order.
        resolutionModelItemMaps = new ArrayList();
    	
        for (ResolutionModelItem resolutionModelItem : resolutionModelItems) {
			resolutionModelItemMaps.add(ResolutionModelItem.asMap(resolutionModelItem));
		}
    }

    /**
     * Logs the strategy's last error at SEVERE and does not throw.
     */
    private void checkError() {
        Exception ex = getLastException();
        if (ex != null) {
            LOG.log(Level.SEVERE, "", ex);
        }
    }
    
    public Exception getLastException() {
        return ((UserNodePersistStrategy)getStrategy()).getLastException();
    }
}
