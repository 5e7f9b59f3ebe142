/*
 * Holds the options of a check-in (comment, keep checked out, ignore check-out info, version
 * policy, recursion and a node filter) and runs it by passing itself to a check-in visitor from
 * CommandVisitorAccessor, which the given node accepts. Unlike the other commands in this package
 * shown here, it implements Command directly on top of LocalFileRecursionParam rather than
 * extending AbstractCommand. As a result, both execute and executeCheckIn lead to the same visitor
 * call.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.params.LocalFileRecursionParam;

/**
 * A command used to execute a check-in operation.
 */
public class CheckInCommand extends LocalFileRecursionParam
        implements Command<Void> {
    /**
     * Defaults are an empty comment, keepCheckedOut and ignoreCheckOutInfo off, the AUTO version
     * policy, recursion on, and a filter that accepts every node.
     */
    private String comment = "";
    private boolean keepCheckedOut = false;
    private boolean ignoreCheckOutInfo = false;
    private CreateVersionPolicy versionPolicy = CreateVersionPolicy.AUTO;
    private boolean recursionEnabled = true;
    private NodeFilter filter = Filters.ACCEPT_ALL;


    protected CheckInCommand() {}

    public static CheckInCommand create() {
        return CommandFactory.getInstance().createParam(CheckInCommand.class);
    }

    /**
     * Enables / disables recursive check-ins ( default enabled )
     * Recursive sub-directories represent the local file / folder hierarchy
     */
    public void setRecursionEnabled(boolean recursionEnabled) {
        this.recursionEnabled = recursionEnabled;
    }

    /**
     * Overrides the inherited recursion setting with this command's own flag, which starts
     * enabled.
     */
    @Override
    public boolean isRecursionEnabled() {
        return this.recursionEnabled;
    }

    /**
     * Sets the comment for the check-in
     */
    public void setComment(String comment) {
        // Null is rejected, so the comment is never null.
        if (comment == null) {
            throw new NullPointerException();
        }
        this.comment = comment;
    }
    public String getComment() {
        return comment;
    }

    public void setKeepCheckedOut(boolean keepCheckedOut) {
        this.keepCheckedOut = keepCheckedOut;
    }
    public boolean getKeepCheckedOut() {
        return keepCheckedOut;
    }


    public CreateVersionPolicy getCreateVersionPolicy() {
        return versionPolicy;
    }
    public void setCreateVersionPolicy(CreateVersionPolicy versionPolicy) {
        // Null policies are rejected, so the current policy stays either AUTO or a caller's
        // earlier choice.
        if (versionPolicy == null) throw new NullPointerException();
        this.versionPolicy = versionPolicy;
    }

    public void setIgnoreCheckOutInfo(boolean ignoreCheckOutInfo) {
        this.ignoreCheckOutInfo = ignoreCheckOutInfo;
    }
    public boolean getIgnoreCheckOutInfo() {
        return ignoreCheckOutInfo;
    }

    /**
     * The filter must be non-null; passing Filters.ACCEPT_ALL restores the default.
     */
    public void setFilter(NodeFilter filter) {
        if (filter == null) {
            throw new NullPointerException("filter");
        }
        this.filter = filter;
    }

    public NodeFilter getFilter() {
        return filter;
    }

    public Void execute(ResponseHandler handler, Node node) throws
            CommandFailedException, OperationVetoException {
        executeCheckIn(handler, node);
        // A check-in yields no value, so null satisfies Command<Void>.
        return null;
    }

    /**
     * Executes a check-in operation.
     */
    public void executeCheckIn(ResponseHandler handler, Node node) throws
            CommandFailedException, OperationVetoException {
        // The visitor receives this command itself and reads its options while the node is
        // traversed.
        node.accept(CommandVisitorAccessor.instance().createCheckInVisitor(handler, this));
    }
}
