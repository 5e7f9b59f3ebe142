/*
 * Static wrappers that cast a Node to DbNode and read or write settings through InterplayUtil and
 * TmUtil, plus one error-reporting helper. Transfer presets are stored in one configuration
 * property as serialized presets joined by '~', and the getter and setter read and write that same
 * key. Remote workgroups are gathered from three remote host classes into "host:type" strings. A
 * Node argument that is not a DbNode makes the cast throw.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.gui.model.WorkgroupTransferPreset;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHost;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostClass;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostUtil;
import com.dratetro.workgroup.tm.TmUtil;
import com.dratetro.workgroup.util.InterplayUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Log;

import org.jetbrains.annotations.NonNls;

/** 
 * A set of wrapper functions to access the Interplay API.
 */

public class AvPluginUtils {
    public static int MSG_DIALOG = 0;
    public static int MSG_ADMIN = 1;

    public static List getWorkgroupTransferPresets(Node n) throws CommandFailedException  {
		List presetList = new LinkedList();
		
		// get the configuration preset string
		String presetString = "";
 		// A null or empty property gives an empty list. Otherwise each '~'-separated piece becomes
 		// one WorkgroupTransferPreset, so "a~b" gives two presets.
 		presetString = InterplayUtil.getAvidConfigurationPropertyValue(DbNode.class.cast(n), "com.dratetro.workgroup.TransferPresets");

		// unpack the string into a list
		if ( (presetString != null) && (presetString.length() > 0) ) {
			// The backslash escapes the tilde for the regex. String.split drops trailing empty
			// pieces, so a value ending in '~' adds no blank preset.
			String[] presets = presetString.split("\\~");
			for (int i = 0; i < presets.length; i++) {
				WorkgroupTransferPreset p = new WorkgroupTransferPreset(presets[i]);
				presetList.add(p);
			}
		}
		
		return presetList;
	}
	
	public static void setWorkgroupTransferPresets(Node n, List presetList) throws CommandFailedException  {
		StringBuffer presetListBuf = new StringBuffer();

		// turn the list of transferpresets into a string
		Iterator i = presetList.iterator();
		// Each preset is followed by '~', and its isNew flag is cleared as it is serialized,
		// before the property write below.
		while (i.hasNext()) { 
			WorkgroupTransferPreset p = (WorkgroupTransferPreset) i.next();
			presetListBuf.append(p.serializedString());
			presetListBuf.append('~');
			p.isNew = false;
		}
		
		String presetString;
		// The trailing separator is cut off, so presets A and B are stored as "A~B". An empty list
		// stores an empty string, which the getter reads back as no presets.
		if (presetListBuf.length() > 0)
			presetString = presetListBuf.substring( 0, presetListBuf.length()-1);
		else
			presetString = "";

		// save the string into the configuration key		
		InterplayUtil.setAvidConfigurationPropertyValue(DbNode.class.cast(n), "com.dratetro.workgroup.TransferPresets", presetString);
	}

	public static List getRemoteWorkgroups(Node n) throws CommandFailedException {
		List workgroupList = new LinkedList();
		try {
 			// Hosts are queried in a fixed order: Alienbrain, then MediaManager, then
 			// TransferManager, and the result keeps that order. Any exception, including a failed
 			// cast of n, is rethrown wrapped in CommandFailedException.
 			List remoteHostList = RemoteHostUtil.getRemoteHostList((DbNode)n, RemoteHostClass.toHostClass("Alienbrain")); 
			addServersToList(workgroupList, remoteHostList, "Alienbrain");
 			remoteHostList = RemoteHostUtil.getRemoteHostList((DbNode)n, RemoteHostClass.toHostClass("MediaManager")); 
			addServersToList(workgroupList, remoteHostList, "MediaManager");
 			remoteHostList = RemoteHostUtil.getRemoteHostList((DbNode)n, RemoteHostClass.toHostClass("TransferManager")); 
			addServersToList(workgroupList, remoteHostList, "TransferManager");
		} catch (Exception e) {
			throw new CommandFailedException(e);
		}
		return workgroupList;
	}

	/**
	 * Appends one entry per host. Alienbrain hosts give "host:Alienbrain:database"; every other
	 * type gives "host:type", for example "srv1:TransferManager".
	 */
	private static void addServersToList(List targetList, List sourceList, @NonNls String hostTypes) {
		Iterator i = sourceList.iterator();
		while (i.hasNext()) {
			RemoteHost item = (RemoteHost)i.next();
			if (hostTypes.equals("Alienbrain")) {
				targetList.add(item.getHostName()+":"+hostTypes+":"+item.getDatabaseName()); 
			} else if (hostTypes.equals("MediaManager")) {
				targetList.add(item.getHostName()+":"+hostTypes);
			} else {
				targetList.add(item.getHostName()+":"+hostTypes);
			}
		}			
	}

	/**
	 * Each accessor from here on casts n to DbNode outside any try, so a node of another kind
	 * throws ClassCastException rather than CommandFailedException.
	 */
	public static String getPrimaryTmServer(Node n) throws CommandFailedException {
		return TmUtil.getPrimaryTmServer(DbNode.class.cast(n));
	}

	public static void setPrimaryTmServer(Node n, @NonNls String s) throws CommandFailedException {
		TmUtil.setPrimaryTmServer(DbNode.class.cast(n), s );
	}

	public static String getTmServer(Node n) throws CommandFailedException {
		return TmUtil.getTmServer(DbNode.class.cast(n));
	}

	public static void setTmServer(Node n, @NonNls String s) throws CommandFailedException {
		TmUtil.setTmServer(DbNode.class.cast(n), s );
	}

	public static String getTmUIConfig(Node n) throws CommandFailedException {
		return TmUtil.getTmUIConfig(DbNode.class.cast(n));
	}

	public static void setTmUIConfig(Node n, @NonNls String s) throws CommandFailedException {
		TmUtil.setTmUIConfig(DbNode.class.cast(n), s );
	}

	public static String getTMWorkgroupSendersList(Node n) throws CommandFailedException {
		return TmUtil.getTMWorkgroupSendersList(DbNode.class.cast(n));
	}

	public static void setTMWorkgroupSendersList(Node n, @NonNls String s) throws CommandFailedException {
		TmUtil.setTMWorkgroupSendersList(DbNode.class.cast(n), s );
	}

	public static String getTMWorkgroupReceiversList(Node n) throws CommandFailedException {
		return TmUtil.getTMWorkgroupReceiversList(DbNode.class.cast(n));
	}

	public static void setTMWorkgroupReceiversList(Node n, @NonNls String s) throws CommandFailedException {
		TmUtil.setTMWorkgroupReceiversList(DbNode.class.cast(n), s );
	}

	public static Integer getTmUIRefreshInterval(Node n) {
		return TmUtil.getTmUIRefreshInterval(DbNode.class.cast(n));
	}

	public static void setTMUIRefreshInterval(Node n, int ri) throws CommandFailedException {
		TmUtil.setTMUIRefreshInterval(DbNode.class.cast(n), ri );
	}
	
	public static void setAvidConfigurationPropertyValue(Node n, @NonNls String keyName, String value) throws CommandFailedException  {
		InterplayUtil.setAvidConfigurationPropertyValue(DbNode.class.cast(n), keyName, value);
	}
	
	public static String getAvidConfigurationPropertyValue(Node n, @NonNls String keyName) throws CommandFailedException  {
		return InterplayUtil.getAvidConfigurationPropertyValue(DbNode.class.cast(n), keyName);
	}

	public static String getStackTraceString(Throwable t) {
		return DebugUtilities.getStackTrace(t);
	}


	/**
	 * Returns at once only when all three arguments are null. A missing message falls back to the
	 * localized error title, and a missing throwable to a new Exception carrying that text.
	 * Logging happens only when logmsg is given. The dialog is shown whenever the method gets past
	 * the first check, and it receives the original msg argument, which may be null.
	 */
	public static void handleError(@NonNls String logmsg, String msg, Throwable terr) {
		// anything passed ?
		if (logmsg == null && msg == null && terr == null) return;

		// set up defaults
		String title = GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.Error");
		String s = msg;
		if (s == null) {
			s = title;
		}
		Throwable t = terr;
		if (t == null) {
			t = new Exception(s);
		}
			
		// log the error
		if (logmsg != null) {
			Log.writeError(logmsg);
			Log.write(t);
		}
			
		// show the error
		ShowMessageDialogInvoker.handleException(null, t, msg);
	}
}
