package net.lorrerel.GUI.model.filters;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DefaultNode;
import net.lorrerel.JXDK.DeletedFileNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.HistoryContainerNode;
import net.lorrerel.JXDK.MessengerNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.SystemFileNode;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Factory for node filters used by the views.
 */
public final class ViewFilterFactory {
	/**
	 * Values 1 to 3 are declared here but not read by this class.
	 */
	public static final int USERGROUP_FILTER = 1;
	public static final int USER_FILTER = 2;
	public static final int USER_AND_USERGROUP_FILTER = 3;

	private ViewFilterFactory() {
	}

	public static ViewNodeFilter and(NodeFilter filter1, NodeFilter filter2) {
		return new AndCompositeNodeFilter(filter1, filter2);
	}

	public static ViewNodeFilter or(NodeFilter filter1, NodeFilter filter2) {
		return new OrCompositeNodeFilter(filter1, filter2);
	}

	public static NodeFilter createSearchNodeFilter(Node rootNode,
			NodeFilter defaultFilter) {
		// A null default filter gives only the search filter.
		if (defaultFilter != null) {
			return and(new SearchViewFilter(rootNode), defaultFilter);
		}
		return new SearchViewFilter(rootNode);
	}

	/**
	 * Creates a filter only accepting {@link UserNode}s.
	 * 
	 * @return {@link NodeFilter}
	 */
	public static NodeFilter createUserNodeFilter(){
		return new ClassNodeFilter(UserNode.class);
	}
	
	/**
	 * Creates a filter only accepting {@link UserGroupNode}s.
	 * 
	 * @return {@link NodeFilter}
	 */
	public static NodeFilter createUserGroupNodeFilter(){
		return new ClassNodeFilter(UserGroupNode.class);
	}
	
	/**
	 * Creates an filter accepting {@link UserBaseNode}s, where
	 * {@link UserBaseNode} is the abstraction of {@link UserNode} and
	 * {@link UserGroupNode}.
	 * 
	 * @return {@link NodeFilter}
	 */
	public static NodeFilter createUserAndUserGroupNodeFilter(){
		return new ClassNodeFilter(UserBaseNode.class);
	}

	/**
	 * 
	 * @return the default filter
	 */
	public static ClassNodeFilter createDefaultClassNodeFilter() {
		// Package-private DefaultNodeFilter is exposed here through its ClassNodeFilter type.
		return new DefaultNodeFilter();
	}


	/****************************************************************************************************
	 * Filters shown in the views.
	 *  Rejects {@link SystemFileNode}, {@link SystemFolderNode}, {@link DeletedItemsFolderBaseNode}
	 * and {@link DeletedFileNode} unless the root is a system or deleted items folder.
	 */
	private static class SearchViewFilter extends ClassNodeFilter {
		private static final long serialVersionUID= 1L;
		private SearchViewFilter(Node root) {
			setRootNode(root);
		}

		/**
		 * Calling this again only adds rules, so earlier root-dependent rejections stay in place.
		 */
		public void setRootNode(Node root) {
            accept(DefaultNode.class);
			reject(HistoryContainerNode.class);
			reject(MessengerNode.class);
			// Searches rooted in a system or deleted items folder must show their own contents.
			if (root instanceof SystemFolderNode
					|| root instanceof DeletedItemsFolderBaseNode) {
				// do nothing
			} else {
				reject(SystemFileNode.class);
				reject(SystemFolderNode.class);
				reject(DeletedItemsFolderBaseNode.class);
				reject(DeletedFileNode.class);
			}
		}
	}
	
	
	/**********************************************************************************************************************
	 * Helper classes for filters
	 */
	
	/**
	 * Filter class for combining node filters.
	 */
	private static class AndCompositeNodeFilter extends AbstractViewNodeFilter implements PropertyChangeListener{
		/**
		 * Any change event from either part is sent on as a filters-changed event.
		 */
		NodeFilter filter1;
		NodeFilter filter2;
		
		public AndCompositeNodeFilter(NodeFilter filter1, NodeFilter filter2) {
			if (filter1==null){
				throw new NullPointerException("filter1");
			}
			if (filter2==null){
				throw new NullPointerException("filter2");
			}	
			this.filter1 = filter1;
			this.filter2 = filter2;
			installListener(filter1);
			installListener(filter2);
		}
		
		private void installListener(NodeFilter filter){
			if (filter instanceof ViewNodeFilter) {
				((ViewNodeFilter) filter).addPropertyChangeListener(this);
			}
		}

		public boolean accept(Node node) throws CommandFailedException {
			// The second filter is asked only if the first accepts.
			return (filter1.accept(node) && filter2.accept(node));
		}
		
	    public Collection getKeys(){
	    	return Filters.getKeys(filter1, filter2);
	    }
	    
		public void propertyChange(PropertyChangeEvent evt) {
			fireFiltersChanged();
		}
	}
	
	/**
	 * Or version for combining node filters.
	 */
	private static class OrCompositeNodeFilter extends AndCompositeNodeFilter{

		public OrCompositeNodeFilter(NodeFilter filter1, NodeFilter filter2) {
			super(filter1, filter2);
		}
		
		public boolean accept(Node node) throws CommandFailedException {
			// The second filter is asked only if the first rejects.
			return (filter1.accept(node) || filter2.accept(node));
		}		
	}

}
