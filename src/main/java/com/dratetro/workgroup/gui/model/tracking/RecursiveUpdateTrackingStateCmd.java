/*
 * Walks a node tree and refreshes tracking state one folder at a time. execute hands the node to a
 * recursive version-control visitor. For each version control folder, the visitor takes the direct
 * children, builds tracking graph params for them with resolution loading turned off, runs
 * UpdateTrackingStateCmd for each param, and then recurses. Param enables recursion at every level
 * and returns itself, so a single instance serves the whole walk.
 */
package com.dratetro.workgroup.gui.model.tracking;

import java.util.Iterator;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.params.RecursionParam;
import net.lorrerel.JXDK.visitors.RecursiveVersionControlVisitor;

import org.jetbrains.annotations.NonNls;

public class RecursiveUpdateTrackingStateCmd implements Command<Void>
{
    
    public Void execute(final ResponseHandler handler, Node node) throws CommandFailedException,
            OperationVetoException
    {
        final UpdateVisistor visitor = new UpdateVisistor(handler, new Param());
        node.accept(visitor);
        return null;
    }

    private class UpdateVisistor extends RecursiveVersionControlVisitor
    {

        protected UpdateVisistor(ResponseHandler h, RecursionParam param)
        {
            super(h, param);
        }
        
        public void visitVersionControlFolder(VersionControlFolderNode node)
                throws CommandFailedException, OperationVetoException
        {
            // Direct children only; deeper levels are handled when executeRecursion visits the
            // subfolders.
            final NodeCollection collection = node.children().direct();
            updateTracking(collection, getResponseHandler());
            // Because the update runs before recursing, a folder's own children are processed
            // before those of its subfolders.
            executeRecursion(node);
        }
        
        @NonNls
        @Override
        protected String getOperationID()
        {
            return "RecursiveUpdateTrackingState";
        }

        private void updateTracking(final NodeCollection collection, final ResponseHandler handler) throws CommandFailedException, OperationVetoException
        {
            CreateTrackingGraphParamCmd paramCmd = new CreateTrackingGraphParamCmd(collection);
            paramCmd.setResolveResolutions(false);
            List<TrackingGraphParam> params = paramCmd.execute(handler);
            // Each returned param is updated in turn with the same handler; an exception from one
            // stops the rest.
            for (Iterator<TrackingGraphParam> it = params.iterator(); it.hasNext();)
            {
                TrackingGraphParam param = it.next();
                final UpdateTrackingStateCmd updateCommand = new UpdateTrackingStateCmd(param);
                updateCommand.execute(handler);
            }
            
        }
        
    }
    
    class Param implements RecursionParam
    {
        
        Param()
        {
        }
        
        public boolean isRecursionEnabled()
        {
            return true;
        }

        /**
         * Returning this from both init and update means the recursion state never changes from
         * one level to the next.
         */
        public RecursionParam initRecursionInfo(Node node) throws CommandFailedException
        {
            return this;
        }

        public RecursionParam updateParam(Node node) throws CommandFailedException
        {
            return this;
        }
        
        @Override
        public Object clone()
        {
            // Delegates to Object.clone; a CloneNotSupportedException is turned into an
            // AssertionError because cloning is required to work here.
            try
            {
                return super.clone();
            }
            catch (CloneNotSupportedException ex)
            {
                throw new AssertionError("Clone must be supported.");
            }
        }

        
    }
}
