/*
 * A chooser for MIME type conditions, built on SearchConditionChooserComponent with AND grouping,
 * the single property MimeTypeSearchCondition.TYPE_PROPERTY, and only the IS and IS_NOT operators.
 * toSearchModelElement turns the chosen argument and operator into a MimeTypeSearchCondition.
 * fromSearchModelElement does the reverse, and hands any other element type to the superclass.
 */
package net.lorrerel.GUI.search.component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.MimeTypeSearchCondition;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.search.model.argument.IgnoreArgument;

public class SearchConditionTypeChooserComponent extends SearchConditionChooserComponent {
    public SearchConditionTypeChooserComponent(final ArgumentListModel model, final String identifier) {
        super(GroupOperator.AND, Collections.singletonList(MimeTypeSearchCondition.TYPE_PROPERTY), model, identifier);

        List<ConditionOperator> operators = new ArrayList<ConditionOperator>(2);
        operators.add(ConditionOperator.IS);
        operators.add(ConditionOperator.IS_NOT);

        setSupportedOperators(operators);
    }

    public SearchModelElement toSearchModelElement() {
        Serializable arg = getArgument();

        String type = null;
        // Both IgnoreArgument and null become a null MIME type. fromSearchModelElement maps a null
        // type back to IgnoreArgument, so an "ignore" choice survives a round trip.
        if (arg != IgnoreArgument.getInstance() && arg != null) {
            type = arg.toString();
        }

        return new MimeTypeSearchCondition(getIdentifier(), type, getSelectedOperator());
    }

    public void fromSearchModelElement(final SearchModelElement element) throws SearchModelException {
        if (element == null) {
            throw new NullPointerException("element");
        }

        // A mismatched identifier is rejected before the argument or operator is touched, so the
        // component keeps its previous state.
        if (!element.getIdentifier().equals(getIdentifier())) {
            throw new SearchModelException("Invalid identifier " +
                    "Element Id: " + element.getIdentifier() +
                    " Component Id: " + getIdentifier());
        }

        if (element instanceof MimeTypeSearchCondition) {
            final String type = ((MimeTypeSearchCondition) element).getMimeType();
            if (type != null) {
                setArgument(type);
            } else {
                setArgument(IgnoreArgument.getInstance());
            }
            setSelectedOperator(((MimeTypeSearchCondition) element).getOperator());
        } else {
            // Elements that are not MIME type conditions are handled by the superclass's generic
            // reading.
            super.fromSearchModelElement(element);
        }
    }
}
