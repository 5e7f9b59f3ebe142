/*
 * Describes a label to add to a node's history: a validated, trimmed name, a comment and an
 * optional time. Instances come from the create methods through CommandFactory, which set the
 * name, an empty comment and the time. Executing passes this command to a label-creating visitor
 * obtained from CommandVisitorAccessor, lets the node accept that visitor, and returns the new
 * label node the visitor reports.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.JXDK.visitors.CreateLabelVisitor;
import net.lorrerel.common.Instant;
import net.lorrerel.common.ToStringHelper;

/**
 * The <code>AddLabelCommand</code> class adds a label to the history of the node it is
 * executed on.
 *
 */
public class AddLabelCommand implements Param, Command<LabelNode>
{
    private String name;
    private String comment;
    private Instant time;

    public static AddLabelCommand create(String name)
    {
        return create(name,null);
    }

    /**
     * A null time is stored as given; create(String) relies on this to mean no explicit time.
     */
    public static AddLabelCommand create(String name, Instant time)
    {
        AddLabelCommand cmd = CommandFactory.getInstance().createParam(AddLabelCommand.class);
        cmd.setName(name);
        cmd.setComment("");
        cmd.setTime(time);
        return cmd;
    }

    // factory pattern
    protected AddLabelCommand()
    {
    }

    public void setTime(Instant time) {
        this.time = time;
    }

    public Instant getTime() {
        return time;
    }

    /**
     * The name is checked before it is trimmed. A CommandFailedException from the check is
     * rethrown as an unchecked IllegalArgumentException that keeps the original as its cause, so
     * this setter declares no checked exception.
     */
    public void setName(String name)
    {
        try {
            JXDKUtilities.checkName(name);
        } catch (CommandFailedException e) {
            IllegalArgumentException iae = new IllegalArgumentException(e.getMessage());
            iae.initCause(e);
            throw iae;
        }

        this.name = name.trim();
    }

    public String getName()
    {
        return name;
    }

    public void setComment(String comment)
    {
        if (comment == null) {
            throw new NullPointerException();
        }
        this.comment = comment;
    }

    /**
     * setComment rejects null, so the field is null only before any comment has been set; in that
     * case it is replaced with an empty string here and kept.
     */
    public String getComment()
    {
        if (comment == null) {
            // if we didn't specify the comment, then we'll use the default behaviour -- no comment
            comment = "";
        }
        return comment;
    }

    @Override
    public Object clone()
    {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            // should never be reached
            throw new AssertionError(ex);
        }
    }

    @Override
    public String toString()
    {
        return new ToStringHelper(this)
            .append("name", name)
            .append("comment", comment)
            .append("time" , time)
            .toString();
    }

    public LabelNode execute(ResponseHandler handler, Node node)
        throws CommandFailedException, OperationVetoException {
        return executeAddLabel(handler, node);
    }

    public LabelNode executeAddLabel(ResponseHandler handler, Node node)
        throws CommandFailedException, OperationVetoException {
        // The visitor receives this command itself rather than copies of its fields, so changes
        // made through the setters before execution are the ones it sees.
        CreateLabelVisitor visitor = CommandVisitorAccessor.instance().createCreateLabelVisitor(handler, this);
        node.accept(visitor);
        return visitor.getNewLabel();
    }
}
