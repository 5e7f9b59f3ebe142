/*
 * Offers the available search views in a combo box whose model mixes plain category header strings
 * with Element entries. A SearchViewLoader does the loading. setSearchRoot wraps the caller's
 * callback in a CallbackWrapper, which either rebuilds the model when the project changed or
 * merges the result into it, and empties the model on failure. Only then does it call the caller
 * back. Elements are sorted by category order and then view order, with a header string placed
 * before each new category. The selection getters return null while a header or nothing is
 * selected.
 */
package com.dratetro.workgroup.gui.search.inner;

import com.dratetro.extensions.search.CategoryInfo;
import com.dratetro.extensions.search.InnerSearchView;
import com.dratetro.extensions.search.SearchViewInfo;
import com.dratetro.extensions.search.SearchViewModel;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHost;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

import net.lorrerel.GUI.vcf.View;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.common.Lists;

/**
 * Search type/view chooser, shows a combo box with a bold label
 * for each category header and indented labels for the views
 * in the drop down list.
 */
@SuppressWarnings("serial")
public final class SearchTypeChooser extends JComboBox {
    
    private final DefaultComboBoxModel model = new DefaultComboBoxModel();
    public final SearchViewLoader loader;
    private final Dimension minDimension;

    public SearchTypeChooser(SearchViewModel searchViewModel) {
        if (searchViewModel == null) {
            throw new NullPointerException("searchViewModel");
        }
        // The width is fixed at 150 pixels, and the height is the preferred height measured before
        // the model and renderer are set.
        this.minDimension = new Dimension(150, getPreferredSize().height);
        this.loader = new SearchViewLoader(searchViewModel);
        setModel(model);

        setMinimumSize(minDimension);
        // Setting the preferred size too keeps an empty chooser at this size; setViewElements
        // later releases or restores it.
        setPreferredSize(minDimension);
        setRenderer(new Renderer());
    }

    public void reset() {
        loader.reset();
    }
    
    public void refresh(SearchViewLoaderCallback callback) {
        loader.refresh(callback);
    }

    /**
     * Only this path wraps the callback, so only a root change updates the model through
     * CallbackWrapper before the caller is notified.
     */
    public void setSearchRoot(FolderNode searchRoot, SearchViewLoaderCallback callback) {
        loader.setSearchRoot(searchRoot, new CallbackWrapper(callback));
    }

    /**
     * Works on a copy, so the loader's list is neither reordered nor shortened by the removals in
     * updateViewElements.
     */
    private List<Element> sortAndCopyElements(List<Element> elements) {
        // sort elements according to category and sort order
        List<Element> sortedList = Lists.copyList(elements);
        Collections.sort(sortedList);
        return sortedList;
    }

    /**
     * Full rebuild: a header string is added whenever the category differs, ignoring case, from
     * the previous element's category. For sorted elements A1, A2, B1 in categories A and B, the
     * model becomes "A", A1, A2, "B", B1.
     */
    private void setViewElements(List<Element> elements) {
        elements     = sortAndCopyElements(elements);
        // clear and repopulate the search combo box
        model.removeAllElements();
        String curCat = null;
        
        for (Element el : elements) 
        {
            if (curCat == null || 
                !curCat.equalsIgnoreCase(el.getInfo().getCategory()))
            {
                model.addElement(el.getInfo().getCategory());
                curCat = el.getInfo().getCategory();
            }

            model.addElement(el);
        }

        // trigger a new size request in case there currently are no elements
        if (elements.isEmpty()) {
            setPreferredSize(minDimension);
        }
        else   {
            // Null hands the preferred size back to the look and feel, which computes it from the
            // entries; an empty list keeps the fixed minimum instead.
            setPreferredSize(null);
        }
    }
    
    /**
     * Merge used when the project is unchanged: an entry already in the model stays if a new
     * element holds the very same view object, and is dropped otherwise. Matched elements are
     * removed from the sorted copy. The remaining new views are appended at the end without header
     * strings, and existing header strings are not removed here.
     */
    private void updateViewElements(List<Element> elements) {
        
        elements    = sortAndCopyElements(elements);
        
        // remove views that are no longer present, then append the new ones
        for (int i = model.getSize() -1; i >= 0; i--) {
            // The loop runs from the last index down, so removeElementAt only shifts entries
            // already visited; header strings are skipped.
            if (!(model.getElementAt(i) instanceof Element)) continue;
            Element element = (Element) model.getElementAt(i);
            boolean found = false;
            Iterator<Element> itr = elements.iterator();
            while (itr.hasNext()) {
                Element newElement = itr.next();
                // Matching is by identity, so a reloaded element counts as present only if it
                // wraps the same view instance.
                if (element.getView() == newElement.getView()) {
                    itr.remove();
                    found = true;
                    break;
                }
            }
            if (!found) model.removeElementAt(i);
        }
        for (Element el: elements)
        {
           model.addElement(el);
        }
    }
    
    /**
     * Scanning starts at index and skips header strings; if no Element lies at or after index, the
     * selection is left unchanged.
     */
    public void selectFirstViewElement(int index)  {
        
        if (index < 0)  throw new IllegalArgumentException("index must be positive: " + index);
        
        // search for first element in the model
        for (int i=index; i < model.getSize(); i++)  {
            if (model.getElementAt(i) instanceof Element)  {
                setSelectedIndex(i);     // select that element and trigger an ActionEvent
                break;
            }
        }
    }
    
    /**
     * Add a job that is regarded to be executed after
     * view reload ended.
     * 
     * Use this, to make sure, that former jobs are finished
     * before this one processes.
     * @param job
     */
    public void addPostJob(Runnable job) {
        loader.addPostJob(job);
    }
    
    /**
     * Selects the first Element with the given id whose view supports saved searches and returns
     * its view. An id match without that support is passed over, and null is returned when nothing
     * matches. id must not be null, since id.equals is called on it.
     */
    public InnerSearchView selectViewById(String id)  {
        
        // search for part and select it
        for (int i = 0; i < model.getSize(); i++)
            
            if (model.getElementAt(i) instanceof Element)  {
                Element element = (Element) model.getElementAt(i);
                if (id.equals(element.getInfo().getId()))  {
                    View view = element.getView();
                    if (view instanceof SavedSearchSupport) {
                        setSelectedItem(element);
                        return getSelectedView();
                    }
                }
            }
        
        return null;
    }
    
    /**
     * Returns null when nothing or a header string is selected; getSelectedViewName and
     * getSelectedView use the same check.
     */
    public String getSelectedViewId()  {
        
        if (getSelectedItem() != null && getSelectedItem() instanceof Element)  
            return ((Element) getSelectedItem()).getInfo().getId();
        else
            return null;
    }
    
    public String getSelectedViewName()  {
        
        if (getSelectedItem() != null && getSelectedItem() instanceof Element)  
            return ((Element) getSelectedItem()).getInfo().getName();
        else
            return null;
    }
    
    public InnerSearchView getSelectedView()  {
        
        if (getSelectedItem() != null && getSelectedItem() instanceof Element)  
            return ((Element) getSelectedItem()).getView();
        else
            return null;
    }

    /**
     * Header rows give null, which getAllViews relies on to collect only real views in model
     * order.
     */
    public InnerSearchView getView(int index) {
        if (getModel().getElementAt(index) instanceof Element) {
            return ((Element)getModel().getElementAt(index)).getView();
        }
        return null;
    }
    
    public List<InnerSearchView> getAllViews() {
        List<InnerSearchView> views = Lists.newArrayList();
        for (int i=0; i<getModel().getSize(); i++) {
            InnerSearchView view = getView(i);
            if (view != null) {
                views.add(view);
            }
        }
        return views;
    }
    
    // =====  Renderer ==============================================
    
    /**
     * Delegates to the element renderer for views and to the title
     * renderer for category headers. Views are indented while the
     * popup is visible.
     */
    private class Renderer implements ListCellRenderer 
    {
        private ListCellRenderer elementRenderer = new ElementRenderer();
        private ListCellRenderer titleRenderer = new TitleRenderer();
        
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus)
        {
            // Anything that is not an Element, namely a header string or null, goes to the title
            // renderer.
            if (value instanceof Element) {
                return elementRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            } else {
                return titleRenderer.getListCellRendererComponent(list, value, index, isSelected, hasFocus());
            }
        }
    }
    
    /**
     * Renderer for items.
     */
    private class ElementRenderer extends DefaultListCellRenderer {
        
        /**
         * A 25-pixel left padding applies while the popup list is open, and 2 pixels in the closed
         * combo box, where this renderer draws the selected view.
         */
        Border indentBorder = BorderFactory.createEmptyBorder(0, 25, 0, 0);
        Border border = BorderFactory.createEmptyBorder(0, 2, 0, 0);
            
        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            
            // The label shows the view's name rather than the Element itself.
            value = ((Element)value).getInfo().getName();
            Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus); 
            setBorder(isPopupVisible() ? indentBorder : border);
            return comp;
        }
    }
    
    /**
     * Renderer for titles/categories.
     */
    private class TitleRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            if (value != null) {
                // Wrapping the text in HTML makes the default label draw the category in bold;
                // null passes through unchanged.
                value = "<html><b>" + value.toString() + "</b></html>";
            }
            // Selection and focus are forced to false, so a header row is never drawn highlighted.
            return super.getListCellRendererComponent(list, value, index, false, false);
        }
    }

    // ==== Container for selection ==========================================
    
    static class Element implements Comparable<Element>
    {
        private final SearchViewInfo info;
        private final InnerSearchView view;
        private final Collection<RemoteHost> remoteHosts;

        Element(InnerSearchView view, SearchViewInfo info, Collection<RemoteHost> remoteHosts) {
            if (view == null) throw new NullPointerException("view");
            if (info == null) throw new NullPointerException("info");
            if (remoteHosts == null) throw new NullPointerException("remotehosts");
            this.view = view;
            this.info = info;
            this.remoteHosts = remoteHosts;
        }

        public Collection<RemoteHost> getRemoteHosts() {
            return remoteHosts;
        }

        public SearchViewInfo getInfo() {
            return info;
        }
        
        public InnerSearchView getView() {
            return view;
        }

        @Override
        public String toString() {
            return info.getName();
        }
        
        public void dispose() {
            if (view != null) {
                view.destroyView();
            }
        }

        /**
         * Orders first by category (its sort order, then display name ignoring case), then by the
         * view's own sort order. For example, a view with sort order 1 in a category with sort
         * order 2 comes after a view with sort order 9 in a category with sort order 1.
         */
        public int compareTo(Element o) {
            int res = compareCategory(o.getInfo().getCategoryInfo());
                if (res == 0) {
                   return Integer.valueOf(getInfo().getSortOrder())
                        .compareTo(o.getInfo().getSortOrder());
                } else {
                    return res;
                }
        }

        private int compareCategory(CategoryInfo otherCat) {
            CategoryInfo thisCat = getInfo().getCategoryInfo();
            int res = Integer.valueOf(thisCat.getSortOrder())
                .compareTo(otherCat.getSortOrder());
            if (res == 0) {
                    return thisCat.getDisplayName().compareToIgnoreCase(otherCat.getDisplayName());
            } else {
                return res;
            }
        }
    }

    /**
     * Updates the model before forwarding, so the caller's success handler already sees the new
     * entries, for example to select the first view.
     */
    private class CallbackWrapper implements SearchViewLoaderCallback {

        SearchViewLoaderCallback inner;

        private CallbackWrapper(SearchViewLoaderCallback inner) {
            if (inner == null) throw new NullPointerException("inner");
            this.inner = inner;
        }

        public void success(SearchViewLoaderResult result) {
            // A changed project replaces all entries; otherwise the merge keeps the unchanged
            // entries in place.
            if (result.isProjectHasChanged()) {
                setViewElements(result.getElements());
            } else {
                updateViewElements(result.getElements());
            }
            inner.success(result);
        }

        public void canceled() {
            inner.canceled();
        }

        public void failed(Exception e) {
            // A failed load leaves an empty chooser, not a stale list.
            model.removeAllElements();
            inner.failed(e);
        }
    }
}
