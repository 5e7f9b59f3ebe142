/*
 * Holds the settings of one synchronize run in a mutable parameter object made through
 * CommandFactory. The defaults are check in and get latest on, keep checked out and only existing
 * off, an empty comment, and local files left as they are. execute passes this object and the
 * handler to a synchronize visitor from CommandVisitorAccessor and lets the node accept it, so the
 * visitor reads the settings during that one call. Setters changed after execute has returned do
 * not affect that run.
 */
package net.lorrerel.JXDK.commands;

import java.io.ObjectStreamException;
import java.io.Serializable;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.Param;

/**
 * Synchronizes a working folder with the server: checks in changed files, gets the latest
 * versions and handles local files unknown to the server.
 */
public class SynchronizeCommand implements Param, Command<Void> {

    /**
     * What happens to local files that have no counterpart on the server.
     */
    public static final class LocalFileAction implements Serializable {
        /**
         * A fixed value keeps streams written earlier readable after the class is recompiled.
         */
        private static final long serialVersionUID = 4119322851906275571L;
        /**
         * Each constant's initializer takes the next number, so NONE gets 0, DELETE 1, IMPORT 2
         * and IMPORT_WRITABLE 3, in declaration order.
         */
        private static int nextOrdinal = 0;

        public static final LocalFileAction NONE = new LocalFileAction("none");
        public static final LocalFileAction DELETE = new LocalFileAction("delete");
        public static final LocalFileAction IMPORT = new LocalFileAction("import");
        public static final LocalFileAction IMPORT_WRITABLE = new LocalFileAction("import writable");

        /**
         * readResolve indexes this array by ordinal, so its order must match the declaration order
         * above. A new constant must be added in both places at the same position.
         */
        private static final LocalFileAction[] VALUES = { NONE, DELETE, IMPORT, IMPORT_WRITABLE };

        private final String name;
        /**
         * Being a non-transient instance field, the ordinal is written with the object and is what
         * readResolve uses to find the constant.
         */
        private final int ordinal = nextOrdinal++;

        private LocalFileAction(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }

        /**
         * A stream carrying an ordinal outside 0..3 makes the array access throw
         * ArrayIndexOutOfBoundsException.
         */
        private Object readResolve() throws ObjectStreamException {
            // Keeps deserialized values identical to the constants, so they compare with ==.
            return VALUES[ordinal];
        }
    }

    private String comment = "";
    private boolean checkIn = true;
    private boolean keepCheckedOut = false;
    private boolean getLatest = true;
    private boolean onlyExisting = false;
    private LocalFileAction localFileAction = LocalFileAction.NONE;

    /**
     * Instances come from create, which asks the factory for them.
     */
    protected SynchronizeCommand() {
    }

    public static SynchronizeCommand create() {
        return CommandFactory.getInstance().createParam(SynchronizeCommand.class);
    }

    public String getComment() {
        return comment;
    }
    public void setComment(String comment) {
        // The comment may be empty but never null, so the visitor can use it without a check.
        if (comment == null) throw new NullPointerException("comment");
        this.comment = comment;
    }

    public boolean getCheckIn() {
        return checkIn;
    }
    public void setCheckIn(boolean checkIn) {
        this.checkIn = checkIn;
    }

    public boolean getKeepCheckedOut() {
        return keepCheckedOut;
    }
    public void setKeepCheckedOut(boolean keepCheckedOut) {
        this.keepCheckedOut = keepCheckedOut;
    }

    public boolean getGetLatest() {
        return getLatest;
    }
    public void setGetLatest(boolean getLatest) {
        this.getLatest = getLatest;
    }

    /**
     * Whether only files that already exist locally are updated.
     */
    public boolean getOnlyExisting() {
        return onlyExisting;
    }
    public void setOnlyExisting(boolean onlyExisting) {
        this.onlyExisting = onlyExisting;
    }

    public LocalFileAction getLocalFileAction() {
        return localFileAction;
    }
    public void setLocalFileAction(LocalFileAction localFileAction) {
        // Null is rejected; NONE is the value that leaves local files alone.
        if (localFileAction == null) throw new NullPointerException("localFileAction");
        this.localFileAction = localFileAction;
    }

    public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        // The visitor gets this command itself, not a copy. The result is always null, as Void
        // requires.
        node.accept(CommandVisitorAccessor.instance().createSynchronizeVisitor(handler, this));
        return null;
    }

    public Object clone() {
        try {
            // The copy is shallow and shares the comment string and the LocalFileAction constant,
            // neither of which this class mutates. CloneNotSupportedException is treated as
            // impossible and rethrown as an AssertionError.
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }
}
