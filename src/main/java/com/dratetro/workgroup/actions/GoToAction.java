/*
 * Shows the selected node in the view by firing a GoTo show-node event. Asset file nodes are first
 * resolved on a background job to their first link, and that link is shown instead of the node.
 * The job is kept so the next run of the action can interrupt it. The enable filter rejects
 * system, virtual, history, messaging, deleted, search and rendered-effect nodes.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractNodeSelectionAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.vcf.ViewEventModel;
import net.lorrerel.GUI.vcf.event.ShowNodeEvent;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DeletedFileNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.HistoryContainerNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.MessengerNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.SystemFileNode;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Go To action.  For clip nodes, it finds the
 * first link to the node and shows that.  For any other node type,
 * it simply shows the node itself.
 *
 */
public class GoToAction extends AbstractNodeSelectionAction
{

	private static final String ICON_RESOURCE = "images/icon_go_to.png";
	private static final String LARGE_ICON_RESOURCE = "images/icon_go_to_large.png";

	/**
	 * The most recently started link lookup; it is only used to interrupt that lookup on the next
	 * run and is never cleared.
	 */
	private GotToLinkJob lastJob;

	/**
	 * Constructor.
	 */
	public GoToAction()
	{
		super( ICON_RESOURCE, LARGE_ICON_RESOURCE, KeyEvent.VK_T );
	}

	@Override
	protected ActionEnableChecker createEnableChecker()
	{
		final ClassNodeFilter classFilter = new ClassNodeFilter( Node.class );
		classFilter.reject( SystemFolderNode.class );
		classFilter.reject( SystemFileNode.class );
		classFilter.reject( VirtualNode.class );
		classFilter.reject( HistoryNode.class );
		classFilter.reject( HistoryContainerNode.class );
		classFilter.reject( MessengerNode.class );
		classFilter.reject( MessageNode.class );
		classFilter.reject(DeletedItemsFolderBaseNode.class);
		classFilter.reject(DeletedFileNode.class);

		NodeFilter enableFilter = Filters.and( classFilter, Filters.not( SearchUtilities.SEARCH_NODE_FILTER ) );

		enableFilter = Filters.and (enableFilter, Filters.not (ActionUtils.getRenderedEffectAssetFileNodeFilter()));

		return new NodeFilterEnableChecker( enableFilter, false );

	}

	public void actionPerformed( ActionEvent e )
	{
		// Cancel any running jobs
		if( lastJob != null )
		{
			lastJob.interrupt();
		}

		Frame frame = getParentFrame( e );
		// Only the first selected node is used, even when several are selected.
		Node node = getSelectedNodes().get( 0 );

		// Is it an clip (file or group node)?
		if( node instanceof AbstractAssetFileNode )
		{
			// If so, then let's find a link to it.
			GotToLinkJob job = new GotToLinkJob(frame, (AbstractAssetFileNode)node);
			job.start();
			lastJob = job;
		}
		else
		{
			//fire event handled by VCF model
			ViewEventModel.fireShowNodeEvent( new ShowNodeEvent( frame, node, ShowNodeEvent.Type.GoTo ) );
		}
	}

	/**
	 * construct finds the link in the background and throws a localized error when there is none;
	 * finished fires the show event only for a non-null result.
	 */
	private static class GotToLinkJob extends AvidSwingWorker
	{
		private Frame parentFrame;
		private AbstractAssetFileNode node;

		public GotToLinkJob(final Frame parentFrame, AbstractAssetFileNode node)
		{
			// Both arguments are checked when the job is created, so a bad job fails at once and
			// not later when finished fires the event.
			if(node == null){
				throw new NullPointerException("node");
			}
			if(parentFrame == null){
				throw new NullPointerException("frame");
			}

			this.node = node;
			this.parentFrame = parentFrame;
		}

		@Override
		public Object construct() throws Exception
		{
			Node link = AvUtil.findFirstLinkNode( node );
			if( link != null )
			{
				return link;
			}
			else
			{
				// The NoLinkError message takes no format arguments, so it is given an empty
				// array.
				final Object[] objects = new Object[0];
				throw CommandFailedException.format(GuiLocalization.getInstance(),
						"com.dratetro.workgroup.actions.GoToAction.NoLinkError", objects);
			}
		}

		@Override
		public void finished()
		{
			// get returns the link that construct found; a null state fires no event.
			Object state = get();
			if( state != null )
			{
				Node link = (Node)state;
				//fire event handled by VCF model
				ViewEventModel.fireShowNodeEvent( new ShowNodeEvent( parentFrame, link, ShowNodeEvent.Type.GoTo ) );
			}
		}
	}
}
