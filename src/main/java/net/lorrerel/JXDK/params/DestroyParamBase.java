/*
 * Parameters for removing items: a remove policy that defaults to ASK, a local-delete flag, and a
 * recursion switch that defaults to on. It implements RecursionParam but keeps no per-node state.
 * As a result, initRecursionInfo and updateParam return this same instance for every node instead
 * of making copies.
 */
package net.lorrerel.JXDK.params;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.commands.RemovePolicy;
import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

public class DestroyParamBase implements RecursionParam {
	private boolean deleteLocal;
    private boolean recursionEnabled = true;
    private RemovePolicy removePolicy = RemovePolicy.ASK;

    protected DestroyParamBase() {
    }

    public boolean isRecursionEnabled() {
        return recursionEnabled;
    }

    public void setRecursionEnabled(boolean recursionEnabled) {
        this.recursionEnabled = recursionEnabled;
    }

    /**
     * Returns this unchanged and ignores the node argument, even when it is null.
     */
    public RecursionParam initRecursionInfo(Node node) throws CommandFailedException {
        return this;
    }

    public RecursionParam updateParam(Node node) throws CommandFailedException {
        return this;
    }

    /**
     * Null is rejected with the message "policy", which keeps getRemovePolicy non-null.
     */
    public void setRemovePolicy(RemovePolicy policy) {
        if (policy == null)
            throw new NullPointerException("policy");
        this.removePolicy = policy;
    }

    public RemovePolicy getRemovePolicy() {
        return removePolicy;
    }

    public boolean isDeleteLocal() {
        return deleteLocal;
    }

    public void setDeleteLocal(boolean deleteLocal) {
        this.deleteLocal = deleteLocal;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    /**
     * Subclasses override this and call super to add their fields; deleteLocal is not printed.
     */
    protected void appendParams(@NonNls ToStringHelper s) {
        s.append("recursionEnabled", recursionEnabled);
        s.append("removePolicy", removePolicy);
    }

    public String toString() {
        ToStringHelper s = new ToStringHelper(this);
        appendParams(s);
        return s.toString();
    }
}
