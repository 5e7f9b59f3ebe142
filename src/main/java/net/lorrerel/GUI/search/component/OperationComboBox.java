/*
 * Combo box of condition operators that shows each one by a display name, taken from an optional
 * override map or else from the operator itself. A nested renderer does the name lookup both for
 * drawing cells and for measuring width. calcWidth finds the widest name among all known operators
 * and sets it as the prototype display value. This gives the box a width that does not depend on
 * which operators it holds, and the width is recomputed whenever the name map changes.
 */
package net.lorrerel.GUI.search.component;

import java.awt.Component;
import java.awt.FontMetrics;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import net.lorrerel.GUI.search.model.ConditionOperator;

public class OperationComboBox extends JComboBox{
    /**
     * Null means no overrides, so every operator uses its own display name.
     */
    private Map<ConditionOperator, String> nameMap = null;
    
    /**
     * The component name given to the operator box.
     */
    public static final String OPERATOR_BOX = "search.component.operator.box";

    public OperationComboBox(List operators) {
        super(operators.toArray());
        calcWidth();
        setName(OPERATOR_BOX);
    }

    public ConditionOperator getSelectedOperator() {
        return (ConditionOperator) getSelectedItem();
    }

    public void setOperatorNameMap(Map<ConditionOperator, String> nameMap) {
        this.nameMap = nameMap;
        // New names can change the widest name, so the prototype is recomputed.
        calcWidth();
    }

    public void setSelectedOperator(ConditionOperator operator) {
        // Matching is by identity, and an operator missing from the box leaves the current
        // selection unchanged.
        for (int i = 0; i < getItemCount(); i++) {
            ConditionOperator guiOperator = getOperatorAt(i);
            if (operator == guiOperator) {
                setSelectedIndex(i);
                break;
            }
        }
    }

    public ConditionOperator getOperatorAt(int index) {
        return (ConditionOperator) getItemAt(index);
    }

    private void calcWidth() {
        OperatorRenderer renderer = new OperatorRenderer();
        FontMetrics fm = renderer.getFontMetrics(renderer.getFont());
        // Every known operator is measured, not only this box's items. For example, if "contains
        // not" is wider than "is", it becomes the prototype even when the box lists only "is".
        List ops = ConditionOperator.getAllOperators();
        Iterator itr = ops.iterator();
        String prototype = null;
        // Starting below zero means the first name, even an empty one of width 0, is always taken.
        int maxWidth = -1;
        while (itr.hasNext()) {
            String name = renderer.getDisplayName((ConditionOperator) itr.next());
            int width = fm.stringWidth(name);
            if (width > maxWidth) {
                prototype = name;
                maxWidth = width;
            }
        }

        // A fresh renderer replaces the previous one on each call.
        setRenderer(renderer);
        if (prototype != null) {
            setPrototypeDisplayValue(prototype);
        }
    }

    class OperatorRenderer extends DefaultListCellRenderer {

        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            // Values that are not operators, including null, go to the default renderer unchanged.
            if (value instanceof ConditionOperator) {
                value = getDisplayName((ConditionOperator) value);
            }

            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }

        private String getDisplayName(ConditionOperator value) {
            if (value != null) {
                // A name in the map takes precedence over the operator's own display name.
                if (nameMap != null && nameMap.containsKey(value)) {
                    return nameMap.get(value);
                } else {
                    return value.getDispalyName();
                }
            }

            return "";
        }
    }
}
