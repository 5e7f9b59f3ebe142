/*
 * Condition chooser for properties that hold several values separated by a delimiter character.
 * When saving, CONTAINS and CONTAINS_NOT go to the superclass unchanged, and every other operator
 * is rewritten as a list containment check carrying this component's delimiter. When loading, a
 * ListPropertySearchCondition is shown again as IS or IS_NOT, and any other element type goes to
 * the superclass.
 */
package net.lorrerel.GUI.search.component;

import java.io.Serializable;

import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.ListPropertySearchCondition;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.search.model.argument.IgnoreArgument;

/**
 * A condition component that handles creating search conditions that operate on properties that can hold a list of
 * values.
 *
 */
public class ListPropertyConditionComponent extends SearchConditionChooserComponent {
    /**
     * Used when the three-argument constructor is called.
     */
    private static final char DEFAULT_DELIMITER = '|';

    private final char listDelimiter;

    public ListPropertyConditionComponent(String propertyName, ArgumentListModel model, String id) {
        this(propertyName, model, id, DEFAULT_DELIMITER);
    }

    public ListPropertyConditionComponent(String propertyName, ArgumentListModel model, String id, char listDelimiter) {
        super(propertyName, model, id);
        this.listDelimiter = listDelimiter;
    }

    public void fromSearchModelElement(SearchModelElement element) throws SearchModelException {
        if (element instanceof ListPropertySearchCondition) {
            // The identifier is checked only for list conditions; other element types rely on the
            // superclass for their checks.
            if (!element.getIdentifier().equals(getIdentifier())) {
                throw new SearchModelException("Unexpected ID: " + element.getIdentifier());
            } else {
                ListPropertySearchCondition condition = (ListPropertySearchCondition) element;
                // Only the operator's sign survives the round trip, so a negative stored operator
                // is shown as IS_NOT and any other as IS.
                ConditionOperator op = condition.getOperator().isNegative() ? ConditionOperator.IS_NOT : ConditionOperator.IS;
                setSelectedOperator(op);
                setArgument(condition.getArgument());
            }
        } else {
            super.fromSearchModelElement(element);
        }
    }

    public SearchModelElement toSearchModelElement() {
        // Operators other than CONTAINS / CONTAINS_NOT are mapped onto a list containment condition
        ConditionOperator op = getSelectedOperator();
        if (op == ConditionOperator.CONTAINS || op == ConditionOperator.CONTAINS_NOT) {
            return super.toSearchModelElement();
        } else {
            ConditionOperator listPropertyOp = ConditionOperator.CONTAINS;
            // Any negative selected operator becomes CONTAINS_NOT, and every other one becomes
            // CONTAINS.
            if (op.isNegative()) {
                listPropertyOp = ConditionOperator.CONTAINS_NOT;
            }

            Serializable argument = getArgument();
            // A null argument is replaced by the IgnoreArgument singleton, so the built condition
            // always has an argument.
            if (argument == null) {
                argument = IgnoreArgument.getInstance();
            }
            return new ListPropertySearchCondition(getIdentifier(), getPropertyName(), listPropertyOp, argument, listDelimiter);
        }
    }
}
