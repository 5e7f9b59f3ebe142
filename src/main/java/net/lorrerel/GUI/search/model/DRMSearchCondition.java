package net.lorrerel.GUI.search.model;

public class DRMSearchCondition   implements SearchModelElement
{
    private final String id;
    private final ConditionOperator operator;

    public DRMSearchCondition (final String id, final ConditionOperator operator)
    {
        if (null== id) {
            throw new NullPointerException("id");
        }

        if (operator == null) {
            throw new NullPointerException("operator");
        }

        // Only IS and IS_NOT are accepted; anything else fails at construction.
        if ((operator != ConditionOperator.IS) && (operator != ConditionOperator.IS_NOT)) {
            throw (new IllegalArgumentException("operaotr must be ConditionOperator.IS or ConditionOperator.IS_NOT"));
        }

        this.id = id;
        this.operator = operator;
    }

    /**
     * Checks whether this condition is only for display purposes and ignored during search
     * execution.
     * 
     * @return  {@code true} if this condition is only for display purposes, {@code false} otherwise
     */

    public boolean isDisplayOnlyCondition ()
    {
        return (false);
    }

    /**
     * Gets the identifier that can be used to uniquely identify this search model element.
     * 
     * @return  the identifier that can be used to uniquely identify this search model element
     */

    public String getIdentifier ()
    {
        return (this.id);
    }

    /**
     * Gets the search operator.
     * 
     * @return  the search operator
     */
    public ConditionOperator getOperator ()
    {
        return (this.operator);
     }

    public <T> T accept (SearchModelElementVisitor<T> visitor)
    {
        return (visitor.visitDRMSearchCondition (this));
    }

}
