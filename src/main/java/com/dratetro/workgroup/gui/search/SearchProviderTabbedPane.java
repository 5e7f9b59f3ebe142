/*
 * Combines several SearchModelProvider tabs into a single provider. A Hashtable maps each tab
 * component to its provider, and providerList keeps the providers in the order they were added.
 * Building, preparing and clearing a model go to the provider of the selected tab. fromSearchModel
 * and isSearchModelSupported scan providerList and use the first provider that accepts the model.
 * One shared forwarder relays state-change events from every added provider to this pane's own
 * listeners. componentRemoved looks up each removed child in the map, so each tab is expected to
 * have been added through the three-argument addTab.
 */
package com.dratetro.workgroup.gui.search;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.search.component.SearchValidateException;
import net.lorrerel.GUI.search.events.SearchStateChangeEvent;
import net.lorrerel.GUI.search.events.SearchStateChangeSupport;
import net.lorrerel.GUI.search.events.SearchStateChangedAdapter;
import net.lorrerel.GUI.search.events.SearchStateChangedListener;
import net.lorrerel.GUI.search.model.ListPropertySearchCondition;
import net.lorrerel.GUI.search.model.MediaUserCondition;
import net.lorrerel.GUI.search.model.MediaWorkspaceCondition;
import net.lorrerel.GUI.search.model.MultiSearchModelCondition;
import net.lorrerel.GUI.search.model.PropertySearchType;
import net.lorrerel.GUI.search.model.SearchModel;
import net.lorrerel.GUI.search.model.SearchModelCondition;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelElementContainer;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.search.model.SearchModelProvider;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.Log;

/**
 * Tabbed pane holding one tab per SearchModelProvider and forwarding to the selected one.
 */
class SearchProviderTabbedPane extends JTabbedPane implements SearchModelProvider, ContainerListener
{

    /**
     * Raw map from tab component to its SearchModelProvider. It resolves the selected tab's
     * provider and is emptied entry by entry as tabs are removed.
     */
    private Hashtable map = new Hashtable();
    /**
     * The order of this list decides which provider wins when several support the same model in
     * fromSearchModel.
     */
    private List<SearchModelProvider> providerList = new ArrayList<SearchModelProvider>();
    /**
     * Created lazily and then reused, so the instance removed in componentRemoved is the same one
     * that addTab registered.
     */
    private SearchStateChangedListener forwarder;

    /**
     *  Constructor for the SearchProviderTabbedPane object
     */
    public SearchProviderTabbedPane()
    {
        // The pane listens to its own container, so removing a tab by any means also unregisters
        // that tab's provider.
        addContainerListener(this);
    }


    public void addTab(String name, Component comp, SearchModelProvider provider)
    {
        // The map and list are filled before super.addTab, so the provider is already mapped when
        // the new tab becomes visible or selected.
        this.map.put(comp, provider);
        providerList.add(provider);
        provider.addSearchStateChangedListener(getEventForwarder());
        super.addTab(name, comp);
    }


    public void componentRemoved(ContainerEvent e)
    {
        // Reverses addTab: the removed child's map entry yields its provider, which is then
        // detached from the forwarder and the list.
        SearchModelProvider provider = (SearchModelProvider) this.map.remove(e.getChild());
        provider.removeSearchStateChangedListener(getEventForwarder());
        providerList.remove(provider);
    }


    /**
     *  Gets the selectedProvider attribute of the SearchProviderTabbedPane object
     *
     *@return  The selectedProvider value
     */
    public SearchModelProvider getSelectedProvider()
    {
        if (getSelectedComponent() == null)
        {
            return null;
        }
        // Resolves the selected component through the map, which gives null for a component that
        // was not added through the three-argument addTab.
        return (SearchModelProvider) this.map.get(getSelectedComponent());
    }


    /**
     * Selects the tab associated with the specified SearchModelProvider object.
     */
    public void selectProviderComponent(SearchModelProvider provider)
    {
        // A linear scan comparing by reference. If no tab holds this provider, the current
        // selection stays as it is.
        Enumeration keys = this.map.keys();
        while (keys.hasMoreElements())
        {
            Component comp = (Component) keys.nextElement();
            if (provider == this.map.get(comp))
            {
                setSelectedComponent(comp);
                return;
            }
        }
    }


    /**
     * The selected provider is read through GetSelectedProviderJob so that the read happens on the
     * event dispatch thread. An InvocationTargetException is logged and not rethrown, while
     * InterruptedException propagates.
     */
    public void prepareSearchModel() throws InterruptedException{
        try {
            SearchModelProvider provider = new GetSelectedProviderJob().getValue();
            provider.prepareSearchModel();            
        } catch (InvocationTargetException ex) {
            Log.write(ex);
        }
    }
    
    
    /**
     * Reads the selected provider on the event dispatch thread.
     */
    class GetSelectedProviderJob implements Runnable{
        
        /**
         * Written by run, which may execute on the event dispatch thread, and read by getValue
         * once the wait returns.
         */
        private SearchModelProvider result;

        public SearchModelProvider getValue() throws InterruptedException, InvocationTargetException {
            // On the event dispatch thread the job runs directly, because waiting there for work
            // queued to that same thread could not complete.
            if (!SwingUtilities.isEventDispatchThread())
        {
            SwingTask.invokeAndWait (this);
        }
        else
        {
            run();
        }
           return result;    
        }
        
        /** @see Runnable#run() */
        public final void run()
        {
            this.result = getSelectedProvider();
        }
        
    }

    /**
     * Only the first supporting provider in add order is loaded, and its tab is then selected. For
     * example, if A and B both support the model, only A is filled. If none supports it, an
     * exception is thrown.
     */
    public void fromSearchModel(SearchModel model) throws SearchModelException
    {
        for (SearchModelProvider provider : providerList)
        {
            if (provider.isSearchModelSupported(model)) {
                provider.fromSearchModel(model);
                selectProviderComponent(provider);
                return;
            }
        }
        throw new SearchModelException("Search model is not supported: " + model);
    }


    /**
     * Delegates to the selected provider. A missing or empty display name is replaced with the
     * first non-empty argument found in the model, which may itself be "". No selected tab raises
     * a NullPointerException.
     */
    public SearchModel toSearchModel() throws SearchValidateException
    {
        if (getSelectedProvider() == null)
        {
            throw new NullPointerException("selectedProvider");
        }

        SearchModel model = getSelectedProvider().toSearchModel();

        if (model.getDisplayName() == null || model.getDisplayName().length() == 0)
        {
            model.setDisplayName(getFirstArgument(model));
        }

        return model;
    }


    /**
     * Tests if the given SearchModel is supported for fromSearchModel.
     *
     *@return true, if the given model is supported
     */
    public boolean isSearchModelSupported(SearchModel model)
    {
        // A null model is rejected up front rather than being passed to each provider.
        if (model == null)
        {
            throw new NullPointerException("model");
        }

        for (SearchModelProvider provider : providerList)
        {
            if (provider.isSearchModelSupported(model))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Does nothing when no tab is selected. Providers in the other tabs keep their input.
     */
    public void clearSearchModel()
    {
        if (getSelectedProvider() != null)
        {
            getSelectedProvider().clearSearchModel();
        }
    }


    /**
     * Disposes every registered provider, selected or not. The tabs themselves stay in the pane.
     */
    public void dispose()
    {
        for (SearchModelProvider provider : providerList)
        {
            provider.dispose();
        }
    }


    /**
     * Intentionally empty: registration happens in addTab, which has the provider at hand.
     */
    public void componentAdded(ContainerEvent e)
    {
    }


    /**
     * A depth-first search in element order that returns the first value whose string form is
     * non-empty. For example, [non-STRING condition, container[STRING condition "abc"]] returns
     * "abc". If nothing qualifies, it returns "".
     */
    private String getFirstArgument(SearchModelElementContainer model)
    {

        for (SearchModelElement element : model.getElements())
        {
            Object value = null;
            // The branch order matters: an element matching several of these types is handled only
            // by the first branch it matches.
            if (element instanceof SearchModelCondition)
            {
                // Only STRING-typed arguments count. A condition of any other search type
                // contributes nothing and the scan moves on.
                if (((SearchModelCondition) element).getSearchType() == PropertySearchType.STRING)
                {
                    value = ((SearchModelCondition) element).getArgument();
                }
            }
            else if (element instanceof MultiSearchModelCondition)
            {
                if (((MultiSearchModelCondition) element).getSearchType() == PropertySearchType.STRING)
                {
                    value = ((MultiSearchModelCondition) element).getArgument();
                }
            }
            else if (element instanceof SearchModelElementContainer)
            {
                value = getFirstArgument((SearchModelElementContainer) element);
            }
            else if (element instanceof ListPropertySearchCondition)
            {
                value = ((ListPropertySearchCondition) element).getArgument();
            }
            else if (element instanceof MediaUserCondition)
            {
                value = ((MediaUserCondition) element).getDisplayName();
            }
            else if (element instanceof MediaWorkspaceCondition)
            {
                value = ((MediaWorkspaceCondition) element).getDisplayName();
            }

            // Uses toString, so any non-null argument whose text is empty is skipped like null.
            if (value != null && value.toString().length() > 0)
            {
                return value.toString();
            }
        }

        return "";
    }


    public void addSearchStateChangedListener(SearchStateChangedListener l)
    {
        // Stored in the listenerList inherited from JComponent, separately from the providers' own
        // listeners.
        this.listenerList.add(SearchStateChangedListener.class, l);
    }


    public void removeSearchStateChangedListener(SearchStateChangedListener l)
    {
        this.listenerList.remove(SearchStateChangedListener.class, l);
    }


    protected void fireChangeEvent()
    {
        // Fired with this pane as the source, so outside listeners see the tabbed pane rather than
        // the inner provider that changed.
        SearchStateChangeSupport.fireSearchStateChanged(this.listenerList, this);
    }

    private SearchStateChangedListener getEventForwarder() {
        if (forwarder == null) {
            forwarder = new SearchStateChangedAdapter () {
                public void searchStateChanged(SearchStateChangeEvent event) {
                    fireChangeEvent();
                }
            };
        }
        return forwarder;
    }

}
