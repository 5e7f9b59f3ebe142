/*
 * Supplies a search condition whose only input is a two-entry combo box that chooses between
 * shared and unshared clips. The factory creates one ClipSearchComponent per call. That panel
 * converts between the combo selection and a search model element through ClipSearchPanel, with
 * index 0 meaning the shared policy and index 1 the unshared one, in both directions. Selecting an
 * entry fires a search-state change to the listeners kept in the panel's inherited Swing listener
 * list, so the form around it can react.
 */
package com.dratetro.workgroup.gui.search;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.component.SearchValidateException;
import net.lorrerel.GUI.search.events.SearchStateChangeSupport;
import net.lorrerel.GUI.search.events.SearchStateChangedListener;
import net.lorrerel.GUI.search.factory.AbstractSearchComponentFactory;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;

public class ClipsSearchConditionFactory extends AbstractSearchComponentFactory
{
    @Override
    public SearchComponent createComponent(String id, String prefix)
    {
        // Each call builds a fresh component; id must not be null, while prefix becomes the
        // display name unchanged.
        return new ClipSearchComponent(id, prefix);
    }

    /**
     * As the Clips search condition is special, this class is used to create a special SearchComponent
     */
    static class ClipSearchComponent extends JPanel implements SearchComponent
    {
        /**
         * Identifier checked by fromSearchModelElement and passed to ClipSearchPanel when a model
         * element is built.
         */
        private String id;
        private String displayName;
        private JComboBox valueBox;

        public ClipSearchComponent(String id, String prefix)
        {
            if (id == null)
                throw new NullPointerException("id");

            this.id = id;
            this.displayName = prefix;

            // Entry order matters: the conversion methods below treat index 0 as shared and index
            // 1 as unshared, so reordering these strings would swap the policies.
            Object[] values = {GuiLocalization.getInstance().getString(("com.dratetro.workgroup.gui.search.AvSearchUtilities.ClipSearchItem.Shared")),
                    GuiLocalization.getInstance().getString(("com.dratetro.workgroup.gui.search.AvSearchUtilities.ClipSearchItem.Unshared"))};
            valueBox = new JComboBox(values);
            valueBox.setName("search.condition.chooser.field");

            valueBox.addItemListener(new ItemListener ()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    // A selection change also emits a DESELECTED event for the old item, so
                    // reacting only to SELECTED fires one notification per change instead of two.
                    if (e.getStateChange() == ItemEvent.SELECTED)
                        ClipSearchComponent.this.fireChangeEvent();
                }
            });

            setLayout(new BorderLayout());
            add(valueBox, BorderLayout.CENTER);
        }

        public String getDisplayName()
        {
            return displayName;
        }

        public void setDisplayName(String name)
        {
            displayName = name;
        }

        public void prepareSearch()
        {

        }

        public void validateSearch() throws SearchValidateException
        {

        }

        public String getIdentifier()
        {
            return id;
        }

        public boolean isSearchComponentEnabled()
        {
            return true;
        }

        public SearchModelElement toSearchModelElement()
        {
            // Every index other than 0, such as 1, maps to the unshared policy.
            if (valueBox.getSelectedIndex() == 0)
            {
                return ClipSearchPanel.createClipSearch(ClipSearchPanel.SHOW_SHARED_POLICY, getIdentifier());
            }
            else
                return ClipSearchPanel.createClipSearch(ClipSearchPanel.SHOW_UNSHARED_POLICY, getIdentifier());
        }

        public void fromSearchModelElement(SearchModelElement element) throws SearchModelException
        {
            // An element with a different identifier is rejected before its policy is read.
            if (!element.getIdentifier().equals(getIdentifier()))
                throw new SearchModelException("wrong id");

            // Policies are compared by reference, so only the two ClipSearchPanel constants are
            // recognised; any other policy ends in SearchModelException.
            ClipSearchPanel.ClipSearchPolicy policy = ClipSearchPanel.toPolicy(element);

            // Changing the selection here also reaches the item listener above, so restoring a
            // policy different from the current one fires a state-change event.
            if (policy == ClipSearchPanel.SHOW_SHARED_POLICY)
                valueBox.setSelectedIndex(0);
            else if (policy == ClipSearchPanel.SHOW_UNSHARED_POLICY)
                valueBox.setSelectedIndex(1);
            else
                throw new SearchModelException("Invalid search: " + element);
        }

        protected Serializable getArgument()
        {
            return null;
        }

        protected void setArgument(Serializable arguments)
        {

        }

        /**
         * Adds a listener that will be notified when the search state changes.
         *
         * @param l the SearchStateChangedListener that is to be notified when a change occurs
         */
        public void addSearchStateChangedListener(SearchStateChangedListener l)
        {
            // listenerList is the EventListenerList inherited from JComponent; fireChangeEvent
            // hands the same list to SearchStateChangeSupport.
            listenerList.add(SearchStateChangedListener.class, l);
        }

        /**
         * Removes an SearchStateChangedListener from the model.
         *
         * @param l the SearchStateChangedListener to remove
         */
        public void removeSearchStateChangedListener(SearchStateChangedListener l)
        {
            listenerList.remove(SearchStateChangedListener.class, l);
        }

        /**
         * Notify all registered SearchStateChangedListeners that the search state has changed.
         */
        protected void fireChangeEvent()
        {
            SearchStateChangeSupport.fireSearchStateChanged(listenerList, this);
        }
    }
}
