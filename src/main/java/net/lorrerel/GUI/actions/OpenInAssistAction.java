/*
 * Opens the link target of a selected node by running a LoggerViewCommand on it. The enable
 * checker delegates to an AvClipNodeFilter that also rejects rendered-effect mime types. The
 * executor then resolves the link and runs the command with the response handler it receives.
 */
package net.lorrerel.GUI.actions;

import com.dratetro.workgroup.abplugins.commands.LoggerViewCommand;
import com.dratetro.workgroup.abplugins.util.AvClipNodeFilter;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Opens Avid clips in Avid Assist by executing a <code>LoggerViewCommand</code>.
 * <p>
 * The action is enabled for Avid clips except rendered effects.
 */
public class OpenInAssistAction extends AbstractNodeAction {

    /**
     * The Class Executor.
     */
    private static class Executor extends AsynchronousExecutor {
        
        /**
         * Instantiates a new executor.
         * 
         * @param event
         *            the event
         */
        public Executor(final ActionEvent event) {
            super(event);
        }

        /**
         * The cast is unchecked, so a node that is not a LinkNode fails with ClassCastException;
         * the command runs on the link's target, not on the link itself.
         */
        protected void performAction(final Node node, final ResponseHandler responseHandler) throws CommandFailedException,
                OperationVetoException {
            Node target = ((LinkNode) node).getTarget();

            LoggerViewCommand command = LoggerViewCommand.create();
            command.execute(responseHandler, target);
        }

    }

    private static final long serialVersionUID = 7053781806462567372L;

    /**
     * Creates the open in assist action.
     */
    public OpenInAssistAction() {
        super(false);
        setName(GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.OpenInAssistAction.Name"));
    }

    /**
     * The raw AsynchronousExecutor type is returned, hence the suppressed warning; the Executor
     * holds only the event.
     */
    @SuppressWarnings("rawtypes")
    
    protected AsynchronousExecutor createAsynchronousExecutor(final ActionEvent event) {
        return new Executor(event);
    }

    protected ActionEnableChecker createEnableChecker() {
        return new AbstractActionEnableChecker(false) {

            // Built once per checker instance when the anonymous class is initialised, then reused
            // for every acceptNode call.
            final NodeFilter filter = createAvidFilter();

            
            // An empty list means no property keys are requested before filtering.
            public Collection<PropertyKey> getKeys() {
                return Collections.emptyList();
            }

            @Override
            public boolean acceptNode(final Node node) throws CommandFailedException {
                // Acceptance is exactly the filter's verdict, and a CommandFailedException from it
                // propagates to the caller.
                return filter.accept(node);
            }
        };
    }

    /**
     * Creates the avid filter.
     * 
     * @return The node filter to use
     */
    private NodeFilter createAvidFilter() {
        // Rendered effects are excluded on top of whatever AvClipNodeFilter itself accepts.
        MimeTypeNodeFilter mimeTypeNodeFilter = new AvClipNodeFilter(false);
        mimeTypeNodeFilter.reject(InterplayMimeType.RENDEREDEFFECT);
        return mimeTypeNodeFilter;
    }
}
