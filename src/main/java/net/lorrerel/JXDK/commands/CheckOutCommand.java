/*
 * Holds the options of a check-out and hands them to a check-out visitor that walks the given
 * node. Instances come from create(), which goes through the command factory, so a configured
 * prototype may be cloned instead of getting the defaults set here. execute and executeCheckOut
 * both pass this object itself to the visitor, so options must be set before either is called.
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
 * A command used to execute a check-out operation. CRLF conversion and the file time policy start
 * from the stored settings; the setters below reject null.
 */
public class CheckOutCommand extends LocalFileRecursionParam
        implements Command<Void> {
    private String comment = "";
    private boolean checkOutExclusive = false;
    private boolean getLocalCopy = true;
    private boolean sessionDependent = false;
    /**
     * Evaluated when the object is constructed, so later changes to the stored setting do not
     * reach an existing command; false when the setting is unset.
     */
    private boolean convertCRLF = CommandSettingUtilities.getConvertCRLF();
    /**
     * Likewise taken at construction time; MODIFICATION_TIME when no policy is stored.
     */
    private FileTimePolicy fileTimePolicy = CommandSettingUtilities.getFileTimePolicy();
    /**
     * ASK is the starting value of both policies, and their setters keep them non-null.
     */
    private MultipleCheckOutPolicy multipleCheckOutPolicy = MultipleCheckOutPolicy.ASK;
    private CloakedItemsPolicy cloakedItemsPolicy = CloakedItemsPolicy.ASK;
    private NodeFilter filter = Filters.ACCEPT_ALL;
    private NodeFilter recursionFilter = Filters.ACCEPT_ALL;

    /**
     * Protected so that callers go through create(); the factory makes it accessible through
     * reflection.
     */
    protected CheckOutCommand() {}

    public static CheckOutCommand create() {
        // Returns a clone of the prototype bound under
        // "net.lorrerel.JXDK.commands.CheckOutCommand.instance" when there is one, otherwise a
        // fresh instance with the defaults above.
        return CommandFactory.getInstance().createParam(CheckOutCommand.class);
    }

    public void setComment(String comment) {
        if (comment == null) {
            // An empty comment is allowed; only null is rejected, which keeps getComment non-null.
            throw new NullPointerException();
        }
        this.comment = comment;
    }
    public String getComment() {
        return comment;
    }

    public void setCheckOutExclusive(boolean checkOutExclusive) {
        this.checkOutExclusive = checkOutExclusive;
    }
    public boolean getCheckOutExclusive() {
        return checkOutExclusive;
    }

    /**
     * Whether the checked out file is also fetched to the local working folder (default true).
     */
    public void setGetLocalCopy(boolean getLocalCopy) {
        this.getLocalCopy = getLocalCopy;
    }
    public boolean getGetLocalCopy() {
        return getLocalCopy;
    }

    /**
     * Whether the check-out ends with the current session (default false).
     */
    public void setSessionDependent(boolean sessionDependent) {
        this.sessionDependent = sessionDependent;
    }
    public boolean isSessionDependent() {
        return sessionDependent;
    }

    public void setConvertCRLF(boolean convertCRLF) {
        this.convertCRLF = convertCRLF;
    }
    public boolean getConvertCRLF() {
        return convertCRLF;
    }

    public void setFileTimePolicy(FileTimePolicy fileTimePolicy) {
        // Rejecting null keeps the non-null state that the stored-setting default starts with.
        if (fileTimePolicy == null) throw new NullPointerException();
        this.fileTimePolicy = fileTimePolicy;
    }
    public FileTimePolicy getFileTimePolicy() {
        return fileTimePolicy;
    }

    public void setMultipleCheckOutPolicy(MultipleCheckOutPolicy multipleCheckOutPolicy) {
        if (multipleCheckOutPolicy == null) throw new NullPointerException();
        this.multipleCheckOutPolicy = multipleCheckOutPolicy;
    }
    public MultipleCheckOutPolicy getMultipleCheckOutPolicy() {
        return multipleCheckOutPolicy;
    }

    public void setCloakedItemsPolicy(CloakedItemsPolicy cloakedItemsPolicy) {
        if (cloakedItemsPolicy == null) throw new NullPointerException();
        this.cloakedItemsPolicy = cloakedItemsPolicy;
    }
    public CloakedItemsPolicy getCloakedItemsPolicy() {
        return cloakedItemsPolicy;
    }

    /**
     * Defines which nodes are checked out (default: all).
     */
    public void setFilter(NodeFilter filter) {
        // Unlike the other setters, the exception message names the parameter.
        if (filter == null) throw new NullPointerException("filter");
        this.filter = filter;
    }
    public NodeFilter getFilter() {
        return filter;
    }

    /**
     * Defines which folders the recursion descends into (default: all).
     */
    public void setRecursionFilter(NodeFilter recursionFilter) {
        if (recursionFilter == null) throw new NullPointerException("recursionFilter");
        this.recursionFilter = recursionFilter;
    }
    public NodeFilter getRecursionFilter() {
        return recursionFilter;
    }

    /**
     * Always returns null. The work is done by the check-out visitor.
     */
    public Void execute(ResponseHandler handler, Node node) throws
            CommandFailedException, OperationVetoException {
        executeCheckOut(handler, node);
        // Void has no instances, so null is the only possible result.
        return null;
    }

    public void executeCheckOut(ResponseHandler handler, Node node) throws
            CommandFailedException, OperationVetoException {
        // A new visitor is built for each call from the handler and this command, so the same
        // command can be executed on several nodes in turn.
        node.accept(CommandVisitorAccessor.instance().createCheckOutVisitor(handler, this));
    }
}
