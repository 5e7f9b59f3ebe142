/*
 * Parses an XML drag-and-drop message into a list of DndMsgProject objects, one per project
 * element. Each carries a project name attribute, optional server, authentication and
 * transfer-manager details, and the text of its node entries. parse drives the work: it resets the
 * status, parses the text with xmlReader, then hands the project elements to processProjects,
 * which calls processProjectHeader and processNodeList for each. isValid and getProjectList report
 * the outcome of the latest parse.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.abplugins.metadata.xmlReader;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DndMsg {
	
    private static final Logger LOG = Logger.getLogger(DndMsg.class.getName());

    private static final String PROJECT =		"project";
	private static final String NODELIST =		"nodelist";
	private static final String NODE =			"node";
	
	private static final String SERVER =		"server";
	private static final String SERVERNAME =	"name";
	
	private static final String AUTHENTICATION ="authentication";
	private static final String USERNAME =		"user";
	private static final String PASSWORD =		"password";
	private static final String METHOD =		"encryption";
	
	private static final String PRJNAME =		"name";
	
	private static final String TRANSFERMANAGER = "transfermanager";
	private static final String TMSERVERNAME =	"name";
	
	/**
	 * Not cleared by reset or parse, so projects from successive parse calls on one instance
	 * accumulate.
	 */
	private List<DndMsgProject> projectList = null;
	
	/**
	 * 0 after a successful parse, -1 before any parse or after a SAXParseException, -2 after other
	 * parser, configuration or I/O errors.
	 */
	private int		parseResult = -1;

	public DndMsg() {
		projectList = new ArrayList<DndMsgProject>();
	}

	/**
	 * Get the array of projects.
	 * @return the list of projects.
	 */
	public List<DndMsgProject> getProjectList() {
		return projectList;
	}
	
	/**
	 * Returns true if parsing is ok.
	 * @return  Returns true if parsing is ok.
	 */
	public boolean isValid() {
		return parseResult == 0;
	}
	
	/**
	 * Parses the DnD message and creates the object/...
	 * @param dndMessage	The message to be parsed.
	 * @return Return true if message is OK.
	 */
	public boolean parse(String	dndMessage) {
		reset();
	    Reader reader = null;
	    try {
			reader = new StringReader(dndMessage);
		    xmlReader xRdr = new xmlReader(reader);
		    xRdr.parse();
	    	NodeList projectNodes = xRdr.selectNodes(PROJECT);
		    processProjects(projectNodes);	    	
		    // Reached only when no exception was thrown; the boolean from processProjects is not
		    // consulted, so a project that ends the loop early still leaves parseResult at 0.
		    parseResult = 0;
		    
		} catch (SAXParseException spe) {
		    // SAXParseException is caught before its superclass SAXException, so malformed XML
		    // keeps its own code of -1.
		    parseResult = -1;
		    
		} catch (SAXException se) {
		    parseResult = -2;
		    
		} catch (ParserConfigurationException pce) {
		    parseResult = -2;
		    
		} catch (IOException pce) {
		    parseResult = -2;
		    
		} finally {
	        try {
	            if (reader != null) {
	                reader.close();
	            }
	        } catch (IOException ex) {
	            LOG.log(Level.INFO, "", ex);
	        }
	    }

	    if(parseResult != 0) {
	    	// the message may carry credentials, so only its length is logged
	    	LOG.severe("Dnd Message error: Msg length=" + (dndMessage == null ? 0 : dndMessage.length()));
	    }
		return parseResult == 0;
	}

	protected void reset() {
		parseResult = -1;
	}
	
	/**
	 * Builds one DndMsgProject per element and appends it only after its header and node list are
	 * filled; the loop returns false at the first null item or a project with no nodelist element,
	 * keeping the projects already added.
	 */
	protected boolean processProjects(NodeList projectNodes) {
		if(projectNodes == null) {
			return false;
		}
		for (int prjCounter = 0; prjCounter < projectNodes.getLength(); ++prjCounter) {
		    Node thisPrj = projectNodes.item(prjCounter);
		    DndMsgProject p = new DndMsgProject();
		    if (thisPrj == null) {
		    	return false;
		    }
		    processProjectHeader(thisPrj, p);
		    NodeList nodelist = xmlReader.selectNodes1(thisPrj, NODELIST);
		    if(nodelist == null) {
		    	return false;
		    }
		    List<String> nodes = processNodeList(nodelist);
		    // processNodeList may return null, and setNodelist stores an empty list in that case.
		    p.setNodelist(nodes);
		    projectList.add(p);
		}
		return true;
	}
	
	/**
	 * Fills p from the attributes and child elements of one project element; each field is set
	 * only when its element or attribute exists, so missing parts leave that field null.
	 */
	protected void processProjectHeader(Node thisPrj, DndMsgProject p) {
		String guidtag;
		NamedNodeMap attr = thisPrj.getAttributes();
		
		for (int i = 0; i < attr.getLength(); ++i) {
			guidtag = attr.item(i).getNodeName();
		    // The project name attribute is matched case-insensitively and stored as the GUID; if
		    // several attributes match, the last one wins.
		    if(PRJNAME.compareToIgnoreCase(guidtag) == 0) {
		    	String prjGUID = attr.item(i).getNodeValue();
		    	p.setProjectGUID(prjGUID);
		    }
		}
		
		Node serverNode = xmlReader.selectSingleNode1(thisPrj, SERVER);
		if (serverNode != null) {
		    NamedNodeMap serverAttrs = serverNode.getAttributes();
		
		    // Child-element attributes, unlike the project attribute, are looked up by exact name.
		    Node serverNameNode = serverAttrs.getNamedItem(SERVERNAME);
		    if (serverNameNode != null) {
		        String serverName = serverNameNode.getNodeValue();
				p.setServerName(serverName);
		    }
		}
		
        Node authenticationNode = xmlReader.selectSingleNode1(thisPrj, AUTHENTICATION);
        if (authenticationNode != null) {
            NamedNodeMap authAttrs = authenticationNode.getAttributes();
            
            Node attrNode = authAttrs.getNamedItem(USERNAME);
            if (attrNode != null) {
                String userName = attrNode.getNodeValue();
    			p.setUser(userName);
            }

            attrNode = authAttrs.getNamedItem(PASSWORD);
            if (attrNode != null) {
                String pwd = attrNode.getNodeValue();
    			p.setPassword(pwd);
            }
            
            attrNode = authAttrs.getNamedItem(METHOD);
            if (attrNode != null) {
                String method = attrNode.getNodeValue();
    			p.setMethod(method);
            }
        }
		
		Node transfermgrNode = xmlReader.selectSingleNode1(thisPrj, TRANSFERMANAGER);
		if (transfermgrNode != null) {
		    NamedNodeMap transferAttrs = transfermgrNode.getAttributes();
		
		    Node attrNode = transferAttrs.getNamedItem(TMSERVERNAME);
		    if (attrNode != null) {
		        String tmServerName = attrNode.getNodeValue();
				p.setTMServerName(tmServerName);
		    }
		}
	}
	
	/**
	 * Get all the node items in array.
	 * @param nodeListNodes	Node to use to get all the item nodes.
	 * @return ArrayList containing all items.
	 */
	protected List<String>	processNodeList(NodeList nodeListNodes) {
		NodeList	allNodes;
		
		// Only the first nodelist element is read; null, rather than an empty list, signals that
		// nothing was found.
		if((nodeListNodes == null) || (nodeListNodes.getLength() <= 0)) {
			return null;
		}
		Node nodeListNode = nodeListNodes.item(0);
		allNodes = xmlReader.selectNodes1(nodeListNode, NODE);
		if(allNodes == null) {
			return null;
		}

		List<String> resultlist = new ArrayList<String>();
		for (int j = 0; j < allNodes.getLength(); ++j) {
		    Node thisItem = allNodes.item(j);
		    // Entries whose value extracts as null are skipped, so three node elements with one
		    // null value give a two-item list.
		    String moniker = xmlReader.extractNodeValue(thisItem);
		    if(moniker != null) {
		    	resultlist.add(moniker);
		    }
		}
		return resultlist.isEmpty() ? null : resultlist;
	}
}
