/*
 * Checks out nodes listed in a drag-and-drop message, which may span several projects and servers.
 * The caller sets the message and an output file or directory. execute parses the message into
 * projects, logs in to each through a fresh connection, checks out that project's nodes with
 * AvCheckoutCmd, and logs out in a finally block. When an output file is set, only the first node
 * of each project is written to it and no Result is produced. Otherwise every node, plus a jpg
 * headframe where one exists, goes to the output directory and is described by a Result. All
 * results come back as one unmodifiable list.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.util.AvConnection;
import com.dratetro.workgroup.abplugins.util.DndMsg;
import com.dratetro.workgroup.abplugins.util.DndMsgProject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformFileUtilities;

public class AvDnDCheckoutCmd extends AvCommand<Object> {

	private static final Logger LOG = Logger.getLogger(AvDnDCheckoutCmd.class.getName());
	
	static final int RESPONSE_HANDLER_FREQUENCY = 10;

	private String message;

	private String outputDir;

	/**
	 * When non-null, this switches checkoutNodes to single-node mode for every project.
	 */
	private String firstOutputFile = null;

	/**
	 * Filled by init from the parsed message, and null until execute runs.
	 */
	private List<DndMsgProject> projectList = null;

	public static AvDnDCheckoutCmd create() {
		return CommandFactory.getInstance().createParam(
		        AvDnDCheckoutCmd.class);
	}

	public void setMessage(String m) {
		message = m;
	}

	public void setOutputFile(String path) {
		// The path is made absolute. A directory becomes the output directory; otherwise its
		// parent does. The full path is still stored as firstOutputFile, so even a directory path
		// turns on single-node mode.
		path = PlatformFileUtilities.toPlatformSpecificAbsolutePath(path);
		File f = new File(path);
		if (f.isDirectory()) {
			outputDir = path;
		} else {
			outputDir = f.getParent();
		}
		firstOutputFile = path;
	}

	public void setOutputDir(String path) {
	    // Null clears the directory. Unlike setOutputFile, this leaves firstOutputFile unchanged.
	    outputDir = (path != null)
	            ? PlatformFileUtilities.toPlatformSpecificAbsolutePath(path)
	            : null;
	}

	/**
	 * Result class contains information about a checked out node
	 */
	public static class Result {

        /**
         * Every field is filled from the message project and the checkout outcome. pwd holds the
         * password exactly as given in the message.
         */
        private String mobID;
        private String metadataType;
        private String filePath;
        private String headframePath;
        private String amName;
        private String dbName;
        private String userName;
        private String pwd;
        private String encFormat;
        private String tmName;

		/**
		 * The parameter order puts tmName right after amName, unlike the field order, and callers
		 * must follow the parameter order.
		 */
		protected Result(String mobID,
		                 String metadataType,
		                 String filePath,
		                 String headframePath,
		                 String amName,
		                 String tmName,
		                 String dbName,
		                 String userName,
		                 String pwd,
		                 String encFormat) {
		    this.mobID = mobID;
		    this.metadataType = metadataType;
		    this.filePath = filePath;
		    this.headframePath = headframePath;
		    this.amName = amName;
		    this.tmName = tmName;
		    this.dbName = dbName;
		    this.userName = userName;
		    this.pwd = pwd;
                    this.encFormat = encFormat;
		}

		public String getMobID() {
		    return mobID;
		}

		public String getMetadataType() {
		    return metadataType;
		}

		public String getFilePath() {
		    return filePath;
		}

		public String getHeadframePath() {
		    return headframePath;
		}

		public String getAMName() {
		    return amName;
		}

		public String getTMName() {
		    return tmName;
		}

		public String getDBName() {
		    return dbName;
		}

		public String getUserName() {
		    return userName;
		}

		public String getPWD() {
		    return pwd;
		}

		public String getEncryption() {
		    return encFormat;
		}

		@Override
		public String toString() {
		    return new ToStringHelper(this)
			    .append("mobID", mobID)
			    .append("metadataType", metadataType)
			    .append("filePath", filePath)
			    .append("headframePath", headframePath)
			    .append("amName", amName)
			    .append("tmName", tmName)
			    .append("dbName", dbName)
			    .append("userNname", userName)
			    // the password is masked, results are written to the log
			    .append("pwd", pwd != null ? "****" : null)
			    .append("Encryption", encFormat)
			    .toString();
		}
	}

	/**
	 * Replaces projectList with the parsed projects. A message that fails to parse raises
	 * CommandFailedException before any connection is opened.
	 */
	private void init(String msg) throws CommandFailedException {
		DndMsg p = new DndMsg();
		if (p.parse(msg)) {
			projectList = p.getProjectList();
		} else
			throw new CommandFailedException("Dnd Message error");
	}

	private ProjectNode connect(DndMsgProject p, AvConnection conn)
	        throws CommandFailedException {
		// Login uses the user, password and method from the message, and the project node comes
		// from the logged-in connection.
		conn.init(p.getServerName(), p.getProjectGUID());
		conn.login(p.getUser(), p.getPassword(), p.getMethod());
		return conn.getProjectNode();
	}

	private void disconnect(AvConnection conn) throws CommandFailedException {
		if (conn != null) {
			conn.logout();
		}
	}

	private List<Result> checkoutNodes(ResponseHandler handler,
	                                   DndMsgProject p,
	                                   ProjectNode projectNode)
	                                           throws CommandFailedException,
	                                           OperationVetoException {

		Iterator<String> monikerlist = p.getNodelist();
		List<Result> results = new ArrayList<Result>();

		// A project with no monikers aborts the whole command with a localized error. Results
		// gathered for earlier projects are then never returned.
		if (monikerlist.hasNext()) {
		    // If firstOutputFile is set, we should only checkout the first node.
		    if (firstOutputFile != null) {
			// Only the first moniker is used and the rest are ignored, so the result list stays
			// empty.
			String m = monikerlist.next();
			LOG.fine("Checking out " + m + ", to " + firstOutputFile);
			AvCheckoutCmd co = AvCheckoutCmd.create();
			co.setMoniker(m);
			co.setOutputFile(firstOutputFile);
			co.executeCheckOut(handler, projectNode);
		    } else {
			// Batch checkout to the outputDir
			List<String> idStrList = new ArrayList<String>();
			List<String> headframeList = new ArrayList<String>();
			List<String> tmpList = new ArrayList<String>();
			List<String> metadataList = new ArrayList<String>();
			while (monikerlist.hasNext()) {
				String m = monikerlist.next();
				AvCheckoutCmd co = AvCheckoutCmd.create();
				co.setMoniker(m);
				co.setOutputDir(outputDir);
				LOG.fine("outputDir: " + outputDir);
				// A failure of the main checkout is not caught here, so it propagates and ends the
				// command.
				DbNode n = co.executeCheckOut(handler, projectNode);
				String filepath = co.getOutputFile();
				LOG.fine("before checking out " + m + ", to " + filepath);
				LOG.fine("ID=" + n.getName());
				// The four lists get one entry per moniker in iteration order and are later joined
				// by index into Results. The node name serves as the mob ID.
				idStrList.add(filepath);
				tmpList.add(n.getName());
				metadataList.add(AvCommand.getSystemProperty(n, "MetadataType"));
				// A second checkout of the same moniker with type jpg fetches the headframe. If it
				// fails, an empty string is added so the lists stay the same length.
				try {
				    AvCheckoutCmd co2 = AvCheckoutCmd.create();
				    co2.setMoniker(m);
				    co2.setOutputDir(outputDir);
				    co2.setType("jpg");
				    co2.executeCheckOut(handler, projectNode);
				    filepath = co2.getOutputFile();
				    LOG.fine("Checking headframe out " + m + ", to " + filepath);
				    headframeList.add(filepath);       
				} catch (CommandFailedException e) {
				    LOG.fine("No headframe found for " + m);
				    headframeList.add("");
				} catch (OperationVetoException e) {
				    LOG.fine("No headframe found for " + m);
				    headframeList.add("");
				}
			}
			// Server names, database, user, password and method are the same for every node of the
			// project, and only the four list values differ per index.
			for (int i = 0; i < idStrList.size(); i++) {
				String filePath = idStrList.get(i);
				String headframePath = headframeList.get(i);
				String amName = p.getServerName();
				String tmName = p.getTMServerName();
				String mobID  = tmpList.get(i);
				String metadataType  = metadataList.get(i);
				String dbName = projectNode.getProjectName();
				String userName = p.getUser();
				String pwd = p.getPassword();
				String encFormat = p.getMethod();
                                Result result = new Result(mobID,
                                                           metadataType,
                                                           filePath,
                                                           headframePath,
                                                           amName,
                                                           tmName,
                                                           dbName,
                                                           userName,
                                                           pwd,
                                                           encFormat);
				// Result.toString masks the password, so this debug line does not log it in clear
				// text.
				LOG.fine(this.getClass().getName() + ": " + i + " = " + result);
			    results.add(result);
			    
			}
		    }
		} else {
		    String errorStr = net.lorrerel.GUI.GuiLocalization.getInstance().getString(
			    "com.dratetro.workgroup.abplugins.exception.NoMonikerFoundInDnDMessage");

		    LOG.severe(errorStr);
		    throw new CommandFailedException(errorStr);
		}

		return results;
	}

	public Object execute(ResponseHandler handler, Node node)
	        throws CommandFailedException, OperationVetoException {
		// In single-node mode the returned list is always empty, because checkoutNodes adds no
		// Result in that branch.
		return Collections.unmodifiableList(executeCheckOut(handler, node));
	}

	private List<Result> executeCheckOut(ResponseHandler handler, Node node)
	                throws CommandFailedException, OperationVetoException {
		// A null handler is replaced so that every nested checkout receives one.
		if (null == handler) {
			handler = new ResponseHandler();
		}
		LOG.fine("AvDnDCheckout::executeCheckout(" + handler + " ," + node + ")");
		LOG.fine("dndMsg=" + message);
		LOG.fine("outputDir=" + outputDir);
		LOG.fine("outputFile=" + firstOutputFile);
		// A null or empty message fails with a localized error before any parsing or connecting.
		if (message == null || message.length() == 0 ) {
		    String errorStr = net.lorrerel.GUI.GuiLocalization.getInstance().getString(
			    "com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
		    LOG.severe(errorStr);
		    throw new CommandFailedException(errorStr);
		}
		init(message);
		List<Result> resultList = new ArrayList<Result>();
		// Projects are processed in order, each with its own connection. An exception stops the
		// loop, but the finally block still logs out of the current connection.
		for (DndMsgProject project : projectList) {
			AvConnection conn = null;
			try {
				conn = new AvConnection();
				ProjectNode pNode = connect(project, conn);
				List<Result> results = checkoutNodes(handler, project, pNode);
				resultList.addAll(results);
			} finally {
				try {
					if (null != conn) {
						disconnect(conn);
					}
				} catch (Exception e2) {
					LOG.log(Level.SEVERE, "Exception during disconnect", e2);
				}
			}
		}
		LOG.fine("resultList.size()=" + resultList.size());
		return resultList;
	}

	@Override
	public Object clone() {
		// The clone gets its own list, so adding or removing projects in one copy leaves the other
		// alone. The DndMsgProject objects themselves are still shared.
		AvDnDCheckoutCmd clone = (AvDnDCheckoutCmd) super.clone();

		if (projectList != null) {
			clone.projectList = new ArrayList<DndMsgProject>(projectList);
		}

		return clone;
	}

}
