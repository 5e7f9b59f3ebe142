/*
 * Base for nodes that stand for one revision of a database node. It supplies history-specific
 * property statistics and a path built from the parent's path, and leaves time and comment to
 * subclasses.
 */
package net.lorrerel.JXDK;

public abstract class HistoryNode extends DbNode
		{
		protected HistoryNode(final net.lorrerel.JXDK.connection.RequestFactory requests, final net.lorrerel.JXDK.Node parent)
			{
			super(requests, parent);
			}

		net.lorrerel.JXDK.DbNodeProperties createProperties()
			{
			return new net.lorrerel.JXDK.DbNodeProperties(this, net.lorrerel.JXDK.cache.CacheStatistics.HISTORY_INSTANCE);
			}

		public String getPath() 
			throws net.lorrerel.JXDK.CommandFailedException
			{
			java.lang.String parentPath;
			net.lorrerel.JXDK.DefaultNode parentNode = (net.lorrerel.JXDK.DefaultNode) getParent();
			if(parentNode != null)
					{
				parentPath = parentNode.getPath();
				// Adds one separator unless the parent path already ends in one. For example,
				// parent "/a/b" gives "/a/b/" + name, while parent "/" stays "/".
				if(!parentPath.endsWith("/"))
					parentPath = parentPath + "/";
				}
			else
				parentPath = "";
			return parentPath + getName();
			}
		
		public abstract net.lorrerel.common.Instant getTime() 
			throws net.lorrerel.JXDK.CommandFailedException;
		
		public abstract String getComment() throws net.lorrerel.JXDK.CommandFailedException;

		public int getFlags()
			{
			return 0;
			}
		public net.lorrerel.JXDK.DbNode getDbParent() throws net.lorrerel.JXDK.CommandFailedException
			{
			// Skips the immediate parent to reach the node above it, which must be a DbNode.
			return (net.lorrerel.JXDK.DbNode) getParent().getParent();
			}

		}
