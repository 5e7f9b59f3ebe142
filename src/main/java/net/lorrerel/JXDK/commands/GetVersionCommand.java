package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.BasicGetVersionParam;
import net.lorrerel.JXDK.visitors.GetVersionVisitor;
import net.lorrerel.common.Instant;

/**
 * Gets the version that an object had at a certain time or that was assigned
 * to it by a label.
 * <p>
 * Either a time or a label must be set. If a label is given, the time of the
 * label is used as the start time, and during recursion every object pinned by
 * the label gets the time it was labeled with instead.
 * </p>
 */
public class GetVersionCommand extends BasicGetVersionParam implements Command<Void>
{
    /**
     * The version time of the version to get.
     */
    private Instant time;

    /**
     * A label to fetch. May be <code>null</code>
     */
    private LabelNode label;

    /**
     * Recursion specific info. Not null during recursion but null in first call.
     */
    private LabelRecursionInfo recursionInfo;


    /**
     * Creates a new {@link GetVersionCommand} object.
     */
    protected GetVersionCommand()
    {

    }


    /**
     * Creates a new {@link GetVersionCommand} and configures it with the given parameters.
     *
     * @param time  The time. If <code>null</code> then the label is used.
     * @param label A label. If <code>null</code> the time is used.
     * @return a new {@link GetVersionCommand}
     */
    public static GetVersionCommand create(final Instant time, final LabelNode label)
    {
        // init rejects the case where both time and label are null.
        final GetVersionCommand cmd = create();
        cmd.init(time, label);

        return cmd;
    }


    /**
     * Creates a new {@link GetVersionCommand} and copies parameters from a basic get version command.
     *
     * @param cmd  A command holding the parameters to copy
     * @param time a time (version) to get the file from
     * @return a new {@link GetVersionCommand}
     */
    public static GetVersionCommand create(final BasicGetVersionParam cmd, final Instant time)
    {
        // Only the local file and overwrite policy are copied from the source; the time is
        // required because no label is set here.
        if (time == null) { throw new NullPointerException("time"); }

        final GetVersionCommand gvc = create();
        gvc.setLocalFile(cmd.getLocalFile());
        gvc.setOverwritePolicy(cmd.getOverwritePolicy());
        gvc.setTime(time);
        return gvc;
    }


    private static GetVersionCommand create()
    {
        return CommandFactory.getInstance().createParam(GetVersionCommand.class);
    }


    void init(final Instant theTime, final LabelNode theLabel)
    {
        if (theTime == null && theLabel == null)
        {
            throw new IllegalArgumentException("Either time or label must be non-null");
        }

        time = theTime;
        label = theLabel;
    }


    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.JXDK.commands.Command#initRecursionInfo(net.lorrerel.JXDK.Node)
     */
    @Override
    public GetVersionCommand initRecursionInfo(final Node node) throws CommandFailedException
    {

        // TODO: Is this method (and LabelRecursionInfo) really necessary?
        // Couldn't LabelRecursionInfo be determined by updateParam() using the
        // given time?

        if (recursionInfo == null)
        {
            // The recursion info is built only once, on the first call; later calls return this
            // unchanged, because recursionInfo is already set.
            GetVersionCommand cmd = (GetVersionCommand) super.initRecursionInfo(node);
            /*
             * Note: in some cases super.initRecursionInfo() can return the same
             * Command object (that doesn't contain time&label because they might
             * be null), so we would end up overwriting this. Therefore we first
             * clone the command and then modify it.
             */
            if (cmd == this)
            {
                // Cloned so that setting recursionInfo and time does not modify the command the
                // caller holds.
                cmd = (GetVersionCommand) cmd.clone();
            }
            cmd.recursionInfo = LabelRecursionInfo.createRecursionInfo(getTime(), getLabel());
            // The start time is the label's time, or the given time. An object pinned by the label
            // uses its own labeled time instead.
            cmd.setTime(cmd.recursionInfo.getDateForObject((DbNode) node, cmd.recursionInfo.getStartTime()));
            return cmd;
        }
        else
        {
            return this;
        }
    }


    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.JXDK.commands.Command#updateParam(net.lorrerel.JXDK.Node)
     */
    @Override
    public GetVersionCommand updateParam(final Node node) throws CommandFailedException
    {
        if (recursionInfo == null) { throw new IllegalStateException(
                "updateParam called before initRecursionInfo"); }

        GetVersionCommand param = this;

        if (node instanceof DbNode)
        {
            // Computed before super.updateParam so that the comparison uses this command's time,
            // not the updated copy's.
            final Instant updatedTime = recursionInfo.getDateForObject((DbNode) node, getTime());
            param = (GetVersionCommand) super.updateParam(node);

            // Reference comparison: a new time is applied only when the map returned a different
            // Instant object. When the time is unchanged the param may be this command itself.
            if (updatedTime != getTime())
            {
                if (param == this)
                {
                    // Cloned so that a per-node time does not leak into the shared parent command.
                    param = (GetVersionCommand) param.clone();
                }
                param.setTime(updatedTime);
            }
        }

        return param;
    }


    /**
     * @param time
     *            The new time
     */
    public void setTime(final Instant time)
    {
        // Clearing the time is only allowed while a label is set, so at least one of the two stays
        // non-null.
        if (time == null && label == null)
        {
            throw new IllegalArgumentException("Either time or label must be non-null");
        }

        this.time = time;
    }


    /**
     * @return If non-<code>null</code> we get the version that has this time instead of from the
     *         default object.
     */
    public Instant getTime()
    {
        return time;
    }


    /**
     * @param label
     *            The new label
     */
    public void setLabel(final LabelNode label)
    {
        // Clearing the label is only allowed while a time is set, so at least one of the two stays
        // non-null.
        if (time == null && label == null)
        {
            throw new IllegalArgumentException("Either time or label must be non-null");
        }

        this.label = label;
    }


    /**
     * @return If non-<code>null</code> we get the version that has this label.
     */
    public LabelNode getLabel()
    {
        return label;
    }


    /**
     * Gets a version of the calling node object based on the parameters set in
     * this command object.
     * 
     * @param handler
     *            A response handler. Must not be <code>null</code>.
     * @param node
     *            the calling node
     * @return <code>null</code>
     * @throws CommandFailedException
     *             Thrown if the command fails.
     * @throws OperationVetoException
     *             Thrown if the command is vetoed.
     */
    public Void execute(final ResponseHandler handler, final Node node) throws CommandFailedException, OperationVetoException
    {
        executeGetVersion(handler, node);
        return null;
    }


    /**
     * Gets a version of the calling node object based on the parameters set in
     * this command object.
     * 
     * @param handler
     *            A response handler. Must not be <code>null</code>.
     * @param node
     *            the calling node
     * @throws CommandFailedException
     *             Thrown if the command fails.
     * @throws OperationVetoException
     *             Thrown if the command is vetoed.
     * 
     */
    public void executeGetVersion(final ResponseHandler handler, final Node node) throws CommandFailedException,
            OperationVetoException
    {
        // The visitor reads the time, label and recursion settings from this command.
        node.accept(new GetVersionVisitor(handler, this));
    }
}
