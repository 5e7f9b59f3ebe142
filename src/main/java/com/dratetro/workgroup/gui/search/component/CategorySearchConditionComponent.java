/*
 * Shows a chooser in which the user picks one project category, every category or, optionally, no
 * restriction, and converts that choice to and from search-model elements. The chooser is backed
 * by a CategoryArgumentListModel that loads asynchronously, so prepareSearch waits for its
 * content. The "all" choice becomes a group with an IsPropertySet condition, while a single
 * category or the ignore value is passed to AvSearchUtilities, and fromSearchModelElement reverses
 * both mappings. Selection changes are forwarded to search-state listeners.
 */
package com.dratetro.workgroup.gui.search.component;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.gui.search.AvSearchUtilities;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.Refreshable;
import net.lorrerel.GUI.search.component.ArgumentChooser;
import net.lorrerel.GUI.search.component.ArgumentListElement;
import net.lorrerel.GUI.search.component.ArgumentListModel;
import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.component.SearchValidateException;
import net.lorrerel.GUI.search.events.SearchStateChangeSupport;
import net.lorrerel.GUI.search.events.SearchStateChangedListener;
import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.ListPropertySearchCondition;
import net.lorrerel.GUI.search.model.PropertySearchType;
import net.lorrerel.GUI.search.model.SearchModelCondition;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.search.model.SearchModelGroup;
import net.lorrerel.GUI.search.model.argument.IgnoreArgument;
import net.lorrerel.JXDK.ProjectNode;

import org.jetbrains.annotations.NonNls;

/**
 * Avid SearchComponent for Category values.
 */
public class CategorySearchConditionComponent extends JPanel implements SearchComponent, Refreshable {

    private String identifier;
    private String displayName;
    /**
     * Value of the "All" entry; toSearchModelElement matches it with equals, and
     * fromSearchModelElement selects it again.
     */
    @NonNls private static final String ALL_CATEGORIES = "ALL_CATEGORIES"; // NON-NLS

    private ArgumentChooser valueChooserBox;
    private final CategoryArgumentListModel model;

    /**
     * Creates a new instance of CategorySearchConditionComponent
     *
     * @param identifier
     * @param projectNode
     * @param supportIgnore Determines whether an "ignore" element is offered in the chooser.
     */
    public CategorySearchConditionComponent(final String identifier, final ProjectNode projectNode,
                                            final boolean supportIgnore) {
        super(new BorderLayout());

        // A null project fails here, before any child component is built.
        if (projectNode == null) {
            throw new NullPointerException("project");
        }

        this.identifier = identifier;
        this.setName(this.identifier);
        ArrayList additionElements = new ArrayList(2);

        // The ignore entry, when requested, comes first, then the "All" entry; the model puts both
        // ahead of the loaded categories.
        if (supportIgnore) {
            additionElements.add(new ArgumentListElement(GuiLocalization.getInstance().getString(
                    "com.dratetro.workgroup.gui.search.SimpleSearch.Category.Ignore"), IgnoreArgument.getInstance()));
        }

        additionElements.add(new ArgumentListElement(GuiLocalization.getInstance().getString(
                "com.dratetro.workgroup.gui.search.SimpleSearch.Category.All"), ALL_CATEGORIES));


        model = new CategoryArgumentListModel(projectNode, additionElements);
        add(createArgumentComponent(model));
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    }

    /**
     * Disposing the model unregisters its project listener once the panel leaves the component
     * hierarchy.
     */
    public void removeNotify() {
        model.dispose();
        super.removeNotify();
    }


    public void refreshView() {
        valueChooserBox.reloadModel();
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    private JComponent createArgumentComponent(final ArgumentListModel model) {
        valueChooserBox = new ArgumentChooser(model);
        valueChooserBox.setName("search.condition.chooser.field");
        valueChooserBox.addItemListener(new ItemListener() {

            public void itemStateChanged(final ItemEvent e) {
                fireChangeEvent();
            }
        });
        return valueChooserBox;
    }

    public SearchModelElement toSearchModelElement() {
        SearchModelGroup mainGroup;
        Serializable argument = getArgument();
        // No selection is treated the same as the ignore entry.
        if (argument == null) {
            argument = IgnoreArgument.getInstance();
        }

        // Example: choosing "All" yields an OR group under this identifier holding one condition,
        // IsPropertySet GREATER_THAN "0", on the user-defined categories property.
        if (argument.equals(ALL_CATEGORIES)) {
            mainGroup = new SearchModelGroup(getIdentifier(), GroupOperator.OR);

            mainGroup.add(createCondition("IsPropertySet", ConditionOperator.GREATER_THAN, "0")); // NON-NLS

            return mainGroup;
        }
        String category = null;
        // The ignore value is matched by identity with its shared instance and passed on as a null
        // category; any other value passes its string form.
        if (argument != IgnoreArgument.getInstance()) {
            category = argument.toString();
        }

        return AvSearchUtilities.createCategorySearch(getIdentifier(), category);
    }


    /**
     * Blocks until the model has loaded its entries, so later calls to getArgument or setArgument
     * work on the full list.
     */
    public void prepareSearch() throws InterruptedException {
        model.waitForContent();
    }

    public void validateSearch() throws SearchValidateException {
    }

    public void fromSearchModelElement(final SearchModelElement element) throws SearchModelException {
        // The element must not be null and must carry this identifier, and only groups are
        // accepted.
        if (!element.getIdentifier().equals(getIdentifier())) {
            throw new SearchModelException("Not supported id");
        }
        if (element instanceof SearchModelGroup) {
            SearchModelGroup group = (SearchModelGroup) element;
            // A child "Is" condition holds the chosen category as its argument, and list-property
            // and plain conditions are read the same way. A child of any other type leaves the
            // selection unchanged.
            SearchModelElement subEl = group.findSearchModelElement("Is", false); // NON-NLS

            if (subEl instanceof ListPropertySearchCondition) {
                ListPropertySearchCondition condition = (ListPropertySearchCondition) subEl;
                setArgument(condition.getArgument());
            } else if (subEl instanceof SearchModelCondition) {
                SearchModelCondition condition = (SearchModelCondition) subEl;
                setArgument(condition.getArgument());
            } else if (subEl == null) {
                // Condition is a IsPropertySet > 0
                if (group.findSearchModelElement("IsPropertySet", false) != null) { // NON-NLS

                    setArgument(ALL_CATEGORIES);
                } else {
                    setArgument(IgnoreArgument.getInstance());
                }
            }
        } else {
            throw new SearchModelException("Unexpected type.");
        }
    }

    /**
     * Builds a string-typed condition on the user-defined categories property, labelled with the
     * same text as the "All" entry.
     */
    private SearchModelCondition createCondition(@NonNls final String id, final ConditionOperator op,
                                                 @NonNls final Serializable argument) {
        SearchModelCondition c = new SearchModelCondition(id, AvPropertyKeys.USER_DEFINED_CATEGORIES.
                getPropertyName(), op, argument, PropertySearchType.STRING);
        c.setDisplayName(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.SimpleSearch.Category.All"));
        return c;
    }


    public boolean isSearchComponentEnabled() {
        return true;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void addSearchStateChangedListener(final SearchStateChangedListener l) {
        // listenerList is the listener list inherited from the Swing component; add, remove and
        // fireChangeEvent all share it.
        listenerList.add(SearchStateChangedListener.class, l);
    }

    public void removeSearchStateChangedListener(final SearchStateChangedListener l) {
        listenerList.remove(SearchStateChangedListener.class, l);
    }

    protected void fireChangeEvent() {
        SearchStateChangeSupport.fireSearchStateChanged(listenerList, this);
    }


    protected void setArgument(final Serializable argument) {
        valueChooserBox.setSelectedValue(argument);
    }

    public ArgumentChooser getArgumentChooser() {
        return valueChooserBox;
    }

    protected Serializable getArgument() {
        return valueChooserBox.getSelectedValue();
    }

}
