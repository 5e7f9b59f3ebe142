package net.lorrerel.GUI.search.model;

import java.io.Serializable;

import net.lorrerel.GUI.search.model.argument.IgnoreArgument;

import org.jetbrains.annotations.NonNls;

public class AnonymousPropertySearchCondition  extends Object  implements  SearchModelElement
{
    private final String id;
    private final int flag;
    private final Serializable argument;
    private final ConditionOperator operator;

    public AnonymousPropertySearchCondition (final @NonNls String id,final int flag,final
    ConditionOperator operator,
                                             final @NonNls Serializable argument)
    {
        if (id == null)
        {
            throw new NullPointerException("id");
        }

        if (operator == null)
        {
            throw new NullPointerException("operator");
        }

        // The argument is required; IgnoreArgument, not null, marks a condition that is shown but
        // not searched.
        if (argument == null)
        {
            throw (new NullPointerException("argument"));
        }

        // Only CONTAINS and CONTAINS_NOT are accepted; any other operator fails at construction.
        if ((operator != ConditionOperator.CONTAINS) && (operator != ConditionOperator.CONTAINS_NOT))
        {
            throw (new IllegalArgumentException("operator"));
        }

        this.id = id;
        this.flag = flag;
        this.operator = operator;
        this.argument = argument;
    }

    /**
     * Checks whether this condition is only for display purposes and ignored during search
     * execution.
     * 
     * @return   {@code true} if this condition is only for display purposes, {@code false}
     *           otherwise
     */
    public  boolean isDisplayOnlyCondition ()
    {
        // Identity comparison: only the IgnoreArgument singleton itself marks a display-only
        // condition, not an equal copy.
        return (getArgument() == IgnoreArgument.getInstance());
    }

    public Serializable getArgument()
    {
        return (this.argument);
    }


    public  ConditionOperator getOperator ()
    {
        return (this.operator);
    }

    /**
     * Gets the field flag that indicates the type of property value.
     * 
     * @return  the field flag that indicates the type of property value
     */
    public  int getFlag ()
    {
        return (this.flag);
    }


    public <T> T accept (final SearchModelElementVisitor<T> visitor)
    {
        return (visitor.visitAnonymousPropertySearchCondition (this));
    }


    public String getIdentifier ()
    {
        return (this.id);
    }
}
