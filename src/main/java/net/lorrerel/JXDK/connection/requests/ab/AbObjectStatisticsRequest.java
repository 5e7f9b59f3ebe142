/*
 * Gathers object counts for the requested project and returns them as an ordered list of
 * ObjectStatistics. Servers with GET_DBOBJECT_STATS_COMMAND_CAPABLE run
 * NxNServer_GetDbObjectStats, and processCommandResults parses the XML it returns. Other servers
 * fall back to processOldServerCommandResults, which reads the project's ObjectCountTotal
 * property. Both lists begin with the same three unnamed entries in the same order, so a reader
 * can take them by position.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.commands.ObjectStatistics;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.ObjectStatisticsRequest;
import net.lorrerel.JXDK.connection.requests.ObjectStatisticsResponse;
import net.lorrerel.common.XMLHelper;

import org.xml.sax.SAXException;

/**
 * <p>ObjectStatisticsRequest的AB相关的实现</p>。
 *
 */
public class AbObjectStatisticsRequest extends ObjectStatisticsRequest {
	/**
	 * Element and attribute names read from the Stats XML returned by the server.
	 */
	private static final String OBJECTS_TAG = "objects";
	private static final String VERSIONS_TAG = "versions";
	private static final String MIMETYPE_TAG = "mimetype";
	private static final String TYPEATTRIBUTE_NAME = "type";

	public static final PropertyKey OBJECT_COUNT_TOTAL = PropertyKey.get("ObjectCountTotal", 0);
	private final AbRequestFactory requests;
	
	/**
	 * 创建一个实例, 给定的{@code AbRequestFactory}工厂完成工作。
	 * 
	 * @param requests 工厂
	 */
	public AbObjectStatisticsRequest(AbRequestFactory requests) {
		this.requests = requests;
	}

	@Override public ObjectStatisticsResponse execute() throws CommandFailedException {
		try {
			ProjectNode node = requests.cached(ProjectNode.class);
			boolean isNewServer = node.hasCapability(CapabilityType.GET_DBOBJECT_STATS_COMMAND_CAPABLE);
			AbObjectStatisticsResponse rv;
			if(isNewServer){
				// An empty ParamList is sent and a null handler passed; only the Stats string of
				// the reply is used.
				ParamList outparam =  node.runCommand(null, "NxNServer_GetDbObjectStats",new ParamList());
				String xmlValue = outparam.getString("Stats");
				rv = new AbObjectStatisticsResponse(processCommandResults(node, xmlValue));
			} else {
				/* Servers without the statistics command: the object count is
				 * read from the ObjectCountTotal property of the project.
				 */
				rv = new AbObjectStatisticsResponse(processOldServerCommandResults(node));
			}

			return rv;
		} catch (IOException e) {
			throw new CommandFailedException(e);
		} catch (SAXException e) {
			throw new CommandFailedException(e);
		}
	}
	private List<ObjectStatistics> processCommandResults(ProjectNode projectNode, String xml) throws IOException, SAXException, CommandFailedException {
		final XMLHelper root = XMLHelper.getDocumentRoot(xml); 
		List<ObjectStatistics> rv = new ArrayList<ObjectStatistics>();	
		// The first entry is 1 on this path and 0 on the old-server path. It is followed by
		// objects, then versions, then one entry per mimetype element.
		rv.add(new ObjectStatistics("", 1L));	
		// Non-numeric content makes parseLong throw NumberFormatException, which execute does not
		// convert.
		long objects = Long.parseLong(root.getChildByTagName(OBJECTS_TAG).getContent());	
		long versions = Long.parseLong(root.getChildByTagName(VERSIONS_TAG).getContent());
		rv.add(new ObjectStatistics("", objects));
		rv.add(new ObjectStatistics("", versions));
		XMLHelper[] tags = root.getChildrenByTagName(MIMETYPE_TAG);
		for (final XMLHelper tag : tags) {
			final String mimeType = tag.getAttribute(TYPEATTRIBUTE_NAME);
			long count = Long.parseLong(tag.getContent());
			// The server count for userentry is replaced by the number of children of the Everyone
			// folder minus one; 5 children give 4.
			if(mimeType.equalsIgnoreCase("userentry")){
				count = projectNode.getSpecialFolder(ProjectNode.FolderType.FOLDER_EVERYONE).children().size()-1;
			}
			rv.add(new ObjectStatistics(mimeType, count));
		}	
		return rv;
	}
	
	private List<ObjectStatistics> processOldServerCommandResults(ProjectNode projectNode) throws CommandFailedException {
        List<ObjectStatistics> rv = new ArrayList<ObjectStatistics>();    
        // The leading entry here is 0, set apart from the 1 used after the statistics command.
        rv.add(new ObjectStatistics("", 0L));    
        // The total comes from the project's ObjectCountTotal property, the only count this path
        // can give.
        long objects = projectNode.properties().getLong(OBJECT_COUNT_TOTAL);   
        rv.add(new ObjectStatistics("", objects));
        // version count is not available here
        rv.add(new ObjectStatistics("", -1L));    
        return rv;
    }
}
