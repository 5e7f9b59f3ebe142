package com.dratetro.workgroup.abplugins.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds one Project/FolderList of PHS DnD message, XML format.
 * 
 *
 */
public class DndMsgProject {
	/**
	 * Stays null until setNodelist is called, so getNodelist throws NullPointerException before
	 * that.
	 */
	private List	folderList = null;
	private	String	serverName = null;
	private	String	serverAddr = null;
	private	String	userName = null;
	private	String	pwd = null;
	private	String	method = null;
	private	String	prjGUID = null;
	private	String	tmServerName = null;
	
	public DndMsgProject() {
	}
	
	/**
	 * Gets the moniker nodelist.
	 * @return  Iterator over the moniker node list
	 */
	public Iterator<String> getNodelist() {
		return folderList.iterator();
	}
	
	/**
	 * Gets the server name.
	 * @return	The server name.
	 */
	public	String	getServerName() {
		return this.serverName;
	}

	/**
	 * Gets the server's address.
	 * @return	The server's address.
	 */
	public	String	getServerAddr() {
		return this.serverAddr;
	}
	
	/**
	 * Gets the Server's user name.
	 * @return	The user name.
	 */
	public	String	getUser() {
		return this.userName;
	}

	/**
	 * Gets the user's password.
	 * @return	The user's password.
	 */
	public	String	getPassword() {
		return this.pwd;
	}

	public	String	getMethod() {
		return this.method;
	}

	/**
	 * Gets the projects GUID.
	 * @return	The project GUID.
	 */
	public	String 	getProjectGUID() {
		return this.prjGUID;
	}
	
	/**
	 * Gets the Transfermanager name.
	 * @return	The TM name.
	 */
	public	String	getTMServerName() {
		return this.tmServerName;
	}
	
	public void setNodelist(List<String> nodes) {
		// Copies the given list so later changes by the caller do not show here; null becomes an
		// empty list.
		this.folderList = nodes != null ? new ArrayList<String>(nodes) : new ArrayList<String>();
	}
	
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	public void setServerAddr(String serverAddr) {
		this.serverAddr = serverAddr;
	}

	public void setUser(String userName) {
		this.userName = userName;
	}
	
	public void setPassword(String pwd) {
		this.pwd = pwd;
	}
	
	public void setMethod(String method) {
		this.method = method;
	}
		
	public void setProjectGUID(String prjGUID) {
		this.prjGUID = prjGUID;
	}
	
	public void setTMServerName(String tmServerName) {
		this.tmServerName = tmServerName;
	}
}
