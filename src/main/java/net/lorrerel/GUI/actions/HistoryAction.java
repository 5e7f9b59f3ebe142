package net.lorrerel.GUI.actions;

import com.dratetro.workgroup.actions.ActionUtils;
import com.dratetro.workgroup.gui.dialog.AvHistoryDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Collection;

import net.lorrerel.GUI.dialogs.HistoryDialog;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.JXDK.BasicVersionControlCommands;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.filters.VersionControlNodeFilters;
import net.lorrerel.common.Log;

/**
 * Action that shows the version history of the selected node in a history
 * dialog.
 */
public class HistoryAction
	extends AbstractNodeSelectionAction
{

	/**
	 * Filter that accepts only connected projects and links to sequences;
	 * all other nodes are accepted.
	 */
	private static class HistorNodeFilter implements NodeFilter {

		// we accept only this kind of mimetype
		NodeFilter intern = Filters.acceptMimeTypes(new InterplayMimeType[]{InterplayMimeType.SEQUENCE});

		/*
		 * (non javadoc)
		 * @see net.lorrerel.JXDK.filters.NodeFilter#accept(net.lorrerel.JXDK.Node)
		 */
		public boolean accept(Node node)
			throws CommandFailedException
		{			
			// Projects qualify only while connected.
			if (node instanceof ProjectNode) {

				// exclude normal offline projects
				return ((ProjectNode) node).isConnected();
			}
			
			// Links qualify only when they point to a sequence.
			if (node instanceof LinkNode) {

				// exclude non-supported mime types
				return intern.accept(node);
			}
			
			// Every other node type passes; type checks are left to the other filters combined
			// with this one.
			return true;
		}

		/*
		 * (non javadoc)
		 * @see net.lorrerel.JXDK.filters.NodeFilter#getKeys()
		 */
		public Collection getKeys() 
		{
			// The filter reads only the mime type attribute, so callers only need to fetch those
			// keys.
			return MimeTypeAttribute.getInstance().getKeys();
		}
	}
	
	// Constants:
	protected static final String ICON_RESOURCE = 
		"images/icon_history.png";
	
	protected static final String LARGE_ICON_RESOURCE =
		"images/icon_history_large.png";
	    
	/**
	 * Creates a new action.
	 */
	public HistoryAction()
	{
		// 72 is passed as the third superclass argument, where GetVersionAction passes -1.
		super(ICON_RESOURCE, LARGE_ICON_RESOURCE, 72);
		setShowsDialog(true);
	}

	// Documentation in superclass:
	protected String getNameLocalizationKey()
	{
		return "net.lorrerel.GUI.actions.HistoryAction.Name";
	}

	// Documentation in superclass:
	protected String getMnemonicLocalizationKey()
	{
		return "net.lorrerel.GUI.actions.HistoryAction.Mnemonic";
	}
	
	// Documentation in superclass:
	protected ActionEnableChecker createEnableChecker()
	{
	    return new NodeFilterEnableChecker(
	            Filters.and(getFilter(),VersionControlNodeFilters.folderVersioningFilter), false);
	}
	
	/**
	 * Subclasses can override this method to filter nodes even more
	 * @return the node filter used to accept nodes.
	 */
	protected NodeFilter getFilter()
	{
	    // Each step is combined with AND, so a node must pass every condition to be accepted.
	    NodeFilter filter = new ClassNodeFilter(BasicVersionControlCommands.class);
	    filter = Filters.and(filter, new HistorNodeFilter());
	    filter = Filters.and(filter, Filters.not(SearchUtilities.SEARCH_NODE_FILTER));
	    filter = Filters.and(filter, Filters.not(ActionUtils.getRenderedEffectAssetFileNodeFilter()));
	    return filter;
	}
	
	protected void showHistoryDialog(Frame parent, Node node)
	{
		try {
			// The second argument passed to AvHistoryDialog here is false.
			HistoryDialog dialog = new AvHistoryDialog(parent, false);
			dialog.setNode(node);
			dialog.show();
		} catch (CommandFailedException e) {
			Log.write(e);
		}
	}

	// Documentation in superclass:
	public void actionPerformed(ActionEvent event)
	{
		// Only the first selected node is shown; the enable checker is expected to keep the
		// selection non-empty.
		Node selNode = getSelectedNodes().get(0);
		showHistoryDialog(getParentFrame(event), selNode);
	}
}
