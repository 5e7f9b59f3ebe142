/*
 * Base panel for a single search condition: an operator combo box plus an argument editor supplied
 * by subclasses, placed by SearchComponentLayout under the keys "Operator" and "Argument". It
 * holds the property names through a PropertyListProxy, along with a search type and a group
 * operator. It converts its state to a MultiSearchModelCondition and back. When the selected
 * operator is negative, the group operator is flipped on output and flipped back on input. Any
 * item event on the operator box is re-fired as a search state change to this panel's listeners.
 */
package net.lorrerel.GUI.search.component;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.lorrerel.GUI.search.DefaultPropertyListProxy;
import net.lorrerel.GUI.search.PropertyListProxy;
import net.lorrerel.GUI.search.events.SearchStateChangeSupport;
import net.lorrerel.GUI.search.events.SearchStateChangedListener;
import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.MultiSearchModelCondition;
import net.lorrerel.GUI.search.model.PropertySearchType;
import net.lorrerel.GUI.search.model.SearchModelCondition;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;

import org.jetbrains.annotations.NonNls;

/**
 * Helper class to create a {@link net.lorrerel.GUI.search.component.SearchComponent} for Search dialog using a single condition
 */
public abstract class AbstractSearchConditionComponent extends JPanel implements SearchComponent {


    /**
     * Stays null until a subclass calls setArgumentComponent.
     */
    private JComponent argumentComp = null;
    private PropertyListProxy propertyListProxy;
    private GroupOperator groupOperator;
    private PropertySearchType type;
    /**
     * The operator box is built from this list in initComponents, so every component starts with
     * the text operators until setSupportedOperators replaces them.
     */
    private List supportedOperators = ConditionOperator.getTextOperators();
    private Object defaultOperator;
    /**
     * Starts as an empty string; the setter rejects null.
     */
    private Serializable defaultArgument = "";
    private OperationComboBox operatorBox;
    private String identifier;
    private String displayName;


    /**
     * Initialize component
     *
     * @param groupOperator group operator
     * @param properties the property names
     * @param identifier the unique name of the component
     * @param type the field search type
     * @throws NullPointerException if one of the param is null
     */
    public AbstractSearchConditionComponent(GroupOperator groupOperator, List properties, @NonNls String identifier, PropertySearchType type) {
        this(groupOperator, new DefaultPropertyListProxy(properties), identifier, type);
    }


    /**
     * All checks run before any field is set, and initComponents runs last, once the fields it
     * depends on are ready.
     */
    public AbstractSearchConditionComponent(GroupOperator groupOperator, PropertyListProxy propertyListProxy, @NonNls String identifier, PropertySearchType type) {
        checkIfNotNull(propertyListProxy, "propertyListProxy");
        checkIfNotNull(identifier, "identifier");
        checkIfNotNull(groupOperator, "groupOperator");
        checkIfNotNull(type, "type");

        this.propertyListProxy = propertyListProxy;
        this.identifier = identifier;
        this.groupOperator = groupOperator;
        this.type = type;
        initComponents();
    }

    public PropertySearchType getSearchType() {
        return type;
    }

    public void setSearchType(PropertySearchType type) {
        checkIfNotNull(type, "type");
        this.type = type;
    }

    public GroupOperator getGroupOperator() {
        return groupOperator;
    }

    public void setGroupOperator(GroupOperator groupOperator) {
        checkIfNotNull(groupOperator, "groupOperator");
        this.groupOperator = groupOperator;
    }

    /**
     * Replaces the combo box model. The default operator is preferred over the first entry of the
     * list. An empty list leaves the model empty, with nothing reselected.
     */
    public void setSupportedOperators(List supportedOperators) {
        checkIfNotNull(supportedOperators, "supportedOperators");
        this.supportedOperators = supportedOperators;
        operatorBox.setModel(new DefaultComboBoxModel(supportedOperators.toArray()));
        if (!supportedOperators.isEmpty()) {
            // reset the combobox before setting the selected item
            operatorBox.setSelectedItem(null);

            if (defaultOperator != null) {
                operatorBox.setSelectedItem(defaultOperator);
            } else {
                operatorBox.setSelectedItem(supportedOperators.get(0));
            }
        }
    }

    public Object getDefaultOperator() {
        return defaultOperator;
    }

    /**
     * A null value clears the stored default but leaves the current selection unchanged.
     */
    public void setDefaultOperator(Object defaultOperator) {
        this.defaultOperator = defaultOperator;
        if (!supportedOperators.isEmpty() && defaultOperator != null) {
            operatorBox.setSelectedItem(defaultOperator);
        }
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List getSupportedOperators() {
        return supportedOperators;
    }


    public OperationComboBox getOperationBox() {
        return operatorBox;
    }

    public void setDefaultArgument(Serializable defaultArgument) {
        checkIfNotNull(defaultArgument, "defaultArgument");
        this.defaultArgument = defaultArgument;
    }

    public Serializable getDefaultArgument() {
        return defaultArgument;
    }


    /**
     * Only hides the box; the selected operator is still written by toSearchModelElement.
     */
    public void setShowOperatorBox(@NonNls boolean showBox) {
        operatorBox.setVisible(showBox);
    }

    public boolean getShowOperatorBox() {
        return operatorBox.isVisible();
    }

    /**
     * Passes true to the proxy, while every other read in this class passes false.
     */
    public void prepareSearch() throws InterruptedException {
            propertyListProxy.getPropertyListy(true);
    }

    public String getPropertyName() {
        List<String> properties = this.propertyListProxy.getPropertyListy(false);
        // Returns only the first name. An empty list makes get(0) throw IndexOutOfBoundsException.
        return properties.get(0);
    }

    public List<String> getPropertyList() {
        List<String> properties = this.propertyListProxy.getPropertyListy(false);
        return Collections.unmodifiableList(properties);
    }

    public void setPropertyList(List<String> properties) {
        // Replaces the proxy, so a custom proxy given to the constructor is dropped from then on.
        this.propertyListProxy = new DefaultPropertyListProxy(properties);
    }


    public void setArgument(@NonNls Date date) {
        setArgument((Serializable) date);
    }

    public void setArgument(String text) {
        setArgument((Serializable) text);
    }

    /**
     * Subclasses put the value into their argument editor; getArgument reads it back for
     * toSearchModelElement.
     */
    protected abstract void setArgument(Serializable argument);

    protected abstract Serializable getArgument();


    public void setSelectedOperator(ConditionOperator operator) {
        checkIfNotNull(operator, "operator");
        operatorBox.setSelectedOperator(operator);
    }

    public ConditionOperator getSelectedOperator() {
        return operatorBox.getSelectedOperator();
    }


    /**
     * For example, group AND with a negative operator yields OR, and a positive operator keeps
     * AND.
     */
    protected GroupOperator getInternalGroupOperator() {
        ConditionOperator op = getSelectedOperator();
        GroupOperator groupOp = getGroupOperator();
        if (op.isNegative()) {
            return groupOp == GroupOperator.AND ? GroupOperator.OR : GroupOperator.AND;
        } else {
            return groupOp;
        }
    }

    public String getIdentifier() {
        return identifier;
    }


    /**
     * Identifier must match this component. A multi condition restores its stored group operator,
     * then flips it for a negative operator, reversing the flip done in getInternalGroupOperator.
     * A single condition restores its argument and forces OR.
     */
    public void fromSearchModelElement(SearchModelElement element) throws SearchModelException {
        if (element == null) {
            throw new NullPointerException("element");
        }
        if (!element.getIdentifier().equals(getIdentifier())) {
            throw new SearchModelException("Invalid identifier Element Id: " + element.getIdentifier() + " Component Id: " + getIdentifier());
        }
        if (element instanceof MultiSearchModelCondition) {
            MultiSearchModelCondition condition = (MultiSearchModelCondition) element;
            setPropertyList(condition.getPropertyList());
            setArgument(condition.getArgument());
            // The operator must be set before the negative check below, which reads it back from
            // the combo box.
            setSelectedOperator(condition.getOperator());
            setSearchType(condition.getSearchType());
            setGroupOperator(condition.getGroupOperator());

            // For example, a stored OR with a negative operator becomes AND here, and the next
            // toSearchModelElement flips it back to OR.
            if (getSelectedOperator().isNegative()) {
                if (getGroupOperator() == GroupOperator.AND) {
                    setGroupOperator(GroupOperator.OR);
                } else {
                    setGroupOperator(GroupOperator.AND);
                }

            }
        } else if (element instanceof SearchModelCondition) {
            SearchModelCondition condition = (SearchModelCondition) element;
            setPropertyList(Collections.singletonList(condition.getPropertyName()));
            setArgument(condition.getArgument());
            setSelectedOperator(condition.getOperator());
            setSearchType(condition.getSearchType());
            setGroupOperator(GroupOperator.OR);
        } else {
            throw new SearchModelException("Search component does not support search element: " + element);
        }
    }

    /**
     * Always produces a MultiSearchModelCondition, so loading a single condition and writing it
     * back yields the multi form.
     */
    public SearchModelElement toSearchModelElement() {
        List properties = this.propertyListProxy.getPropertyListy(false);
        return new MultiSearchModelCondition(getIdentifier(), getInternalGroupOperator(), properties, getSelectedOperator(), getArgument(), getSearchType());
    }

    /**
     * Accepts any state; subclasses may override to reject it.
     */
    public void validateSearch() throws SearchValidateException {

    }


    /**
     * Set the argument component. Subclass should call this method to set the argument
     * component that will be used in the search query.
     *
     * @param comp the argument component to edit the argument.
     */
    protected void setArgumentComponent(JComponent comp) {
        // Passing the current component again does nothing. A different one replaces the old one,
        // so the panel holds at most one argument editor.
        if (argumentComp != comp) {
            if (argumentComp != null) {
                remove(argumentComp);
            }
            add(comp, "Argument");
            this.argumentComp = comp;
        }

    }


    private void initComponents() {
        operatorBox = new OperationComboBox(supportedOperators);
        // Combo boxes report both deselection and selection as item events, so one operator change
        // may notify listeners twice.
        operatorBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                fireChangeEvent();
            }
        });
        setLayout(new SearchComponentLayout());

        add(operatorBox, "Operator");
    }

    /**
     * Throws NullPointerException with the parameter name as its message.
     */
    static void checkIfNotNull(@NonNls Object obj, @NonNls String name) {
        if (obj == null) {
            throw new NullPointerException(name);
        }
    }

    /**
     * Always enabled, so SimpleSearchPane always validates and includes this component.
     */
    public boolean isSearchComponentEnabled() {
        return true;
    }


    public void addSearchStateChangedListener(SearchStateChangedListener l) {
        listenerList.add(SearchStateChangedListener.class, l);
    }

    public void removeSearchStateChangedListener(SearchStateChangedListener l) {
        listenerList.remove(SearchStateChangedListener.class, l);
    }

    protected void fireChangeEvent() {
        SearchStateChangeSupport.fireSearchStateChanged(listenerList, this);
    }

}
