/*
 * Virtual node that holds the history entries of a database node. getInstance hands out one
 * container per parent through a shared cache. Each container builds its HistoryStructureCache
 * once, at construction, from the parent, and children exposes that cache, so repeated lookups for
 * the same parent reuse the same loaded history.
 */
package net.lorrerel.JXDK;

import java.util.Map;

/**
 * 
 * Implementation of HistoryContainer node
 * Contains History nodes, which point to revisions of the parent node over time
 * 
 */
public class HistoryContainerNode extends VirtualNode
		{
		public static final String NAME = "NxN:History";
		/**
		 * Weak keys drop an entry once the parent is unreferenced elsewhere. Soft values let the
		 * garbage collector reclaim a container under memory pressure, after which getInstance
		 * builds a new one.
		 */
		private static final Map<net.lorrerel.JXDK.Node, net.lorrerel.JXDK.HistoryContainerNode> nodeCache;

		private net.lorrerel.JXDK.cache.StructureCache structureCache;


		private HistoryContainerNode(final net.lorrerel.JXDK.Node parent)
			{
			super(parent);
			structureCache = createStructureCache();
			}

		static HistoryContainerNode getInstance(final net.lorrerel.JXDK.Node parent)
			{
			// ReferenceMap is not synchronized, so the lookup and insert run under the map's lock
			// to keep one container per parent.
			synchronized(nodeCache)
				{
				net.lorrerel.JXDK.HistoryContainerNode result = nodeCache.get(parent);
				if(result == null)
					{
					result = new net.lorrerel.JXDK.HistoryContainerNode(parent);
					nodeCache.put(parent, result);
					}
				return result;
				}
			}

		public void accept(final net.lorrerel.JXDK.NodeVisitor visitor) 
			throws CommandFailedException,
			OperationVetoException
			{
			visitor.visitHistoryContainer(this);
			}

		net.lorrerel.JXDK.cache.StructureCache createStructureCache()
			{
			// The parent must be a DbNode, or this cast throws ClassCastException.
			return new net.lorrerel.JXDK.cache.HistoryStructureCache(this, (net.lorrerel.JXDK.DbNode) parent);
			}

		public String getName()
			{
			return NAME;
			}

		public String getDisplayName()
			{
			return net.lorrerel.JXDK.JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.HistoryContainerNode.getDisplayName.history");
			}

		public net.lorrerel.JXDK.Children children()
			{
			return new net.lorrerel.JXDK.StructureCacheChildren(structureCache);
			}

		static
			{
			// weak keys, soft values
			nodeCache = new org.apache.commons.collections15.map.ReferenceMap<net.lorrerel.JXDK.Node, net.lorrerel.JXDK.HistoryContainerNode>(org.apache.commons.collections15.map.ReferenceMap.WEAK,
					org.apache.commons.collections15.map.ReferenceMap.SOFT);
			}
		}
