/*
 * Holds the category items shown for one or more database nodes and turns the user's choices back
 * into a category string per node. Adding an observer starts a loader job that reads the
 * configured categories of the first node and the current categories of every node. The job builds
 * a sorted list of all items plus a sorted list of enabled invalid ones and publishes both through
 * setContent, which notifies observers. getCategories then merges the edited items with a node's
 * existing categories to produce the value to store.
 */
package com.dratetro.workgroup.gui.categories;

import com.dratetro.workgroup.abplugins.commands.GetNodeCategoriesCommand;
import com.dratetro.workgroup.abplugins.util.CategoryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Job;

public final class CategoryModel extends Observable {
	/**
	 * Nodes whose categories are shown; the first one alone supplies the configured categories.
	 */
	private final List nodes;
	private boolean hasValidItems;
	/**
	 * Every item, valid or invalid, in comparator order; replaced as a whole by setContent.
	 */
	private List items = new ArrayList();
	/**
	 * Enabled invalid items; each of them is also in items.
	 */
	private List invalidItems = new ArrayList();
	
	private static CategoryItemComparator comparator = new CategoryItemComparator();
	
	public CategoryModel(List nodes) {
		this.nodes = nodes;
	}
	
    public List getNodes() {
		return this.nodes;
	}
    
    /**
     * Each registration starts a new load, and its completion notifies all observers, including
     * those registered earlier.
     */
    public synchronized void addObserver(Observer o) {
        super.addObserver(o);
        this.reloadModel();
    }
    
    public void reloadModel() {
		new PropertyLoaderThread(this, this.nodes).start();
	}
	
	public synchronized Iterator iterator() {
		return this.items.iterator();
	}
	
	public synchronized Iterator invalidItemsIterator() {
		return this.invalidItems.iterator();
	}

    /**
     * Walks the items in sorted order and joins with commas the values to keep for this node.
     * Example: items a (enabled), b (ignored) and c (valid, disabled) against a node holding [b,
     * c] give "a,b". With no match the result is empty.
     */
    public synchronized String getCategories(DbNode node) throws CommandFailedException {
        StringBuffer buffer = new StringBuffer();
        List nodeCategories = getNodeCategories(node);
        Iterator iter = iterator();

        while (iter.hasNext()) {
            CategoryItem item = (CategoryItem) iter.next();
            boolean containsItem = nodeCategories.contains(item.getValue());

            // An enabled, non-ignored item is written to every node; an ignored item is kept only
            // where the node already has it; an enabled invalid item is kept where the node has
            // it.
            if ((!item.isValid() && containsItem && item.isEnabled()) || (!item.isIgnore() && item.isEnabled()) || (item.isIgnore() && containsItem)) {
                buffer.append(item.getValue());
                buffer.append(",");
            }
        }

        // Drops the trailing comma left by the loop.
        int length = buffer.length();

        if (length > 0) {
            buffer.deleteCharAt(length - 1);
        }

        return buffer.toString();
    }

    /**
     * Asserts it runs off the GUI thread before reading the configured categories through
     * CategoryUtil.
     */
    private static List getConfigCategories(DbNode node) throws CommandFailedException {
        DebugUtilities.assertIsNotGuiThread();
        return CategoryUtil.getConfiguredCategories(node);
    }

    /**
     * Get the categories of a node; disconnected project nodes have none.
     * @param node
     * @return a List of category names
     * @throws CommandFailedException
     */
    private static List getNodeCategories(DbNode node) throws CommandFailedException {
    	if(node instanceof ProjectNode) {
    		ProjectNode projectNode = (ProjectNode) node;
			if(!projectNode.isConnected()) {
    			return Collections.EMPTY_LIST;
    		}
    	}
    	
        try {
            GetNodeCategoriesCommand cmd = GetNodeCategoriesCommand.create();
            // The command result is copied into a new mutable list.
            return new ArrayList(cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, node));

        } catch (OperationVetoException e) {
            throw new CommandFailedException(e);
        }
    }

    public synchronized boolean hasValidItems() {
        return this.hasValidItems;
    }

    /**
     * Swaps in freshly built lists under the lock instead of editing the current ones, then
     * notifies observers with no argument.
     */
    private synchronized void setContent(List items, List invalidItems, boolean hasValidItems) {
        this.items = items;
        this.invalidItems = invalidItems;
        this.hasValidItems = hasValidItems;
        this.setChanged();
        this.notifyObservers();
    }
    
    /**
     * Valid items come before invalid ones, and within each group values compare
     * case-insensitively. Example: b (valid), A (invalid), a (valid) sort to a, b, A. Arguments
     * that are not CategoryItems compare as equal.
     */
    private static class CategoryItemComparator implements Comparator {
    	
		@Override
        public int compare(Object o1, Object o2) {
    		
    		if (o1 instanceof CategoryItem && o2 instanceof CategoryItem) {
    			
    			CategoryItem item1 = (CategoryItem)o1;
    			CategoryItem item2 = (CategoryItem)o2;
    			
    			int retVal = item1.getValue().compareToIgnoreCase(item2.getValue());
    			
    			if (item1.isValid() && !item2.isValid()) {
    				return -1;
    				
    			} else if (!item1.isValid() && item2.isValid()) {
    				return 1;
    			}
    			
    			return retVal;
    			
    		} else {
    			return 0;
    		}
        }
    }
    
	/**
	 * Builds new item lists and hands them to the model once, at the end of run.
	 */
	private static class PropertyLoaderThread extends Job {
		
		private final List nodes;
		private final CategoryModel model;
        /**
         * Set by add as soon as one valid item is added.
         */
        private boolean hasValidItems;
        /**
         * Categories the single node already has; filled only on the single-node path.
         */
        private List nodeCategories;

		PropertyLoaderThread(CategoryModel model, List nodes) {
			this.nodes = nodes;
			this.model = model;
		}

        /**
         * Each configured category becomes an item created with true as its third argument, whose
         * second argument records whether the node already has it.
         */
        private void handleConfiguredCategories(List configuredCategories, List items, List invalidItems) {
            Iterator iter = configuredCategories.iterator();
            while (iter.hasNext()) {
                String value = (String) iter.next();
                this.add(items, invalidItems, new CategoryItem(value, this.nodeCategories.contains(value), true));
            }
        }

        /**
         * Categories the node has that are not configured are added as items created with the
         * arguments true and false.
         */
        private void handleAdditionalCategories(List configuredCategories, List items, List invalidItems) {
            Iterator iter = this.nodeCategories.iterator();

            while (iter.hasNext()) {
                String value = (String) iter.next();
                if (!configuredCategories.contains(value)) {
                    this.add(items, invalidItems, new CategoryItem(value, true, false));
                }
            }

        }

        /**
         * Drops items that are not enabled; iterating from the end keeps the indexes of entries
         * not yet visited unchanged by each removal.
         */
        private void handleDisabledInvalidCategories(List invalidItems) {
            for (int index = invalidItems.size() - 1; index >= 0; --index) {
                CategoryItem item = (CategoryItem)invalidItems.get(index);
                if (!item.isEnabled()) {
                    invalidItems.remove(index);
                }
            }

        }

        /**
         * items rejects any item that contains already matches. An invalid item also goes to
         * invalidItems, but only when enabled; a valid item sets hasValidItems.
         */
        public void add(List items, List invalidItems, CategoryItem item) {
            if (!items.contains(item)) {
                items.add(item);
            }

            if (!item.isValid()) {
                this.addInvalidItem(invalidItems, item);
            } else {
                this.hasValidItems = true;
            }

        }

        private void addInvalidItem(List invalidItems, CategoryItem item) {
            if (!invalidItems.contains(item) && item.isEnabled()) {
                invalidItems.add(item);
            }

        }

        /**
         * Each configured category's state is derived from all nodes. Example: nodes holding {a,
         * b} and {a}, with a, b and c configured: a is on every node, so enabled; c is on none, so
         * disabled; b is on some, so enabled and ignored, which the panel shows as the third
         * state.
         */
        private void handleMultipleConfiguredCategories(List nodes, List items, List invalidItems, List configuredCategories) throws CommandFailedException {
            List[] nodeCategories = new List[nodes.size()];

            for(int i = 0; i < nodes.size(); ++i) {
                nodeCategories[i] = CategoryModel.getNodeCategories((DbNode)nodes.get(i));
            }

            Iterator iter = configuredCategories.iterator();

            while(iter.hasNext()) {
                String value = (String)iter.next();
                CategoryItem item = new CategoryItem(value, false, true);
                if (this.allNodesContainCategory(nodeCategories, value)) {
                    item.setEnabled(true);
                    item.setIgnore(false);
                } else if (this.noNodesContainCategory(nodeCategories, value)) {
                    item.setEnabled(false);
                    item.setIgnore(false);
                } else {
                    item.setEnabled(true);
                    item.setIgnore(true);
                }

                this.add(items, invalidItems, item);
            }

            this.handleMultipleAdditionalCategories(nodeCategories, items, invalidItems, configuredCategories);
        }

        private boolean allNodesContainCategory(List[] nodeCategories, String category) {
            for (int idx = 0; idx < nodeCategories.length; idx++) {
                if (!nodeCategories[idx].contains(category)) {
                    return false;
                }
            }

            return true;
        }

        private boolean noNodesContainCategory(List[] nodeCategories, String category) {
            for (int idx = 0; idx < nodeCategories.length; idx++) {
                if (nodeCategories[idx].contains(category)) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Categories found on any node but not configured are added in the ignored state; one
         * found on several nodes is offered several times, and add decides through contains
         * whether it is added again.
         */
        private void handleMultipleAdditionalCategories(List[] nodeCategories, List items, List invalidItems, List configuredCategories) {
            for (int idx = 0; idx < nodeCategories.length; idx++) {
                Iterator iter = nodeCategories[idx].iterator();

                while (iter.hasNext()) {
                    String value = (String) iter.next();
                    if (!configuredCategories.contains(value)) {
                        CategoryItem item = new CategoryItem(value, true, false);
                        item.setIgnore(true);
                        this.add(items, invalidItems, item);
                    }
                }

            }

        }

        /**
         * Configured categories always come from the first node. Any exception, including one from
         * an empty node list, is logged and the model is given empty lists, so observers are still
         * notified and the panel leaves its loading page.
         */
        public void run() {
			try {
				List items = new ArrayList();
				List invalidItems = new ArrayList();
				List configuredCategories = CategoryModel.getConfigCategories((DbNode)this.nodes.get(0));

				if (this.nodes.size() > 1) {
					this.handleMultipleConfiguredCategories(this.model.getNodes(), items, invalidItems, configuredCategories);

				} else {
					this.nodeCategories = CategoryModel.getNodeCategories((DbNode)this.nodes.get(0));
					this.handleConfiguredCategories(configuredCategories, items, invalidItems);
					this.handleAdditionalCategories(configuredCategories, items, invalidItems);
				}

				this.handleDisabledInvalidCategories(invalidItems);
				Collections.sort(items, comparator);
				Collections.sort(invalidItems, comparator);
				this.model.setContent(items, invalidItems, this.hasValidItems);
				
			} catch(Exception ex) {
				Log.write(ex);
				this.model.setContent(new ArrayList(), new ArrayList(), false);
			}
		}
	}
}
