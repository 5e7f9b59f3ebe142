/*
 * Searches by file size using an operator box, a number spinner and a KB/MB/GB unit box.
 * toSearchModelElement converts the entry to bytes and builds a group of two subgroups: one tests
 * the media-size-forward property in kilobytes and the other tests the direct size property in
 * bytes. fromSearchModelElement reads the kilobyte condition back and picks the largest unit that
 * divides it exactly. Only the operator box reports changes to search-state listeners.
 */
package com.dratetro.workgroup.gui.search.component;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.lorrerel.GUI.search.component.OperationComboBox;
import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.component.SearchComponentLayout;
import net.lorrerel.GUI.search.component.SearchValidateException;
import net.lorrerel.GUI.search.events.SearchStateChangeSupport;
import net.lorrerel.GUI.search.events.SearchStateChangedListener;
import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.PropertySearchType;
import net.lorrerel.GUI.search.model.SearchModelCondition;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.search.model.SearchModelGroup;
import net.lorrerel.JXDK.PropertyKey;

/**
 * SearchComponent for searching for a media size.
 */
public class MediaSizeSearchComponent extends JPanel implements SearchComponent {

    /**
     * Unit labels shown in formatBox; the conversion methods compare the selected item with these
     * constants.
     */
    static final String KB = "KB";
    static final String MB = "MB";
    static final String GB = "GB";
    private JSpinner spinner;
    private JComboBox formatBox;
    private String id;
    private OperationComboBox operatorBox;
    private String displayName;
    static final String COMPARATOR_BOX = "media.size.component.operator.box"; // NON-NLS

    static final String DATA_SIZE_BOX = "media.size.component.size.box"; // NON-NLS
    static final String BYTE_VALUE_BOX = "media.size.component.byte.value.spinner"; // NON-NLS

    /**
     * Creates a new instance of MediaSizeSearchComponent
     *
     * @param id
     */
    public MediaSizeSearchComponent(final String id) {
        // SearchComponentLayout places children by the "Operator" and "Argument" constraints used
        // below.
        super(new SearchComponentLayout());
        if (id == null) {
            throw new NullPointerException("id");
        }
        this.id = id;
        operatorBox = new OperationComboBox(ConditionOperator.getNumericOperators());
        operatorBox.setName(COMPARATOR_BOX);
        operatorBox.addItemListener(new ItemListener() {

            public void itemStateChanged(final ItemEvent e) {
                fireChangeEvent();
            }
        });
        add(operatorBox, "Operator");

        spinner = new JSpinner(new SpinnerNumberModel());
        spinner.setName(BYTE_VALUE_BOX);
        formatBox = new JComboBox(new Object[]{KB, MB, GB});
        formatBox.setName(DATA_SIZE_BOX);

        JPanel box = new JPanel(new GridBagLayout());

        // The spinner takes all extra width (weightx 1.0, horizontal fill), while the unit box
        // keeps its preferred size with 4-pixel side insets.
        GridBagConstraints con = new GridBagConstraints();
        con.fill = GridBagConstraints.HORIZONTAL;
        con.weightx = 1.0;
        box.add(spinner, con);
        con = new GridBagConstraints();
        con.insets = new Insets(0, 4, 0, 4);
        box.add(formatBox, con);
        add(box, "Argument");
    }

    /**
     * Get the display name for the search component. May be <code>null</code>
     *
     * @return the display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Set the display name for the search component.
     * It is up to the parent container how to display the component.
     *
     * @param displayName the new name. May be <code>null</code>.
     */
    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    public void prepareSearch() {
    }

    public void validateSearch() throws SearchValidateException {
    }

    public void fromSearchModelElement(final SearchModelElement element) throws SearchModelException {
        if (element == null) {
            throw new NullPointerException("element");
        }
        if (!element.getIdentifier().equals(getIdentifier())) {
            throw new SearchModelException("wrong id");
        }
        if (element instanceof SearchModelGroup) {
            // Expects a condition named "avidItem" whose argument is a Long holding kilobytes, as
            // toSearchModelElement writes it; both the operator and the value come from it.
            SearchModelCondition condition = (SearchModelCondition) ((SearchModelGroup) element).
                    findSearchModelElement("avidItem", true); // NON-NLS
            Long value = (Long) condition.getArgument();
            setSelectedOperator(condition.getOperator());
            long newValue = selectAndConvertToFitFormat(value.longValue());
            spinner.setValue(new Long(newValue));
        }
    }

    public SearchModelElement toSearchModelElement() {
        PropertySearchType type = PropertySearchType.NUMERIC;
        ConditionOperator operator = getSelectedOperator();


        // Subconditions are joined with OR for ordinary operators and with AND when the operator
        // reports itself negative.
        GroupOperator groupOp = GroupOperator.OR;
        if (operator.isNegative()) {
            groupOp = GroupOperator.AND;
        }

        long bytes = getValueAsBytes();
        // Example: 3 MB gives bytes = 3145728 and kb = 3072; the kilobyte group receives kb and
        // the direct-size group receives bytes.
        long kb = bytes / 1024;
        SearchModelGroup avidGroup = new SearchModelGroup("avidGroup", GroupOperator.AND);
        SearchModelGroup defaultGroup = new SearchModelGroup("avidGroup", GroupOperator.AND);
        avidGroup.add(new SearchModelCondition("avidItem", AvPropertyKeys.MEDIA_SIZE_FORWARD.getPropertyName(),
                                               operator, new Long(kb), type));
        // For LESS_THAN, each subgroup also requires the size to be greater than 0, so items whose
        // size is 0 do not match.
        if (operator == ConditionOperator.LESS_THAN) {
            avidGroup.add(new SearchModelCondition("avidItem_less", AvPropertyKeys.MEDIA_SIZE_FORWARD.getPropertyName(),
                                                   ConditionOperator.GREATER_THAN, new Integer(0), type));
        }

        defaultGroup.add(new SearchModelCondition("defaultItem", PropertyKey.SFSZ_DIRECT.getPropertyName(),
                                                  operator, new Long(bytes), type));
        if (operator == ConditionOperator.LESS_THAN) {
            defaultGroup.add(new SearchModelCondition("defaultItem_less", PropertyKey.SFSZ_DIRECT.getPropertyName(),
                                                      ConditionOperator.GREATER_THAN, new Integer(0), type));
        }
        // The outer group carries this component's identifier, which fromSearchModelElement checks
        // before reading.
        SearchModelGroup group = new SearchModelGroup(getIdentifier(), groupOp);
        group.add(avidGroup);
        group.add(defaultGroup);
        return group;
    }

    public ConditionOperator getSelectedOperator() {
        return operatorBox.getSelectedOperator();
    }

    private void setSelectedOperator(final ConditionOperator operator) {
        operatorBox.setSelectedOperator(operator);
    }


    /**
     * Multiplies by 1024 for each unit step in long arithmetic, and returns zero or negative
     * spinner values unscaled. Example: 2 GB gives 2 * 1024 * 1024 * 1024 = 2147483648, which
     * already exceeds the int range.
     */
    private long getValueAsBytes() {
        long value = ((Number) spinner.getValue()).longValue();
        final Object format = formatBox.getSelectedItem();

        if (value > 0) {
            if (format.equals(KB)) { value *= 1024; } else if (format.equals(MB)) {
                value = value * 1024 * 1024;
            } else if (format.equals(GB)) {
                value = value * 1024 * 1024 * 1024;
            }
        }
        return value;
    }


    /**
     * Takes the argument as kilobytes: 2048 selects MB and returns 2, 1048576 steps through MB to
     * GB and returns 1, and 1500 keeps KB and returns 1500. Only exact multiples of 1024 move up a
     * unit.
     */
    private long selectAndConvertToFitFormat(final long argument) {
        long value = argument;
        if (value / 1024 >= 1 && value % 1024 == 0) {
            this.formatBox.setSelectedItem(MB);
            value = value / 1024;
            if (value / 1024 >= 1 && value % 1024 == 0) {
                value = value / 1024;
                this.formatBox.setSelectedItem(GB);
            }
        } else {
            this.formatBox.setSelectedItem(KB);
        }
        return value;
    }


    protected Serializable getArgument() {
        Integer value = (Integer) spinner.getValue();

        // The unit is compared by reference with the constants that formatBox holds; MB multiplies
        // by 1024 and GB by 1024 * 1024, giving kilobytes.
        if (formatBox.getSelectedItem() == MB) {
            value = new Integer(value.intValue() * 1024);
        } else if (formatBox.getSelectedItem() == GB) {
            value = new Integer(value.intValue() * 1024 * 1024);
        }
        return value;
    }

    public final String getIdentifier() {
        return id;
    }

    public boolean isSearchComponentEnabled() {
        return true;
    }

    public void addSearchStateChangedListener(final SearchStateChangedListener l) {
        listenerList.add(SearchStateChangedListener.class, l);
    }

    public void removeSearchStateChangedListener(final SearchStateChangedListener l) {
        listenerList.remove(SearchStateChangedListener.class, l);
    }

    protected void fireChangeEvent() {
        SearchStateChangeSupport.fireSearchStateChanged(listenerList, this);
    }
}
