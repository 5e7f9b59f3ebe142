/*
 * Runs a destroy through a DestroyVisitor in the same way as DestroyCommand: executeDestroy passes
 * the handler and this command, with its inherited destroy parameters, to CommandVisitorAccessor
 * and lets the node accept the resulting visitor. Global destruction is fixed here, so the setter
 * ignores its argument and the getter reports true.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.DestroyParamBase;
import net.lorrerel.JXDK.visitors.DestroyVisitor;
import net.lorrerel.common.ToStringHelper;

/**
 * {@link Command} for "destroying" all items labeled with the given label.
 */
public class DestroyLabelCommand extends DestroyParamBase implements Command {
    protected DestroyLabelCommand() {
    }

    public static DestroyLabelCommand create() {
        return CommandFactory.getInstance().createParam(DestroyLabelCommand.class);
    }

    /**
     * The value is discarded, so getDestroyGlobally keeps returning true whatever a caller passes.
     */
    public void setDestroyGlobally( boolean destroyGlobally ) {
        // no-op
    }

    /**
     * Always returns <code>true</code> because labels
     * can only be destroyed globally.
     *
     * @return <code>true</code>
     */
    public boolean getDestroyGlobally() {
        return true;
    }

    @Override
    protected void appendParams( ToStringHelper s )  {
        super.appendParams(s );
    }

    /**
     * Returns Object because the class implements the raw Command type, and the result is always
     * null.
     */
    @Override
    public Object execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        executeDestroy(handler, node);
        return null;
    }

    public void executeDestroy(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        DestroyVisitor visitor = CommandVisitorAccessor.instance().createDestroyVisitor(handler, this);
        node.accept(visitor);
    }

}
