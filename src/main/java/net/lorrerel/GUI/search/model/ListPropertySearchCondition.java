/*
 * Describes a condition that tests whether a delimited list property contains a value. It holds an
 * identifier, a property name, a CONTAINS or CONTAINS_NOT operator, a non-null argument and the
 * delimiter character. The constructor validates everything except the delimiter. Visitors reach
 * the condition through accept. The condition counts as display-only exactly when its argument is
 * the IgnoreArgument singleton.
 */
package net.lorrerel.GUI.search.model;

import java.io.Serializable;

import net.lorrerel.GUI.search.model.argument.IgnoreArgument;

import org.jetbrains.annotations.NonNls;

public  class ListPropertySearchCondition     implements  SearchModelElement
{
    private final String id;
    private final String propertyName;
    private final Serializable argument;
    private final ConditionOperator operator;
    private final char listDelimiter;

    public ListPropertySearchCondition (final @NonNls String id, final String propertyName,
                                        final ConditionOperator operator,
                                        final @NonNls Serializable argument, final char delimiter)
    {
        // The checks run in this order, so the first null among id, propertyName, operator and
        // argument names the exception. A wrong operator is reported only after all four are
        // non-null.
        if (id == null)
        {
            throw new NullPointerException("id");
        }

        if (propertyName == null)
        {
            throw new NullPointerException("propertyName");
        }

        if (operator == null)
        {
            throw new NullPointerException("operator");
        }

        if (argument == null)
        {
            throw (new NullPointerException("argument"));
        }

        if ((operator != ConditionOperator.CONTAINS) && (operator != ConditionOperator.CONTAINS_NOT))
        {
            throw (new IllegalArgumentException("operator"));
        }

        this.id = id;
        this.propertyName = propertyName;
        this.operator = operator;
        this.argument = argument;
        // Any char is accepted here, including a letter or '\0'.
        this.listDelimiter = delimiter;
    }


    public boolean isDisplayOnlyCondition ()
    {
        // Compares by reference, so an argument that equals the IgnoreArgument singleton but is a
        // different instance still counts as a real search value.
        return (getArgument() == IgnoreArgument.getInstance());
    }


    public Serializable getArgument()
    {
        return (this.argument);
    }


    public ConditionOperator getOperator ()
    {
        return (this.operator);
    }


    public <T> T accept (final SearchModelElementVisitor<T> visitor)
    {
        return (visitor.visitListPropertySearchCondition (this));
    }


    public String getIdentifier ()
    {
        return (this.id);
    }


    public  String getPropertyName ()
    {
        return (this.propertyName);
    }


    public char getListDelimiter ()
    {
        return (this.listDelimiter);
    }
}
