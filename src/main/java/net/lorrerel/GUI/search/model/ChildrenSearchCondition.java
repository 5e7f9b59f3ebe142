/*
 * Describes a search condition on a folder's children: an identifier, an operator limited to
 * CONTAINS, CONTAINS_NOT, IS or IS_NOT, a search argument, and the folder node itself. The
 * constructor validates the operator and identifier and normalises the argument. Visitors reach it
 * through accept. Because the node is transient, only the other three values survive
 * serialization.
 */
package net.lorrerel.GUI.search.model;

import java.io.Serializable;

import net.lorrerel.JXDK.FolderNode;

public class ChildrenSearchCondition extends Object  implements  SearchModelElement {

    private final String id;
    private final Serializable
            argument;
    private final ConditionOperator
            op;
    /**
     * Transient, so after deserialization this field is null. The constructor also accepts null
     * here.
     */
    private final transient FolderNode node;

    public ChildrenSearchCondition (final String id, final Serializable argument,
                                    final ConditionOperator op, final FolderNode node)
    {
        // The operator is checked before the identifier, so if both are null the message is "op".
        if (op == null)
        {
            throw new NullPointerException("op");
        }

        if (id == null)
        {
            throw new NullPointerException("id");
        }

        if ((op != ConditionOperator.CONTAINS) && (op != ConditionOperator.CONTAINS_NOT) &&
            (op != ConditionOperator.IS) && op != ConditionOperator.IS_NOT)
        {
            throw new IllegalArgumentException("wrong operator");
        }

        this.op = op;
        // A null argument is stored as an empty string, so getArgument never returns null.
        this.argument = (argument != null) ? argument : "";
        this.id = id;
        this.node = node;
    }


    public  boolean isDisplayOnlyCondition ()
    {
        return (false);
    }


    public  String getIdentifier ()
    {
        return (this.id);
    }

    /**
     * Gets the search value.
     * 
     * @return  the search value
     */
    public  Serializable getArgument ()
    {
        return (this.argument);
    }


    public FolderNode getNode ()
    {
        return (this.node);
    }


    public  ConditionOperator getOperator ()
    {
        if (op == null) {
            return ConditionOperator.IS;
        }
        return (this.op);
    }

    public <T> T accept (SearchModelElementVisitor<T> visitor)
    {
        return (visitor.visitChildrenSearchCondition(this));
    }


}
