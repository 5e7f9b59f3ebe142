/*
 * Translates between the chooser's selected operator and argument and an
 * AnonymousPropertySearchCondition, in both directions, allowing only CONTAINS and CONTAINS_NOT.
 * The flag given at construction is stored and copied into every condition this component builds.
 */
package net.lorrerel.GUI.search.component;

import net.lorrerel.GUI.search.model.AnonymousPropertySearchCondition;
import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;

public class AnonymousPropertyConditionComponent extends SearchConditionChooserComponent {
    private final int flag;

    public AnonymousPropertyConditionComponent(int flag, ArgumentListModel model, String id) {
        super("", model, id);
        this.flag = flag;
    }

    @Override
    public void fromSearchModelElement(SearchModelElement element) throws SearchModelException {
        if (element instanceof AnonymousPropertySearchCondition) {
            // A condition built for another component is rejected rather than loaded, so the
            // identifiers must match exactly.
            if (!element.getIdentifier().equals(getIdentifier())) throw new SearchModelException("Unexpected ID: " + element.getIdentifier());
            AnonymousPropertySearchCondition condition = (AnonymousPropertySearchCondition)element;
            // Any negative operator collapses to CONTAINS_NOT and any other to CONTAINS, so the
            // round trip keeps only the polarity.
            ConditionOperator op = condition.getOperator().isNegative() ? ConditionOperator.CONTAINS_NOT : ConditionOperator.CONTAINS;
            setSelectedOperator(op);
            setArgument(condition.getArgument());
        } else {
            super.fromSearchModelElement(element);
        }
    }

    @Override
    public SearchModelElement toSearchModelElement() {
        ConditionOperator op = getSelectedOperator();
        // Other operators cannot be expressed as this condition and raise an AssertionError
        // instead of producing one.
        if (op != ConditionOperator.CONTAINS && op != ConditionOperator.CONTAINS_NOT) throw new AssertionError("Not supported.");
        ConditionOperator listPropertyOp = ConditionOperator.CONTAINS;
        if (op.isNegative()) listPropertyOp = ConditionOperator.CONTAINS_NOT;
        return new AnonymousPropertySearchCondition(getIdentifier(), flag, listPropertyOp, getArgument());
    }

}
