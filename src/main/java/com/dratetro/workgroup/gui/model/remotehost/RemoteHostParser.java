/*
 * Converts a list of RemoteHost objects to and from one stored string. format builds an XML
 * document with one item element per host. Each item carries the host name, nick name and class as
 * attributes, adds project name, plugin class, GUID and server type only when they are set, and
 * nests a configuration element with one keyed CDATA entry per map pair. parse reads that XML
 * first and, when the text is not well-formed XML, falls back to a pipe-delimited legacy layout
 * that has no configuration. Both readers build DefaultRemoteHost instances, so that constructor's
 * host-name checks apply to every parsed entry.
 */
package com.dratetro.workgroup.gui.model.remotehost;

import com.dratetro.extensions.search.HostConfiguration;
import com.dratetro.workgroup.gui.model.tracking.HostType;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectGUID;
import net.lorrerel.common.AttributeMissingException;
import net.lorrerel.common.ElementMissingException;
import net.lorrerel.common.XMLHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Format and parses a list of remote hosts into a single string.
 * <p>
 * 
 * This class is not thread save.
 */
public class RemoteHostParser
{
    /**
     * Separates tokens in the legacy format; StringTokenizer drops empty tokens, so "a||b" still
     * yields two tokens.
     */
    private static final String DELIMITER = "|";
    /**
     * Splits a legacy host token into project and host, and, doubled as "@@", splits the following
     * token into nick name, class and GUID.
     */
    private final String HOSTDELIM = "@";
    
    private final String CONFIGURATION_TAG = "configuration", ENTRY_TAG="entry";
    private final String KEY_ATTRIBUTE = "key";
    /**
     * These names are the stored format itself: parseXML looks attributes up by the same
     * constants, so renaming one stops previously saved strings from reading back.
     */
    private final String HOST_NAME_ATTR = "host_name", NICKNAME_ATTR = "nick_name", TYPE_ATTR = "type", PROJECT_NAME_ATTR = "project_name", PLUGIN_CLASS_ATTR = "plugin_class", GUID_ATTR = "guid";
    private final String REMOTE_HOST_ITEM_TAG = "RemoteHostItem", ROOT_TAG = "RemoteHostList";
    private final String HOST_TYPE_ATTR = "host_type";

    
    /**
     * Format the list of hosts into an XML string, including each host's {@link HostConfiguration}.
     * 
     * @param hostList The list of hosts that shall be formatted
     * @return Returns a string that should be stored. It can be restored with the {@link #parse(java.lang.String)} method, unless the 
     *         list has changed.
     * @throws CommandFailedException If the string cannot be created
     */
    public String format( List<RemoteHost> hostList ) throws CommandFailedException
    {
        try
        {
            // A fresh empty DOM document is built on each call, so nothing from an earlier format
            // call is carried over.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            
            Element listElement = doc.createElement(ROOT_TAG);
            doc.appendChild(listElement);
            
            for( RemoteHost hostItem : hostList )
            {
                Element itemElement = doc.createElement(REMOTE_HOST_ITEM_TAG);
                
                itemElement.setAttribute(HOST_NAME_ATTR, hostItem.getHostName());
                itemElement.setAttribute(NICKNAME_ATTR, hostItem.getNickName());
                // The class is written as its internal label, for example "MediaManager", which
                // RemoteHostClass.toHostClass maps back on parse; a label it does not know reads
                // back as UKNOWN.
                itemElement.setAttribute(TYPE_ATTR, hostItem.getHostClass().toString());
                
                if (hostItem.getDatabaseName()!= null)
                { itemElement.setAttribute(PROJECT_NAME_ATTR, hostItem.getDatabaseName());  }
                
                if( hostItem.getPluginClass() != null )
                {  itemElement.setAttribute(PLUGIN_CLASS_ATTR, hostItem.getPluginClass());  }
                
                if( hostItem.getProjectGuid() != null )
                {  itemElement.setAttribute(GUID_ATTR, hostItem.getProjectGuid().toString());  }
                
                if( hostItem.getHostType() != null )
                {
                    // The host type is written only if its string form resolves through
                    // HostType.valueOf to the same value, which is what parseXML relies on to
                    // restore it; otherwise the IOException ends the whole format as a
                    // CommandFailedException.
                    if ( HostType.valueOf(hostItem.getHostType().toString()) == hostItem.getHostType() )
                    {  itemElement.setAttribute(HOST_TYPE_ATTR, hostItem.getHostType().toString());  }
                    else
                    {  throw new IOException("hostItem.getHostType() != hostItem.getHostType");  }
                }
                
                // The configuration is appended before the item joins the list, so each item holds
                // its own configuration child.
                writeConfigurationMap( doc, hostItem, itemElement );
                
                listElement.appendChild(itemElement);
            }
            
            StringWriter writer = new StringWriter();
            XMLHelper.writeDocument(doc, writer);
            
            return writer.toString();
        }
        catch (ParserConfigurationException ex)
        { throw new CommandFailedException(ex);  }
        catch (IOException ex)
        { throw new CommandFailedException(ex);  }
    }

    private void  writeConfigurationMap( Document doc, RemoteHost hostItem, Element itemElement )
    {
        // A host without a configuration gets no configuration element, and readConfigurationMap
        // later answers that case with HostConfiguration.create().
        if( hostItem.getConfiguration() != null )
        {
            Element configRoot = doc.createElement( CONFIGURATION_TAG ); 
            final Map<String, String> map = hostItem.getConfiguration().toMap();
            
            for( Map.Entry<String, String> entry : map.entrySet() )
            {
                Element entryElement = doc.createElement(ENTRY_TAG);
                entryElement.setAttribute( KEY_ATTRIBUTE, entry.getKey() );
                // Values go into CDATA sections, so markup characters such as "<" or "&" inside a
                // configuration value need no escaping.
                entryElement.appendChild(doc.createCDATASection(entry.getValue()));
                configRoot.appendChild(entryElement);
                
            }

            itemElement.appendChild(configRoot);
        }
    }

    private HostConfiguration readConfigurationMap(XMLHelper element)
    { 
        try
        {
            // When the item has no configuration element, this lookup's ElementMissingException is
            // caught below and an empty configuration is returned.
            XMLHelper configRoot = element.getChildByTagName(CONFIGURATION_TAG);
            
            final Map<String, String> map = new HashMap<String, String>();
            
            for( XMLHelper entry : configRoot.getChildrenByTagName(ENTRY_TAG) )
            {
                try
                {
                    // An entry without a key attribute, or whose content cannot be read, is
                    // skipped silently; for a repeated key the later entry replaces the earlier
                    // one in the map.
                    if( entry.hasAttribute(KEY_ATTRIBUTE) )
                    {
                        final String key = entry.getAttribute(KEY_ATTRIBUTE);
                        final String value = entry.getContent();
                        
                        map.put(key,value);
                    }
                }
                catch( AttributeMissingException e )
                {}
                catch( ElementMissingException e )
                {}
            }
            
            return HostConfiguration.fromMap(map);
       }
        catch( ElementMissingException e )
        {
            return HostConfiguration.create();
        }
    }

    /**
     * Parses the string into a list of remote hosts. The XML format is tried first, then the legacy format.
     * <p>
     * The {@link HostConfiguration} part can not be read from the legacy formats.
     * 
     * @param text The string that was formatted
     * @return Returns a temporary list of remote hosts. 
     * 
     * @throws CommandFailedException If the string has illegal format or cannot be read.
     */
    public List<RemoteHost> parse( String text ) throws CommandFailedException
    {
        try
        {
            // Only a SAXParseException switches to the legacy reader. Other SAX and IO errors, and
            // a ParseException from the legacy reader, become CommandFailedException. Example:
            // "srv|Nick@@MediaManager" is not XML, so it is read by old_parse.
            try
            {   return parseXML( text ); }
            catch (SAXParseException ex)
            { return old_parse( text );   }
        }
        catch( ParseException ex )
        {   throw new CommandFailedException(ex);  }
        catch (IOException ex)
        {  throw new CommandFailedException(ex);  }
        catch (SAXException ex)
        {  throw new CommandFailedException(ex);  }
    }
    
    private List<RemoteHost> parseXML( String xmlBlob ) throws IOException, SAXException
    {
        XMLHelper root = XMLHelper.getDocumentRoot( new StringReader( xmlBlob ) );
        XMLHelper[] items = root.getChildrenByTagName( REMOTE_HOST_ITEM_TAG );

        List<RemoteHost> hostItems = new ArrayList<RemoteHost>(items.length);
        
        for (XMLHelper item : items)
        {
            String host = item.getAttribute( HOST_NAME_ATTR );
            String nick = item.getAttribute( NICKNAME_ATTR );
            String type = item.getAttribute( TYPE_ATTR );
            // Project name, GUID, plugin class and server type are optional and stay null when the
            // attribute is absent, matching format, which writes them only when set.
            String projectName = item.getAttribute( PROJECT_NAME_ATTR, null );
            String guid = item.getAttribute( GUID_ATTR, null );
            String pluginClass = item.getAttribute( PLUGIN_CLASS_ATTR, null );
            String hostType = item.getAttribute( HOST_TYPE_ATTR, null );

            ProjectGUID pGuid = null;
            HostType hType = null;

            if( guid != null )
            { pGuid = new ProjectGUID( guid );  }

            if( hostType != null )
            { hType = HostType.valueOf(hostType); }
            
            HostConfiguration config = readConfigurationMap(item);
            // The item's nick and host attributes are applied after the map is read, so they win
            // over any name values stored among the configuration entries.
            config.setNickName(nick);
            config.setHostName(host);
            
            // try to create DefaultRemoteHost
            final DefaultRemoteHost remoteHost = new DefaultRemoteHost(config, projectName, RemoteHostClass.toHostClass(type) );
            
            // The GUID, plugin class and server type are set after construction because the
            // constructor only takes configuration, project name and class; null values here leave
            // the fields null.
            remoteHost.setGUID( pGuid );
            remoteHost.setPluginClass(pluginClass);
            remoteHost.setHostType(hType);
            
            hostItems.add( remoteHost );
        }
        
        return hostItems;
    }

    /**
     * Parses a legacy format.
     */
    private List<RemoteHost> old_parse( String hostListString ) throws ParseException
    {
        // parse the string into the host list
        StringTokenizer tokenizer = new StringTokenizer(hostListString, DELIMITER);
        
        // tokens come in pairs: host specification followed by nick name and type
        int tokenCount = tokenizer.countTokens();
        // Each host needs a host token and a nick token, so an odd count such as "a|b|c" (three
        // tokens) is rejected before any host is built.
        if ((tokenCount % 2) != 0)
        { throw new ParseException("Illegal format: " + hostListString, 0);  }
        
        List<RemoteHost> list = new ArrayList<RemoteHost>();
        
        
        boolean isNextHost = true;
        String host = null, projectName = null;
        ProjectGUID guid = null;
        
        while (tokenizer.hasMoreElements())
        {
            Object element = tokenizer.nextElement();
            
            String token = element.toString();
            
            if (isNextHost)
            {
                // "proj@srv" splits into ["proj", "srv"], giving host "srv" and project "proj"; a
                // plain "srv" gives host "srv" and a null project.
                String[] hostAndProject = token.split(HOSTDELIM);
                host = (hostAndProject.length > 1) ? hostAndProject[1]
                        : hostAndProject[0];
                
                projectName = (hostAndProject.length > 1) ? hostAndProject[0]
                        : null;
                
                isNextHost = false;
                continue;
            }
            
            // "Nick@@MediaManager@@g" gives nick "Nick", class MediaManager and GUID "g"; a bare
            // "Nick" gives class "Unknown", which maps to UKNOWN, and no GUID.
            String[] nicknameAndType = token.split( HOSTDELIM + HOSTDELIM );
            String nick = nicknameAndType[0];
            String type = ( nicknameAndType.length > 1 ) ? nicknameAndType[1] : "Unknown";
            // The GUID is reassigned on every pair, so a value from an earlier host never leaks
            // into a later one.
            guid = ( nicknameAndType.length > 2 ) ? new ProjectGUID(nicknameAndType[2]) : null;

            DefaultRemoteHost remoteHost = new DefaultRemoteHost(host, projectName, RemoteHostClass.toHostClass(type) );
            remoteHost.setGUID(guid);
            // The nick name is set after construction because the host-name constructor builds its
            // configuration with a null nick name.
            remoteHost.setNickName(nick);
            list.add(remoteHost);
            
            isNextHost = true;
        }

        // Legacy results are sorted by nick name, while parseXML keeps the stored order of the
        // items.
        Collections.sort(list, new RemoteHostNickNameComparator() );
        return list;
    }
}
