package net.lorrerel.JXDK.commands;

import java.io.ObjectStreamException;
import java.io.Serializable;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.params.LocalFileRecursionParam;
import net.lorrerel.JXDK.params.PersistentParam;
import net.lorrerel.JXDK.visitors.UndoCheckOutVisitor;
import net.lorrerel.common.Settings;

/**
 * A command object for the undo checkout step.
 * 
 *
 */
public class UndoCheckOutCommand extends LocalFileRecursionParam
        implements PersistentParam, Command<Void> {

    private UpdatePolicy updatePolicy;
    /**
     * The file time policy for the download.
     */
    private FileTimePolicy fileTimePolicy;
    /**
     * The convert CRLF flag.
     */
    private boolean convertCRLF;
    /**
     * Recursion defaults to on and undoing other users' checkouts defaults to off. These two
     * values are not written by writeToSettings.
     */
    private boolean recursionEnabled = true;
    private boolean undoFromAllUsersEnabled = false;
    private NodeFilter filter;

    /**
     * Represents the three different Undo Check Out policies.
     *
     */
    public static class UpdatePolicy implements Serializable {

        public static final UpdatePolicy REVERT = new UpdatePolicy("revert");
        public static final UpdatePolicy DELETE = new UpdatePolicy("delete");
        public static final UpdatePolicy DONT_CHANGE = new UpdatePolicy("don't change");
        
        /**
         * The ordinal is assigned in declaration order, so REVERT gets 0, DELETE gets 1 and
         * DONT_CHANGE gets 2. VALUES has to list the constants in that same order.
         */
        private static final long serialVersionUID = 1046339655267398894L;
        
        private static final UpdatePolicy[] VALUES = 
            new UpdatePolicy[] { REVERT, DELETE, DONT_CHANGE };
        
        /**
         * This counter must be declared and run before the constants' ordinals are used. Static
         * initialisers run in textual order, so moving it below the constants would reset it to 0
         * after they are built.
         */
        private static int nextOrdinal = 0;
        
        private final String name;
        private final int ordinal = nextOrdinal++;
        
		private UpdatePolicy(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Deserialisation maps each instance back to its shared constant by ordinal, so comparing
         * policies with == still works after a round trip.
         */
        private Object readResolve() throws ObjectStreamException {
            return VALUES[ordinal];
        }
    }
    
    protected UndoCheckOutCommand() {
        // The persisted defaults are loaded in the constructor, and create loads them again after
        // the factory builds the object, in case the factory bypasses or overrides this
        // constructor.
        initPersistentSettings();
        filter = Filters.ACCEPT_ALL;
    }
    
    /**
     * Creates a new UndoCheckOutCommand
     */
    public static UndoCheckOutCommand create() {
        UndoCheckOutCommand cmd = CommandFactory.getInstance().createParam(UndoCheckOutCommand.class);
        cmd.initPersistentSettings();
        return cmd;
    }
    
    private void initPersistentSettings() {
        // Falls back to REVERT when no value is stored. The key name has to match the one used in
        // writeToSettings.
        updatePolicy = Settings.getInstance().get(UpdatePolicy.class,
            "net.lorrerel.JXDK.params.UndoCheckOutParam.updatePolicy",
            UpdatePolicy.REVERT);
        convertCRLF = CommandSettingUtilities.getConvertCRLF();
        fileTimePolicy = CommandSettingUtilities.getFileTimePolicy();
    }
    
    public void setRecursionEnabled(boolean recursionEnabled) {
        this.recursionEnabled = recursionEnabled;
    }
    
    @Override
    public boolean isRecursionEnabled() {
        return recursionEnabled;
    }

    /**
     * Gets the update policy.
     * When a checkout is undone, the modified local copy will be:
     * <ul>
     *  <li><b>Reverted</b> to the revision before checkout (by default),</li>
     *  <li><b>Deleted</b> or</li>
     *  <li><b>Retained</b> without modification in the Working Folder.</li>
     * </ul>
     * 
     * <p>
     * Default: <code>REVERT</code>
     * 
     */
    public UpdatePolicy getUpdatePolicy() {
        return updatePolicy;
    }

    /**
     * Sets the update policy.
     * When a checkout is undone, the modified local copy will be:
     * <ul>
     *  <li><b>Reverted</b> to the revision before checkout (by default),</li>
     *  <li><b>Deleted</b> or</li>
     *  <li><b>Retained</b> without modification in the Working Folder.</li>
     * </ul>
     * 
     * <p>
     * Default: <code>REVERT</code>
     * 
     * @param updatePolicy The new update policy.
     * @throws NullPointerException If the update policy is null.
     */
    public void setUpdatePolicy(UpdatePolicy updatePolicy) {
        // Null is rejected so the visitor can always rely on a policy being present. The same
        // holds for the file time policy and the filter.
        if (updatePolicy == null) throw new NullPointerException();
        this.updatePolicy = updatePolicy;
    }

    /**
     * Gets the file time policy.
     * Specifies how the file date should be stamped, depending on the
     * action taken on the file.
     * 
     */
    public FileTimePolicy getFileTimePolicy() {
        return fileTimePolicy;
    }

    /**
     * Sets the file time policy.
     * Specifies how the file date should be stamped, depending on the
     * action taken on the file.
     * 
     * @throws NullPointerException If the file time policy is null.
     */
    public void setFileTimePolicy(FileTimePolicy fileTimePolicy) {
        if (fileTimePolicy == null) throw new NullPointerException();
        this.fileTimePolicy = fileTimePolicy;
    }

    /**
     * Checks if CRLF conversion is enabled.
     * The Convert CRLF flag converts text files line terminator between "CRLF" (DOS)
     * and "LF" (Unix/Mac). Files terminators are normalized to default line terminator.
     * 
     */
    public boolean getConvertCRLF() {
        return convertCRLF;
    }

    /**
     * Enables CRLF conversion.
     * The Convert CRLF flag converts text files line terminator between "CRLF" (DOS)
     * and "LF" (Unix/Mac). Files terminators are normalized to default line terminator.
     * 
     */
    public void setConvertCRLF(boolean convertCRLF) {
        this.convertCRLF = convertCRLF;
    }
    
    /**
     * Checks if undo checkouts from all users is enabled. When this flag is set, files
     * checked out by all users are Undo Checked out. By default (without this flag being
     * set), Undo Check out only works on a file checked out by the currently logged in
     * user.
     */
    public boolean isUndoFromAllUsersEnabled() {
        return undoFromAllUsersEnabled;
    }
    
    /**
     * Sets whether undo checkouts from all users is enabled. When this flag is set, files
     * checked out by all users are Undo Checked out. By default (without this flag being
     * set), Undo Check out only works on a file checked out by the currently logged in
     * user.
     */
    public void setUndoFromAllUsersEnabled(boolean undoFromAllUsers) {
        this.undoFromAllUsersEnabled = undoFromAllUsers;
    }

    /**
     * Gets the filter for this operation.
     * Returns the node filter defining what nodes will be undo checked out
     * during the operation.
     */
    public NodeFilter getFilter() {
        return filter;
    }

    /**
     * Sets the filter for this operation.
     * Defines what nodes to perform undo checkout.
     * <p>
     * Default: all nodes are accepted.
     * @param filter
     * @throws NullPointerException If the filter is null.
     */
    public void setFilter(NodeFilter filter) {
        if (filter == null) throw new NullPointerException("filter");
        this.filter = filter;
    }
    
    public Void execute(ResponseHandler handler, Node node)
            throws CommandFailedException, OperationVetoException {
        executeUndoCheckOut(handler, node);
        // Void commands must return null to satisfy the Command interface.
        return null;
    }

    public void executeUndoCheckOut(ResponseHandler handler, Node node)
        throws CommandFailedException, OperationVetoException {

        UndoCheckOutVisitor visitor =
            CommandVisitorAccessor.instance().createUndoCheckOutVisitor(handler, this);
        node.accept(visitor);
    }
    
    /**
     * Writes the current UndoCheckOutCommand configuration to user settings.
     * 
     */
    public void writeToSettings() {
        // Only the update policy, the CRLF flag and the file time policy are persisted. Recursion,
        // the all-users flag and the filter reset on every new command.
        Settings settings = Settings.getInstance();
    
        settings.set("net.lorrerel.JXDK.params.UndoCheckOutParam.updatePolicy", updatePolicy);
        CommandSettingUtilities.writeConvertCRLF(convertCRLF);
        CommandSettingUtilities.writeFileTimePolicy(fileTimePolicy);
    }
}
