/*
 * Supplies the entries of a category chooser: a loader reads the categories configured on a
 * project and turns them into list elements, and the model reloads whenever the project reports an
 * update. The loader keeps the last list it loaded, so isUpdatedNeeded can compare it with a fresh
 * read. dispose must be called to unregister the node listener.
 */
package com.dratetro.workgroup.gui.search.component;

import com.dratetro.workgroup.abplugins.util.CategoryUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.search.component.ArgumentListElement;
import net.lorrerel.GUI.search.component.AsynchronousArgumentListModel;
import net.lorrerel.GUI.search.model.argument.IgnoreArgument;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.events.NodeAdapter;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.common.Log;

/**
 * ArgumentListModel which uses all configured categories as elements.
 */
class CategoryArgumentListModel extends AsynchronousArgumentListModel {
    /**
     * Holds the listener that is registered weakly with NodeEventModel, which keeps it reachable
     * while the model lives; dispose clears it.
     */
    private NodeListener listener;

    public CategoryArgumentListModel(final ProjectNode project) {
        this(project, null);
    }
    public CategoryArgumentListModel(final ProjectNode project, final Collection additionArgumentListElements) {
        // The extra elements go to the loader, which places them before the categories; null adds
        // none.
        super(new CategoryLoader(project, additionArgumentListElements));
        listener = new NodeAdapter() {

            public void nodeUpdated(final NodeEvent event) {
                try {
                    // Only updates affecting this model's project cause a reload, and the reload
                    // is posted with SwingTask.invokeLater instead of running inside the event
                    // callback.
                    if (event.isAffectedNode(project)) {
                        SwingTask.invokeLater(new Runnable() {

                            public void run() {
                                reload();
                            }
                        });
                    }
                } catch (CommandFailedException ex) {
                    Log.write(ex);
                    ShowMessageDialogInvoker.handleException(ex);
                }
            }
        };
        NodeEventModel.getInstance().addWeakNodeListener(listener);
    }

    /**
     * Calling this a second time finds the field null and does nothing.
     */
    public void dispose() {
        if (listener != null) {
            NodeEventModel.getInstance().removeWeakNodeListener(listener);
        }
        listener = null;
    }

    private static class CategoryLoader extends AsynchronousContentLoader {

        private Collection additionArgumentListElements;
        private ProjectNode project;
        private List lastList;


        public CategoryLoader(ProjectNode project, Collection additionArgumentListElements) {
            this.project = project;
            this.additionArgumentListElements = additionArgumentListElements;
        }

        /**
         * Synchronized together with getLastLoaded, so storing a list and reading it back go
         * through the same lock even when they run on different threads.
         */
        private synchronized void setLastLoaded(List cats) {
            this.lastList = cats;
        }

        private synchronized List getLastLoaded() {
            return lastList;
        }

        /**
         * Reports true only when a previous load exists and differs from a fresh read. Before the
         * first load, or when the read fails, it returns false.
         */
        public boolean isUpdatedNeeded() {
            try {
                List lastList = getLastLoaded();
                List current = loadCategories();
                if (lastList == null)
                    return false;

                return !lastList.equals(current);
            } catch (CommandFailedException ex) {
                Log.write(ex);
                return false;
            }
        }

        /**
         * Returns an empty list, never null, when the project is null, not connected or has no
         * configured categories.
         */
        private List loadCategories() throws CommandFailedException {
            List categories = null;
            if (project != null && project.isConnected()) {
                categories = CategoryUtil.getConfiguredCategories(project);
            }
            if (categories == null || categories.size() == 0) {
                categories = Collections.emptyList();
            }
            return categories;
        }


        public List loadConditionValues() {
            List categories = null;
            try {
                categories = loadCategories();
                setLastLoaded(categories);
            } catch (CommandFailedException cfe) {
                Log.write(cfe);
            }

            // With no categories the result is a single localized "no items" entry whose value is
            // the ignore argument, and the extra elements are left out.
            if (categories == null || categories.size() == 0) {
                List values = new ArrayList(1);
                String text = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.CategoriesDialog.message.noItems");
                Serializable ignoreValue = IgnoreArgument.getInstance();
                values.add(new ArgumentListElement(text, ignoreValue));
                return values;
            }

            // Example: two extra elements and three categories give five entries, extras first,
            // then the categories in load order.
            List values = new ArrayList(categories.size() + 1);

            if (additionArgumentListElements != null && !additionArgumentListElements.isEmpty()) {
                values.addAll(additionArgumentListElements);
            }

            // add all other Categories
            for (int i = 0; i < categories.size(); i++) {
                String category = categories.get(i).toString();
                values.add(new ArgumentListElement(category));
            }
            return values;
        }
    }
}
