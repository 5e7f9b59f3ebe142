package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.JXDK.visitors.MoveVisitor;
import net.lorrerel.common.ToStringHelper;

/**
 * <p>Command that moves a node to a folder. This might require a replacement
 * of an existing node: {@link MoveSkipExistingPolicy}</p>
 *
 */
public class MoveCommand implements Param, Command<Void> {

	/**
	 * <p>The target folder of a MoveCommand.</p>
	 */
	private FolderNode newParent;
	
	/**
	 * <p>In case an existing object would be overwritten: (Ask, replace, skip, fail)</p>
	 */
	private MoveSkipExistingPolicy moveSkipExistingPolicy = MoveSkipExistingPolicy.FAIL;
	/**
	 * <p>Ask if overwrite is needed or set always?</p>
	 */
	private OverrideReservedPolicy overridePolicy = OverrideReservedPolicy.ASK;

	/**
	 * Protected so instances come from CommandFactory; create() then sets the target folder, which
	 * is otherwise null.
	 */
	protected MoveCommand() {
		// nur ueber CommandFactory
	}

	/**
	 * <p>factory method to get an instance, same as CommandFactory.getInstance().createParam(MoveCommand.class)</p>
	 * @param theNewParent - the target folder where the source object is moved to.
	 * @return a valid executable MoveCommand
	 */
	public static MoveCommand create(FolderNode theNewParent) {
		// The factory builds the instance and init supplies the target, so a command from create()
		// always has a non-null newParent.
		MoveCommand cmd = CommandFactory.getInstance().createParam(MoveCommand.class);
		cmd.init(theNewParent);
		return cmd;
	}

	void init(FolderNode theNewParent) {
		setNewParent(theNewParent);
	}

	/**
	 * Rejects null so execute never runs with an unset target; the policies keep their defaults
	 * FAIL and ASK.
	 */
	public void setNewParent(FolderNode newParent) {
		if (newParent == null) {
			throw new NullPointerException("newParent");
		}
		this.newParent = newParent;
	}

	public FolderNode getNewParent() {
		return newParent;
	}

    /**
     * <p>return the enum value which specifies what to do if a reserved node is encountered.</p>
     * @return OverrideReservedPolicy
     */
    public OverrideReservedPolicy getOverrideReservedPolicy() {
        return overridePolicy;
    }

    /**
     * <p>set the enum value which specifies what to do if a reserved node is encountered.</p>
     */
    public void setOverrideReservedPolicy(OverrideReservedPolicy policy) {
        // Writes the same field as setOverridePolicy; the two setter pairs are interchangeable and
        // null is not rejected here.
        overridePolicy = policy;
    }

    /**
     * <p>get the enum which specifies what has to be done if the target object to create already exists.</p>
     * @return MoveSkipExistingPolicy
     */
    public MoveSkipExistingPolicy getMoveSkipExistingPolicy() {
        return moveSkipExistingPolicy;
    }

    /**
     * set the action that has to be performed if the target object in the target folder already exists
     * @param moveSkipExistingPolicy - if the object already exists, this enum specifies the action to be performed.
     * (for example replace the existing object, or skip it or fail)
     */
    public void setMoveSkipExistingPolicy(MoveSkipExistingPolicy moveSkipExistingPolicy) {
        this.moveSkipExistingPolicy = moveSkipExistingPolicy;
    }

    /**
     * <p>same as getOverrideReservedPolicy().</p>
     * @return OverrideReservedPolicy
     */
    public OverrideReservedPolicy getOverridePolicy() {
        return overridePolicy;
    }

    /**
     * <p>same as setOverrideReservedPolicy().</p>
     * @param overridePolicy OverrideReservedPolicy
     */
    public void setOverridePolicy(OverrideReservedPolicy overridePolicy) {
        this.overridePolicy = overridePolicy;
    }

    /**
     * Shallow copy: the clone shares the same FolderNode target as this command.
     */
    public Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException ex) {
			// sollte nicht auftreten
			throw new AssertionError(ex);
		}
	}
	
	/**
	 * Only the target folder appears in the text; the two policies are left out.
	 */
	public String toString() {
		return new ToStringHelper(this).append("newParent",getNewParent()).toString(); 
	}

	// Command methods

	public Void execute(ResponseHandler handler, Node node)
            throws CommandFailedException, OperationVetoException {
		// Returns null because the move yields no value; it only acts through the visitor.
		executeMove(handler, node);
		return null;
	}

	// own methods
	
	public void executeMove(ResponseHandler handler, Node node)
            throws CommandFailedException, OperationVetoException {
		// The visitor receives this command, so it reads the target and both policies at the
		// moment of the visit.
		MoveVisitor visitor = CommandVisitorAccessor.instance().createMoveVisitor(handler, this);
		node.accept(visitor);	
	}

}
