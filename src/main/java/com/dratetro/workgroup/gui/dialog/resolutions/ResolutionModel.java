/*
 * Holds a project's resolution items and how they are loaded, restored and saved. loadModel first
 * builds one item per enabled resolution, with four fixed resolutions enabled, then reads saved
 * items through ResolutionModelPersistHandler, keeps those whose default name is in the set
 * returned by the enabled-resolutions command, and copies their enabled flag and custom name onto
 * the matching items. An incompatible saved format resets the items to defaults and saves them.
 * isLoading stays true until loadModel finishes, and getModelItems sorts the item list in place by
 * display name.
 */
package com.dratetro.workgroup.gui.dialog.resolutions;

import com.dratetro.workgroup.abplugins.interfaces.AvGetEnabledResolutionsCommand;
import com.dratetro.workgroup.abplugins.util.Resolution;
import com.dratetro.workgroup.abplugins.util.Resolutions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.persist.IncompatibleFormatException;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;

public class ResolutionModel {

    private static final Logger LOG = Logger.getLogger(ResolutionModel.class.getName());
	
	/**
	 * Null until initDefaultModel runs; each call replaces it with a new list rather than clearing
	 * it.
	 */
	private List<ResolutionModelItem> items;
	
	/**
	 * Starts true and is set false only in loadModel's finally block; volatile so a thread other
	 * than the loading one reads the current value.
	 */
	private volatile boolean isLoading = true;
	
	/**
	 * Creates one item per resolution from Resolutions.enabled(project), in that order; an item
	 * starts enabled only if its resolution equals one in the default list.
	 */
	public void initDefaultModel(ProjectNode project) throws CommandFailedException {
		items = new ArrayList<ResolutionModelItem>();
	
			List<Resolution> defaultResolutions = getDefaultResolutions();

			List<Resolution> resolutions = Resolutions.enabled(project);		
			
			for (Resolution resolution : resolutions) {
				boolean isVisible = false;

				if (defaultResolutions.contains(resolution)) {
					isVisible = true;
				}
				
				items.add(new ResolutionModelItem(resolution,isVisible));
			}
	}
	
	private static List<Resolution> getDefaultResolutions() {
		// Builds a new read-only list of four resolutions looked up by id on every call.
		return Collections.unmodifiableList(Arrays.asList(new Resolution[] {
				Resolutions.fromVCID(151),
				Resolutions.fromVCID(140),
				Resolutions.fromVCID(142),
				Resolutions.fromVCID(161),
				}));
	}
	
	public boolean isLoading() {
		return isLoading;
	}
	
	public void loadModel(final ProjectNode project) throws CommandFailedException {
		try {
		    //
		    // Default init.
		    //
		    initDefaultModel(project);

			Set<String> enabledResolutions = AvGetEnabledResolutionsCommand.create().execute(new ResponseHandler(), project);
			
		    // The handler starts with an empty item list; restore replaces it with the stored maps
		    // for this project.
		    ResolutionModelPersistHandler handler = new ResolutionModelPersistHandler(project, new ArrayList<ResolutionModelItem>());
			handler.restore(); 
			List<ResolutionModelItem> customItems = null;
			// If the persist strategy recorded an error, saved items are ignored and the defaults
			// stay as built.
			if (handler.getLastException() == null) {
			    customItems = handler.getResolutionModelItems();
			    customItems = createFilteredList(customItems, enabledResolutions);
            }
			
			if(customItems != null && !customItems.isEmpty()) {
				synchronizeCustomItems(customItems);
			}
		} catch (IncompatibleFormatException e) {
            LOG.log(Level.WARNING, getClass().getName() + ": Could not restore settings - reverting to defaults.",  e);
            initDefaultModel(project);
            storeModel(project);
        } catch (OperationVetoException e) {
            // Rethrown as an unchecked AssertionError, so loadModel only declares
            // CommandFailedException.
            throw new AssertionError(e);
        } finally {       	
			// Runs even when an exception leaves loadModel; it rebuilds defaults when the list is
			// null or empty and always clears isLoading, so the dialog can then show the items.
			if(items==null || items.isEmpty()) {
				initDefaultModel(project);
			}
		
			isLoading = false;	
        }
	}

    /**
     * Keeps input order and drops items whose default name is not in the set; saved items A, B, C
     * with the set {A, C} give A, C.
     */
    private static List<ResolutionModelItem> createFilteredList(List<ResolutionModelItem> input,
            Collection<String> enabledResolutions) {
        
        List<ResolutionModelItem> output = new ArrayList<ResolutionModelItem>(enabledResolutions.size());
        for (ResolutionModelItem item : input) {
            if (enabledResolutions.contains(item.getDefaultName())) {
                output.add(item);
            }
        }
        return output;
    }


	/**
	 * Matches saved items to current items with indexOf, which uses ResolutionModelItem.equals;
	 * saved items with no match are skipped, and a null saved custom name leaves the current name
	 * alone.
	 */
	private void synchronizeCustomItems(List<ResolutionModelItem> customItems) {
		/* Should be impossible to have no default items initialized*/
		assert items != null && !items.isEmpty() : "default items not initialized" ;

		for (ResolutionModelItem resolutionModelItem : customItems) {
			
			final int idx = items.indexOf(resolutionModelItem);
			if(idx >= 0) {
				ResolutionModelItem modelItem = items.get(idx);	
				modelItem.setEnabled(resolutionModelItem.isEnabled());
                /* Custom name may be null and that's ok. This means the user used the original name :) */ 
                if(resolutionModelItem.getCustomName() != null) {
                    modelItem.setCustomName(resolutionModelItem.getCustomName());    
                }
			}
		}
				
	}


	/**
	 * Because getDisplayName returns the custom name when it is set, update runs only for items
	 * whose custom name is null.
	 */
	public void udpateModel() {
		for (ResolutionModelItem resolutionModelItem : getModelItems()) {
			if(!resolutionModelItem.getDisplayName().equals(resolutionModelItem.getCustomName())) {
				resolutionModelItem.update();
			}
		}
	
	}
	

	/**
	 * Writes the current items for the project; the handler logs save errors instead of throwing
	 * them.
	 */
	public void storeModel(ProjectNode project) {
		ResolutionModelPersistHandler handler = new ResolutionModelPersistHandler(project, items);
		handler.save();
	}
	
	/**
	 * The returned view is backed by the current list; a later initDefaultModel replaces that
	 * list, so earlier views keep the old items.
	 */
	public List<ResolutionModelItem> getModelItems() {
		if (items == null) {
			return Collections.emptyList();
		} else {
            /* Sorts the items in place by display name and returns a read-only view. */
            Collections.sort(items, ResolutionModelItemComparator.getInstance());
			return Collections.unmodifiableList(items);
		}
	}
	
	/**
	 * Returns a read-only snapshot of the enabled items in the same sorted order.
	 */
	public List<ResolutionModelItem> getEnabledItems() {
		final List<ResolutionModelItem> enabledItems = new ArrayList<ResolutionModelItem>();
		
		for (ResolutionModelItem resolutionModelItem : getModelItems()) { 
			if(resolutionModelItem.isEnabled()) {
				enabledItems.add(resolutionModelItem);
			}
		}
		
		return Collections.unmodifiableList(enabledItems);
	}

    /**
     * Shared and stateless; orders by trimmed display name with case-sensitive String.compareTo,
     * so "Zeta" sorts before "alpha", and it throws NullPointerException for a null item or
     * display name.
     */
    private static class ResolutionModelItemComparator implements Comparator<ResolutionModelItem> {

        private static ResolutionModelItemComparator comparator = new ResolutionModelItemComparator();

        public static ResolutionModelItemComparator getInstance() {
            return comparator;
        }

        public int compare(final ResolutionModelItem first, final ResolutionModelItem second) {
            if (first == null || second == null || first.getDisplayName() == null || second.getDisplayName() == null) {
                throw new NullPointerException("first || second");
            } else {
                final String firstResolutionModelItem = first.getDisplayName().trim();
                final String secondResolutionModelItem = second.getDisplayName().trim();
                return firstResolutionModelItem.compareTo(secondResolutionModelItem);
            }
        }
    }
}
