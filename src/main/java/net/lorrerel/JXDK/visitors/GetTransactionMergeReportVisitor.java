package net.lorrerel.JXDK.visitors;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.GetMergeReportCommand;
import net.lorrerel.JXDK.commands.GetTransactionMergeReportCommand;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.merge.MergeReport;

/**
 * Derived from GetMergeReportVisitor, determines and returns a list
 * of conflicts within a transaction directory.
 * @see net.lorrerel.JXDK.visitors.GetMergeReportVisitor
 */
public class GetTransactionMergeReportVisitor extends GetMergeReportVisitor
{
    /** 
     * CONSTRUCTOR
     * @param handler   The response handler to use for this request.
     * @param param     The getMergeReport command parameters (path, recursive operation, etc)
     */
	public GetTransactionMergeReportVisitor(ResponseHandler handler, GetTransactionMergeReportCommand param) {
		// The command is stored by the superclass; getTransactionParam casts it back to the
		// transaction type.
		super( handler, param );
	}
	
    /** Returns cached parameter object. */
    public GetTransactionMergeReportCommand getTransactionParam() {
        return (GetTransactionMergeReportCommand) getParam();
    }    
		
	/**
	 * Creates report for given node.
	 *
	 * @pre node != null
	 */
	@Override
	protected MergeReport createMergeReport(DbNode node)
		throws CommandFailedException,
			   OperationVetoException
	{            		
		final GetMergeReportCommand param = getParam();
        final ProjectConnection connection = node.getConnection();
		final ProjectNode project = JXDKUtilities.getProjectNode(node);
        // The conflict query is made per project, so a node with no project node cannot be
        // reported on.
        if (project==null) {
            throw new NullPointerException("baseNode == null");
        }		
		// The report is rooted at the configured local merge directory, not at the node's own
		// local path.
		String localpath = param.getLocalMergeDirectory();
		ParamList inParams = new ParamList();
		// The server is asked only for conflicts, so the report lists only conflicting items.
		inParams.set("ConflictsOnly", true);
		inParams.set("PropertyList", createPropertyList() );
        
        //make a call to the server to get the list of conflicts
        List conflictList = getConflictList(getResponseHandler(), inParams, connection, project);
                
        //fill our MergeReport object with the conflict list and return it as a result
        MergeReport conflictReport = new MergeReport(localpath, connection, project);
        fillMergeReport(conflictList, conflictReport, connection, localpath);
        // The report is sorted after it is filled, so callers get ordered entries.
        conflictReport.sort();
        return conflictReport;
	}
}
