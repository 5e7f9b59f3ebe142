package net.lorrerel.GUI.dialogs.merge;

import java.io.File;
import java.util.StringTokenizer;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.merge.DataType;
import net.lorrerel.JXDK.merge.MergeConflict;
import net.lorrerel.JXDK.merge.MergeData;
import net.lorrerel.JXDK.merge.MergeReport;
import net.lorrerel.JXDK.merge.MergeResult;
import net.lorrerel.JXDK.merge.ResultType;
import net.lorrerel.common.Log;

public class MergeUtilities
{
	protected MergeUtilities() { }

	/**
	 * For a history node the path runs through its database parent rather than its own parent.
	 */
	public static DbNode getParent(DbNode node) throws CommandFailedException
	{
		if (node instanceof HistoryNode)
			node = ((HistoryNode)node).getDbParent();
		return (DbNode)node.getParent();
	}

	public static DbNode getDbNode(MergeConflict obj, DataType type)
	{
		MergeData data = obj.getData(type);
		if (data != null && data.getDbNode() != null)
			return data.getDbNode();
		return null;
	}

	/**
	 * Resolves a history entry to the node it belongs to. If that lookup fails, the error is
	 * logged and the history node itself is returned.
	 */
	public static DbNode getVersionControlNode(MergeConflict obj, DataType type)
	{
		DbNode node = getDbNode(obj, type);
		if (node instanceof HistoryNode)
		{
			try
			{
				node = ((HistoryNode)node).getDbParent();
			}
			catch (CommandFailedException cfe)
			{
				Log.write(cfe);
			}
		}
		return node;
	}

	public static boolean isAbstractAsset(MergeConflict obj, DataType type)
	{
		Node node = MergeUtilities.getVersionControlNode(obj, type);
		return node instanceof AbstractAssetFileNode;
	}

	public static boolean isFileNode(MergeConflict obj, DataType type)
	{
		Node node = MergeUtilities.getVersionControlNode(obj, type);
		return node instanceof FileNode;
	}

	public static String getDbPath(DbNode node) throws CommandFailedException
	{
		String path = node.getDbPath();
		// Drops one trailing slash but keeps the root "/" as it is.
		if (path.length() > 1 && path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return path;
	}

	/**
	 * Returns the dbPath for the TARGET_BRANCH_TYPE node of a merge conflict,
	 * or the dbPath for the SOURCE_BRANCH_TYPE node if there is no target node.
	 * @param obj the merge conflict
	 * @return Returns the dbPath for this object
	 * @throws CommandFailedException if the dbPath could not be retrieved
	 */
	public static String getDbPath(MergeConflict obj) throws CommandFailedException
	{
		DbNode node = getDbNode(obj, DataType.TARGET_BRANCH_TYPE);
		if (node == null)
		{
			// no node for the target branch, try the source branch
			node = getDbNode(obj, DataType.SOURCE_BRANCH_TYPE);
			if (node == null)
				throw new AssertionError("No indentifier for MergeReportObject: " + obj);
		}
		return getDbPath(node);
	}

	/**
	 * Examples: "/a/b/" gives "/a", "/a" gives "/", "/" gives null, and "a" with no slash gives
	 * null.
	 */
	public static String getParentPath(String path)
	{
		if (path.equals("/"))
			return null;

		if (path.length() > 1 && path.endsWith("/"))
			path = path.substring(0, path.length() - 1);

		int index = path.lastIndexOf('/');
		if (index == -1)
			return null;

		path = path.substring(0, index);
		return (path.length() == 0) ? "/" : path;
	}

	public static String getName(DbNode node) throws CommandFailedException
	{
		return node.properties().getString(PropertyKey.NAME_DIRECT);
	}

	public static String mergePath(DbNode currentNode, DbNode otherNode)
		throws CommandFailedException
	{
		String name  = getName(currentNode);
		String name2 = getName(otherNode);

		String path = getDbPath(currentNode);
		String path2 = getDbPath(otherNode);

		// Both paths are cut at the last occurrence of each node's name, which leaves the parent
		// directory part, trailing slash included.
		path = path.substring(0, path.lastIndexOf(name));
		path2 = path2.substring(0, path2.lastIndexOf(name2));

		if (!path.equals(path2))
		{
			// join the path names minus the file/directory names
			String result = mergePath(path, path2);

			if (result.length() != 0)
				result += "/";
			result += name2;

			if (!result.startsWith("/"))
				result = "/" + result;
			// The result uses the platform file separator, so it is for display or local file use
			// rather than a database path.
			result = result.replace("/", File.separator);
			return result;
		}
		else
		{
			return name2;
		}
	}

	/**
	 * Walks both paths segment by segment and keeps the second path's segment wherever the first
	 * has run out or the two differ. Segments that match are dropped.
	 */
	private static String mergePath(String path, String path2)
	{
		StringBuffer buffer = new StringBuffer();

		StringTokenizer st = new StringTokenizer(path, "/");
		StringTokenizer st2 = new StringTokenizer(path2, "/");

		while (st.hasMoreTokens() || st2.hasMoreTokens())
		{
			String token = null;
			String token2 = null;
			if (st.hasMoreTokens())
				token = st.nextToken();
			if (st2.hasMoreTokens())
				token2 = st2.nextToken();

			if ((token == null || !token.equals(token2) && token2 != null))
			{
				buffer.append("/");
				buffer.append(token2);
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns true if and only if all conflicts are solved.
	 * A conflict is solved if its related merge result is not null, a structure
	 * conflict does not have its structure result type set to <code>ResultType.MANUAL_TYPE</code>,
	 * and a content conflict has a content file or the content result type
	 * <code>ResultType.CLEAR_TYPE</code>.
	 * @param report the associated MergeReport
	 * @return true if all conflicts have been solved, otherwise false
	 */
	public static boolean allConflictsSolved(MergeReport report)
	{
		for (int i = 0; i < report.length(); i++)
		{
			MergeConflict obj = report.get(i);
			MergeResult result = obj.getResult();
			if (result == null)
			{
				return false;
			}
			else
			{
				// A structure conflict still marked for manual resolution counts as open. A
				// content conflict needs either a content file or a clear result.
				if (obj.isStructureConflict())
				{
					if (obj.getStructureResultType() == ResultType.MANUAL_TYPE)
						return false;
				}
				if (obj.isContentConflict())
				{
					if (result.getContentFile() == null &&
						result.getContentResultType() != ResultType.CLEAR_TYPE)
					{
						return false;
					}
				}
			}
		}
		return true;
	}
}
