/*
 * Base for visitors that build a merge report for one database node. visitDbItem clears any
 * previous report, then stores whatever the subclass's createMergeReport returns, which callers
 * read through getMergeReport. Subclasses get two helpers: getConflictList pages
 * "GetConflictReport" results from the server until the last block, and fillMergeReport turns
 * those entries into MergeConflict objects, folding consecutive entries that refer to the same
 * node into one conflict. createPropertyList names the properties a subclass may request.
 */
package net.lorrerel.JXDK.visitors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.GetMergeReportCommand;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.merge.DataType;
import net.lorrerel.JXDK.merge.MergeConflict;
import net.lorrerel.JXDK.merge.MergeReport;
import net.lorrerel.JXDK.merge.MergeReportData;

public abstract class GetMergeReportVisitor extends ResponseHandlerVisitor {

	private MergeReport mergeReport;
	private final GetMergeReportCommand param;

	protected GetMergeReportVisitor(ResponseHandler responseHandler, GetMergeReportCommand param) {
		super(responseHandler);

		if (param == null)
			throw new NullPointerException("param == null");

		this.param = param;
	}

	@Override
	public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {

		// Resetting first means that if createMergeReport throws, getMergeReport returns null
		// instead of an earlier node's report.
		resetMergeReport();

		MergeReport report = createMergeReport(node);
		setMergeReport(report);
	}

	public GetMergeReportCommand getParam() {
		return param;
	}
	
	protected abstract MergeReport createMergeReport(DbNode dbNode) throws CommandFailedException, OperationVetoException;		
	
	protected final void setMergeReport(MergeReport mergeReport) {
		this.mergeReport = mergeReport;
	}

	protected final void resetMergeReport() {
		setMergeReport(null);
	}

	public final MergeReport getMergeReport() {
		return mergeReport;
	}
	
	/**
	 * Sends the same command and params repeatedly until a reply has LastBlock true, appending
	 * each reply's Conflict entries in order. Example: replies of 3 then 2 conflicts give a list
	 * of 5, with progress events of 0 then 3. The end event is sent in finally.
	 */
	protected List getConflictList(ResponseHandler handler, ParamList params, ProjectConnection connection, DbNode node) throws CommandFailedException, OperationVetoException {
		
		List conflictList = new ArrayList();
		String command = "GetConflictReport";
		
		try {
			
			handler.fireOperationEvent(node, "GetConflictReport", true, 1);
			
			ParamList outParams = null;
		
			do{
				
				handler.fireOperationProgressEvent(node, "GetConflictReport", conflictList.size());
				
				outParams = connection.runCommand(node.getHandle(), command, params);

				int count = outParams.getCount("Conflict");
				for (int i=0; i<count; i++) {
					ParamList conflict = (ParamList) outParams.get("Conflict", i);
					conflictList.add(conflict);
				}
			
			} while (outParams.getBoolean("LastBlock") != true);
		
		} finally {
			handler.fireOperationEvent(node, "GetConflictReport", false);
		}
		
		return conflictList;
	}
	
	/**
	 * Each conflict holds an ObjectList whose objects are tagged current, common or other
	 * (case-insensitive). Objects are parsed with the given connection, or else with the report's
	 * target or source project connection. The last current or other object decides match: true
	 * when its node handle equals the previous handle of that kind, which is kept across
	 * conflicts.
	 */
	protected void fillMergeReport(List conflictList, MergeReport mergeReport, ProjectConnection connection, String localpath) throws CommandFailedException {
		
		MergeConflict lastObject = null;
		Handle lastCurrentHandle = Handle.INVALID_HANDLE;
		Handle lastOtherHandle = Handle.INVALID_HANDLE;
		
		for(int j=0;j<conflictList.size();j++) {
			MergeReportData currentData = null;
			MergeReportData otherData = null;
			MergeReportData commonData = null;
			boolean match = false;
			ParamList conflict = (ParamList)conflictList.get(j);
			ParamObjectList objects = (ParamObjectList)conflict.get("ObjectList");
										
			for(int y=0;y<objects.length();y++){
				
				ParamObject paramObject = objects.get(y);
				PropertyList properties = paramObject.getPropertyList();
				String type = properties.getString(PropertyKey.get("VersionType", 0));
				
				if(type.equalsIgnoreCase("current")){
					if(connection != null){
						currentData =  parseObject(paramObject, connection);	
					}else{
						currentData =  parseObject(paramObject, mergeReport.getTargetProject().getConnection());
					}
					
					DbNode node = currentData.getDbNode();
					if(node != null && node.getHandle().equals(lastCurrentHandle)){
						match = true;
					} else if(node != null){
						match = false;
						lastCurrentHandle = node.getHandle();
					}else{
						match = false;
					}
					
					// When the report has no target project yet, it takes the project of the first
					// current node.
					if(mergeReport.getTargetProject() == null){
						ProjectNode targetProject = JXDKUtilities.getProjectNode(node);
						mergeReport.setTargetProject(targetProject);
					}

				}else if(type.equalsIgnoreCase("common")){							
					if(connection != null){
						commonData =  parseObject(paramObject, connection);	
					}else{
						commonData =  parseObject(paramObject, mergeReport.getTargetProject().getConnection());
					}
				}else if(type.equalsIgnoreCase("other")){
					if(connection != null){
						otherData =  parseObject(paramObject, connection);
					}else{						
						otherData = parseObject(paramObject, mergeReport.getSourceProject().getConnection());
					}
	
					DbNode node = otherData.getDbNode();
					
					// A history entry is compared through its parent node, so several versions of
					// one item count as the same object.
					if(node instanceof HistoryNode) {
						node = ((HistoryNode) node).getDbParent();
					}
							
					if(node != null && node.getHandle().equals(lastOtherHandle)){
						match = true;
					} else if(node != null) {
						match = false;
						lastOtherHandle = node.getHandle();
					}else{
						match = false;
					}

					if (mergeReport.getSourceProject() == null){
						ProjectNode sourceProject = JXDKUtilities.getProjectNode(node);
						mergeReport.setSourceProject(sourceProject);
					}
				}
			}//y
			
			String conflictType = conflict.getString("ConflictType");
			
			ParamList changeList = (ParamList)conflict.get("ChangeList");
			// A matching conflict is folded into the previous MergeConflict. For "content"
			// conflicts the common data is replaced; otherwise each side's data is set only if it
			// is still empty. A non-match starts a new MergeConflict in the report.
			if(match){
				
				lastObject.addChangeList(changeList);
				lastObject.calcFlags(conflictType);
				if(conflictType.equalsIgnoreCase("content")){
					lastObject.setData(DataType.COMMON_BRANCH_TYPE, commonData);								
				}else{
					//first object has more precedence over the others
					if(otherData != null && lastObject.getData(DataType.SOURCE_BRANCH_TYPE) == null){
						lastObject.setData(DataType.SOURCE_BRANCH_TYPE, otherData);
					}
					if(currentData != null && lastObject.getData(DataType.TARGET_BRANCH_TYPE) == null){
						lastObject.setData(DataType.TARGET_BRANCH_TYPE, currentData);
					}
					if(commonData != null && lastObject.getData(DataType.COMMON_BRANCH_TYPE) == null){
						lastObject.setData(DataType.COMMON_BRANCH_TYPE, commonData);
					}							
				}
				
			}else{
				
				lastObject = new MergeConflict(currentData, otherData, commonData, changeList, conflictType, localpath);
				
				lastObject.setMergeReport(mergeReport);
				
				mergeReport.add(lastObject);									
			}								
		}
	}
	
	/**
	 * Resolves the handle to a DbNode and fails with CommandFailedException if none is found.
	 * Properties come from the first key named PropertyList (case-insensitive) when its value is a
	 * PropertyList; otherwise the object's whole list is used, and the loop stops at the first
	 * such key either way.
	 */
	private static MergeReportData parseObject(ParamObject paramObject, ProjectConnection connection) throws CommandFailedException {
		
		DbNode node = DbNode.createFromHandle(connection,paramObject.getHandle());
		if(node == null){
			throw new CommandFailedException("Object "+paramObject.getHandle()+" not found.");
		}
		PropertyList list = paramObject.getPropertyList();
		
		PropertyList properties = list;
		
		for(Iterator keyIter = list.keySet().iterator(); keyIter.hasNext();) {
			PropertyKey key = (PropertyKey) keyIter.next();
			if (!key.getPropertyName().equalsIgnoreCase("PropertyList"))
				continue;

			Object subList = list.get(key);
			if (subList instanceof PropertyList)
				properties = (PropertyList) subList;

			break;
		}
		
		return new MergeReportData(node, properties);
	}

	/**
	 * Builds a fresh list on each call, holding keys only, with no values.
	 */
	protected PropertyList createPropertyList() {
		PropertyList propList = new PropertyList();
		propList.putKey(PropertyKey.DBPATH_DIRECT);
		propList.putKey(PropertyKey.SFSZ_DIRECT);
		propList.putKey(PropertyKey.SMOT_DIRECT);
		propList.putKey(PropertyKey.SERVERPATH_DIRECT);
		propList.putKey(PropertyKey.NAME_DIRECT);
		propList.putKey(PropertyKey.CHANGEDBY_DIRECT);
		propList.putKey(PropertyKey.CHECKINCOMMENT_DIRECT);
		propList.putKey(PropertyKey.CHECKOUTCOMMENT_DIRECT);
		propList.putKey(PropertyKey.MIMETYPE_INHERIT);
		propList.putKey(PropertyKey.SERVERPREVIEWPATH_DIRECT);
			
		return propList;
	}
}
