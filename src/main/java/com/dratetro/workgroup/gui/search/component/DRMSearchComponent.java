/*
 * Offers a two-entry combo box for a DRM search: the first entry maps to the IS operator and the
 * second to IS_NOT. fromSearchModelElement and toSearchModelElement translate between that
 * selection and a DRMSearchCondition carrying this component's identifier.
 */
package com.dratetro.workgroup.gui.search.component;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.component.SearchValidateException;
import net.lorrerel.GUI.search.events.SearchStateChangeSupport;
import net.lorrerel.GUI.search.events.SearchStateChangedListener;
import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.DRMSearchCondition;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;

import org.jetbrains.annotations.NonNls;

/**
 * Search implementation for DRM.
 */
public class DRMSearchComponent extends JPanel implements SearchComponent {

    private String id;
    private String displayName;
    private JComboBox box;


    /**
     * Looks up localized text for a resource key through the shared GuiLocalization instance.
     */
    private static String localize(@NonNls final String key) {
        return GuiLocalization.getInstance().getString(key);
    }

    /**
     * Creates a new instance of DRMSearchComponent
     *
     * @param id
     */
    public DRMSearchComponent(@NonNls final String id) {
        this.id = id;
        String prefix = "com.dratetro.workgroup.gui.search.SimpleSearch.DRM."; // NON-NLS

        // Index 0 is the "True" label and index 1 the "False" label, and both conversion methods
        // rely on these positions.
        String[] items = {localize(prefix + "True"), localize(prefix + "False")}; // NON-NLS
        box = new JComboBox(items);
        box.setName("search.condition.chooser.field");
        this.setLayout(new BorderLayout());
        this.add(box);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    public void prepareSearch() {
    }

    public void validateSearch() throws SearchValidateException {
    }

    public String getIdentifier() {
        return id;
    }

    public boolean isSearchComponentEnabled() {
        return true;
    }


    public void fromSearchModelElement(final SearchModelElement element) throws SearchModelException {
        // A null element is rejected before its identifier is read, and an element for another
        // component fails with a message naming both identifiers.
        if (element == null) {
            throw new NullPointerException("element");
        }
        if (!element.getIdentifier().equals(getIdentifier())) {
            throw new SearchModelException("Invalid identifier Element Id: " + element.getIdentifier() +
                                           " Component Id: " + getIdentifier());
        }

        if (element instanceof DRMSearchCondition) {
            ConditionOperator op = ((DRMSearchCondition) element).getOperator();
            // Only IS selects the first entry; any other operator on a DRM condition selects the
            // second.
            if (op == ConditionOperator.IS) {
                box.setSelectedIndex(0);
            } else {
                box.setSelectedIndex(1);
            }
        } else {
            // A matching element of any other type resets the box to the first entry instead of
            // failing.
            box.setSelectedIndex(0);
        }
    }

    public SearchModelElement toSearchModelElement() {
        ConditionOperator op = ConditionOperator.IS;
        // Any index other than 0, including -1 when nothing is selected, produces IS_NOT.
        if (box.getSelectedIndex() != 0) {
            op = ConditionOperator.IS_NOT;
        }
        return new DRMSearchCondition(getIdentifier(), op);
    }

    public void addSearchStateChangedListener(final SearchStateChangedListener l) {
        // Listeners are kept in the listenerList inherited from the Swing component.
        listenerList.add(SearchStateChangedListener.class, l);
    }

    public void removeSearchStateChangedListener(final SearchStateChangedListener l) {
        listenerList.remove(SearchStateChangedListener.class, l);
    }

    protected void fireChangeEvent() {
        SearchStateChangeSupport.fireSearchStateChanged(listenerList, this);
    }
}
