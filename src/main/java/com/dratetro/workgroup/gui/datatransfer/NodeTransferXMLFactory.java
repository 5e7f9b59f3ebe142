package com.dratetro.workgroup.gui.datatransfer;

import com.dratetro.workgroup.tm.TmUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.common.Log;
import net.lorrerel.common.XMLHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/* There is no valid doc type declaration. Instead the version tag is used.
 * Have a look at <code>NodeTransferXMLHandler</code>.
 */

/**
 * This class generates the INB XML, which are then used for Drag-and-Drop between <code>Workgroup</code> and external
 * <code>Workgroup</code> implementations
 */

public class NodeTransferXMLFactory
{
    // Tags and attributes
    private static final String TAG_ROOT = "workgroupDnD";

    private static final String ATTR_VERSION = "version";

    /**
     * Written into every root element; it is the only format marker, since no doctype is declared.
     */
    private static final String ATTR_VERSION_VALUE = "5.5";

    private static final String TAG_SERVER = "server";

    private static final String ATTR_SERVER_ADDR = "address";

    private static final String ATTR_SERVER_NAME = "name";

    private static final String TAG_AUTH = "authentication";

    private static final String ATTR_AUTH_USER = "user";

    private static final String ATTR_AUTH_PWD = "password";

    private static final String ATTR_AUTH_METHOD = "encryption";

    private static final String TAG_TM = "transfermanager";
    
    private static final String ATTR_TM_NAME = "name";

    private static final String TAG_NODELIST = "nodelist";

    private static final String TAG_NODE = "node";

    private static final String ATTR_NODE_AAFID = "aafid";

    private static final String TAG_PROJECT = "project";

    private static final String ATTR_PROJECT_GUID = "guid";

    private static final String ATTR_PROJECT_NAME = "name";

    /**
     * Static helpers only; not meant to be instantiated.
     */
    private NodeTransferXMLFactory()
    {

    }

    /**
     * Creates a node transfer input stream to stream the list of node images into a transferable object. Note: The XML
     * file is not validated. So it is up to the consumer of this InputStream to ensure this..
     * 
     * @param nodes
     *            A list of nodes, which should be serialized into the XML
     * @return The input stream to stream the list of nodes
     * @throws CommandFailedException
     * @throws IOException
     *             If the input stream is not be available
     */
    static InputStream createNodeTransferInputStream(List nodes)
        throws CommandFailedException,
        IOException
    {
        // Produces <workgroupDnD version><project guid name><server address name/><authentication
        // user password encryption/><transfermanager name/><nodelist><node
        // aafid>moniker</node>...</nodelist></project>...</workgroupDnD>, with one project element
        // for each distinct project.
        Log.writeDebug("Create nodetransfer message");
        try
        {
            Document document = createDocument();
            Element rootElement =
                createRoot(document, ATTR_VERSION_VALUE);

            // Each node might have a different project.
            // Ensure, each project will be added only once to the xml
            // Cache the <nodelist> Element of the project
            // It contains the used guid of a project and guarantees the
            // identical project information for all <node> elements
            Hashtable projectCache = new Hashtable(nodes.size());
            for (Iterator iterator = nodes.iterator(); iterator.hasNext();)
            {
                Object nodeObj = iterator.next();
                // A non-Node item ends the call with an AssertionError, an Error that the callers'
                // IOException and CommandFailedException handling does not catch.
                if (nodeObj instanceof Node == false)
                {
                    throw new AssertionError(
                        "List item ist not a node. Items of list must be a node");
                }

                // Only database nodes are serialized, all other nodes are skipped
                if (nodeObj instanceof DbNode == false)
                {
                    Log.writeDebug("Node is no a database item: " + nodeObj);
                    // Skipped nodes leave no trace; if every node is skipped, the output holds
                    // only the root element.
                    continue;
                }
                DbNode node = (DbNode) nodeObj;
                
                // Find the project node
                ProjectNode project = JXDKUtilities.getProjectNode(node);
                // A database node without a project also ends the call with an AssertionError.
                if (project == null)
                {
                    throw new AssertionError(
                        "Node has no Project: " + node);
                }

                // Keyed by the ProjectNode itself. Project elements appear in the order of each
                // project's first node, and later nodes of an equal project are appended to the
                // cached nodelist.
                Element nodeListElement = (Element) projectCache.get(project);
                if (nodeListElement == null)
                {
                    nodeListElement =
                        createProjectElement(
                            document,
                            rootElement,
                            project);
                    projectCache.put(project, nodeListElement);
                }

                appendNode(document, nodeListElement, node);
            }

            // The whole document is serialized into memory, so the returned stream reads from a
            // byte array and needs no further resources.
            ByteArrayOutputStream xmlOutput = new ByteArrayOutputStream();
            XMLHelper.writeDocument(document, xmlOutput);

            return new ByteArrayInputStream(xmlOutput.toByteArray());
        } catch (ParserConfigurationException e)
        {
            // Only the localized message is carried over; the ParserConfigurationException is not
            // attached as cause.
            throw new CommandFailedException(e.getLocalizedMessage());
        }
    }
    
    /**
     * Creates the empty, xml parser depended DOM document
     * @return the empty dom document
     * @throws ParserConfigurationException
     */
    static Document createDocument() throws ParserConfigurationException
    {
        // A fresh factory and builder are created on each call.
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
            .newInstance();
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
        return docBuilder.newDocument();
    }

    /**
     * Creates the root element <code>TAG_ROOT<code> of the DOM document
     * @param document The document, for which the root element will be created
     * @param version The used version of the xml
     * @return The root element
     */
    static Element createRoot(Document document, String version)
    {
        Element rootElement = document.createElement(TAG_ROOT);
        rootElement.setAttribute(ATTR_VERSION, version);
        // A DOM document accepts only one element child, so createRoot may be called only once per
        // document.
        document.appendChild(rootElement);
        return rootElement;
    }

    /**
     * Creates a <code>TAG_PROJECT<code> element with all nessesary subelements.
     * The project element will be added as child to the given node
     * @param document the document of the root element
     * @param root The root element, to which the project element will be added
     * @param project The project node, for which the INB related information should be serialized
     * @return The element <code>TAG_NODELIST</code>, which is a sub element of element <project>
     */
    static Element createProjectElement(Document document, Element root, ProjectNode project)
        throws CommandFailedException
    {
        // All project values are fetched before any element is built, so a CommandFailedException
        // here leaves the document unchanged.
        String projectName = project.getProject().getName();
        String guid = project.getGUID().toString();
        String serAddr =
            project.getProject().getServerAddress().getHostAddress();
        String serName = project.getServerName();
        String user = project.getCurrentUser().getName();
        String pwd = project.getAuthentification().getEncryptedPassword();
        String method = project.getAuthentification().getMethod();
        // Every collected value except the password is written to the debug log.
        Log.writeDebug("Project name:" + projectName);
        Log.writeDebug("Project GUID:" + guid);
        Log.writeDebug("Server Address:" + serAddr);
        Log.writeDebug("Server name: " + serName);
        Log.writeDebug("User name: " + user);
        Log.writeDebug("Password encryption: " + method);

        String primaryTransferManager = TmUtil.getPrimaryTmServer(project);

        Element serverElement;
        Element authElement;
        Element tmElement;
        Element projectElement;
        Element nodeListElement;

        serverElement = document.createElement(TAG_SERVER);
        serverElement.setAttribute(ATTR_SERVER_ADDR, serAddr);
        serverElement.setAttribute(ATTR_SERVER_NAME, serName);

        authElement = document.createElement(TAG_AUTH);
        authElement.setAttribute(ATTR_AUTH_USER, user);
        authElement.setAttribute(ATTR_AUTH_PWD, pwd);
        authElement.setAttribute(ATTR_AUTH_METHOD, method);

        tmElement = document.createElement(TAG_TM);
        tmElement.setAttribute(ATTR_TM_NAME, primaryTransferManager);

        projectElement = document.createElement(TAG_PROJECT);
        projectElement.setAttribute(ATTR_PROJECT_GUID, guid);
        projectElement.setAttribute(ATTR_PROJECT_NAME, projectName);

        nodeListElement = document.createElement(TAG_NODELIST);

        // Children are always appended in the order server, authentication, transfermanager,
        // nodelist.
        projectElement.appendChild(serverElement);
        projectElement.appendChild(authElement);
        projectElement.appendChild(tmElement);
        projectElement.appendChild(nodeListElement);
        
        // Attached to the root right away; nodes are added later through the returned nodelist
        // element.
        root.appendChild(projectElement);

        return nodeListElement;
    }

    /**
     * Creates a <code>TAG_NODE<code> element with all nessesary attributes and elements, which refers to the node
     * The node element will be added as child to the parent element <code>TAG_NODELIST<code>
     * @param document The document, to which the element will be added
     * @param nodeListElement The parent element of the created element <code>TAG_NODELIST<code>
     * @param node The node, for which the element should be serialized
     */
    static void appendNode(Document document, Element nodeListElement, DbNode node)
        throws CommandFailedException
    {
        String nodeName = node.getName();
        String moniker = new ObjectMoniker(node).toString();

        Log.writeDebug("Node name: " + nodeName);
        Log.writeDebug("Node moniker: " + moniker);
        
        Element nodeElement = null;
        nodeElement = document.createElement(TAG_NODE);
        // The node name goes into the aafid attribute and the moniker string becomes the element
        // text, e.g. <node aafid="name">moniker</node>.
        nodeElement.setAttribute(ATTR_NODE_AAFID, nodeName);
        nodeElement.appendChild(document.createTextNode(moniker));

        nodeListElement.appendChild(nodeElement);
    }

}
