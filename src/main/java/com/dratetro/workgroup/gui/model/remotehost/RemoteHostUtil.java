package com.dratetro.workgroup.gui.model.remotehost;

import com.dratetro.extensions.search.HostConfiguration;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.abplugins.util.WorkgroupUtil;
import com.dratetro.workgroup.gui.model.tracking.HostType;
import com.dratetro.workgroup.util.InterplayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.ProjectGUID;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.common.Log;
import net.lorrerel.common.Settings;

/**
 * Static helpers that build remote hosts and read or write host lists, either in application
 * settings keyed by project GUID or in project properties.
 */
public class RemoteHostUtil {

    
    static final PropertyKey TRACKIN_ONLINE_DB_KEY =  PropertyKey.get("Trackin_Online_db",
                                                                      0);
    static final PropertyKey TRACKIN_ARCHIVE_DB_KEY =  PropertyKey.get("Trackin_Archive_db",
                                                                      0);
    
    
    private static final RemoteHostParser PARSER = new RemoteHostParser();
    /**
     * The project GUID is appended to this prefix, so each project keeps its own saved list.
     */
    private static final String SETTINGS_KEY = "com.dratetro.workgroup.gui.search.savedRemoteHostList.xml.";

    private RemoteHostUtil() {
    }
    

    /**
     * Returns a new list holding only hosts whose host type equals the given one; order is kept
     * and the input list is not changed.
     */
    public static List<RemoteHost> filterByType(List<RemoteHost> hosts, HostType type) {
        
        if (hosts == null) {
            throw new NullPointerException("hosts");
        }
        
        if (type == null) {
            throw new NullPointerException("type");
        }
        
        List<RemoteHost> result = new ArrayList<RemoteHost>();
        for (RemoteHost host : hosts) {
            // An element with a null host type makes this line throw.
            if (host.getHostType().equals(type)) {
                result.add(host);
            }
        }
        return result;
    }

    
    /**
     * Any project that is not an archive node counts as ONLINE, so this never returns
     * ARCHIVE_TRACKING.
     */
    public static HostType getHostType(ProjectNode project) throws CommandFailedException {
        if (AvUtil.isArchiveNode(project)) {
            return HostType.ARCHIVE;            
        }
        else {
            return HostType.ONLINE;
        }
    }
    
    /**
     * Creates a remote host for specific type.
     * Throws assertion error in case type is not supported.
     */
    public static RemoteHost createTrackingHost(String hostName, HostType type) {
        String projectName;
        switch(type) {
            case ARCHIVE:
            // ARCHIVE_TRACKING falls through to share the ARCHIVE project name.
            case ARCHIVE_TRACKING:
                projectName = "AvidAM";
                break;
            case ONLINE:
                projectName = "AvidWG";
                break;
            default:
                throw new AssertionError("Not supported type: "+ type.toString());
        }
        DefaultRemoteHost host = new DefaultRemoteHost(hostName, projectName,  
                                                       RemoteHostClass.INTERPLAY_1x);
        // The nickname is the type name, so every tracking host of one type carries the same
        // nickname.
        host.setNickName(type.toString());
        host.setHostType(type);
        return host;
    }
    
    
    /**
     * Creates a remote host of class <code>INTERPLAY_1x</code>
     * Throws an exception if the GUID or the project name is missing or the project name is empty.
     */
    public static RemoteHost createRemoteSearchHost(String hostName, String projectName, String nickName, ProjectGUID guid) {
        // hostName and nickName are not checked and may be null.
        if (guid == null) {
            throw new NullPointerException("guid");
        }
        if (projectName == null) {
            throw new NullPointerException("projectName");
        }
        if (projectName.length() == 0) {
            throw new IllegalArgumentException("projectName length == 0");
        }
        
        DefaultRemoteHost host = new DefaultRemoteHost(hostName, projectName,  
                                                       RemoteHostClass.INTERPLAY_1x);
        host.setNickName(nickName);
        host.setGUID(guid);
        return host;
    }
    
    
    /**
     * The configuration must not be null, since its nickname is read here.
     */
    public static RemoteHost createIntegratedPluginSearchHost(HostConfiguration configuration, String pluginClass) {
        DefaultRemoteHost host = new DefaultRemoteHost(configuration, RemoteHostClass.INTEGRATED_PLUGIN);
        host.setNickName(configuration.getNickName());
        host.setPluginClass(pluginClass);
        return host;
    }
    
    public static RemoteHost createPluginSearchHost(String hostName, String nickName, String pluginClass) {
        // Plugin hosts have no project name, so null is passed on purpose.
        DefaultRemoteHost host = new DefaultRemoteHost(hostName, null, RemoteHostClass.PLUGIN);
        host.setNickName(nickName);
        host.setPluginClass(pluginClass);
        return host;
    }    
    
    public static RemoteHost createTransferManagerHost(String serverName, String nickName) {
        return createHost(serverName, nickName, RemoteHostClass.TRANSFERMANAGER);
    }
    
    public static RemoteHost createMediaManagerHost(String serverName, String nickName) {
        return createHost(serverName, nickName, RemoteHostClass.MEDIAMANAGER);
    }

    
    /**
     * Shared by the transfer manager and media manager factories; these hosts have no project
     * name.
     */
    private static RemoteHost createHost(String hostName, String nickName, RemoteHostClass type) {
        DefaultRemoteHost host = new DefaultRemoteHost(hostName, null, type);
        host.setNickName(nickName);
        return host;
    }
    
    /**
     * Stores list of remote hosts to Application Settings under a key built from the project GUID.
     * A null list removes the stored entry.
     * It assumes that DbNode is ProjectNode or child of ProjectNode, otherwise throws an AssertionError.  
     */
    public static void setRemoteHostListToSettings(DbNode node, List<RemoteHost> hostList) throws CommandFailedException {
        ProjectNode project = JXDKUtilities.getProjectNode(node);
        if (project == null) {
            throw new AssertionError("project is null");
        }
        // A disconnected project silently leaves the stored list unchanged rather than failing.
        if (!project.isConnected()) {
            return; // We cannot store the list
        }

        ProjectGUID guid = project.getProject().getGUID();
        if (guid == null) {
            throw new AssertionError("GUID is null");
        }
        
        if (hostList != null) {
            String hostListString = PARSER.format(hostList);
            Settings.getInstance().set(SETTINGS_KEY + guid.toString(), hostListString);
        }
        else {
            // A null list deletes the key instead of storing an empty string.
            Settings.getInstance().remove(SETTINGS_KEY + guid.toString());
        }
    }
    
    /**
     * Returns list of remote hosts from Application Settings under a key built from the project GUID.
     * If the project is not connected or nothing is stored it returns an empty list.   
     * It assumes that DbNode is ProjectNode or child of ProjectNode, otherwise throws an AssertionError.  
     */
    public static List<RemoteHost> getRemoteHostListFromSettings(DbNode node) throws CommandFailedException {
        ProjectNode project = JXDKUtilities.getProjectNode(node);
        if (project == null) {
            throw new AssertionError("project is null");
        }

        if (!project.isConnected()) {
            // Callers cannot tell a disconnected project from one with nothing saved; both give an
            // empty list.
            return Collections.emptyList(); // We cannot retrieve the application settings
        }

        ProjectGUID guid = project.getProject().getGUID();
        if (guid == null) {
            throw new AssertionError("GUID is null");
        }

        // A missing key gives null, which maps to the empty list below.
        String hostListString = Settings.getInstance().getString(SETTINGS_KEY + guid.toString(), null);
        if (hostListString != null) {
            // A stored empty string is passed to the parser, unlike the property path, which
            // treats it as absent.
            return PARSER.parse(hostListString);
        }
        return Collections.emptyList();
    }
    
    /**
     * Reads AVID_REMOTE_HOST_LIST from the project's configuration. A null type returns every
     * host; otherwise only hosts of that class are kept.
     */
    public static List<RemoteHost> getRemoteHostList(DbNode node, 
                                                     RemoteHostClass type) throws CommandFailedException {
        String hostListString = getRemoteHostListString(node, AvPropertyKeys.AVID_REMOTE_HOST_LIST);
        if (hostListString != null) {
            List<RemoteHost> hostList = PARSER.parse(hostListString); 
            if (type != null) {
                // An explicit iterator is used because removing inside a for-each loop would throw
                // ConcurrentModificationException.
                for (Iterator<RemoteHost> i = hostList.iterator(); i.hasNext();) {
                    RemoteHost item = i.next();
                    if (!(type.equals(item.getHostClass())) ) {
                        i.remove();
                    }
                }
            }
            return hostList;
        }
        // The empty list is immutable, so callers must not add to the result.
        return Collections.emptyList();
    }
    
    /**
     * Stores the list of remote hosts to Interplay Properties under the property AVID_REMOTE_HOST_LIST.
     * Updates the hosts item type to correct UNKNOWN. 
     */
    static void setRemoteHostList(DbNode node, List<RemoteHost> hostList) throws CommandFailedException {
        String hostListString  = null;      
        if (hostList != null) {
            // UNKNOWN classes are resolved before formatting, so the stored text holds the
            // resolved class. This also changes the caller's host objects.
            resolveHostType(hostList);
            hostListString = PARSER.format(hostList);
        }
        // A null list writes a null property value.
        setRemoteHostListString(node, hostListString, AvPropertyKeys.AVID_REMOTE_HOST_LIST);
    }
    
    /**
     * Retrieves the remote host settings from the Avid configuration property of the given key.
     * Returns null if the value is missing or empty.
     */
    private static String getRemoteHostListString(DbNode node, PropertyKey key) throws CommandFailedException {

        ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
        assert(projectNode != null);
        

        String hostListString = InterplayUtil.getAvidConfigurationPropertyValue(projectNode, key.getPropertyName());
        Log.writeDebug("Get remote host list string from Project: " + projectNode.getDisplayName() +
                       " Value: " + hostListString);
        // An empty property is reported as null, so getRemoteHostList treats it the same as a
        // missing one.
        return ((hostListString != null) && (hostListString.length() > 0)) ? hostListString : null;
    }
    
    /**
     * Sets the string with a key for remote host and list of its settings.
     */
    private static void setRemoteHostListString(DbNode node, String hostListString, PropertyKey key) throws  CommandFailedException {
        ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
        assert(projectNode != null);
        

        projectNode.properties().set(key, hostListString);
        Log.writeDebug("Set remote host list string to Project: " + projectNode.getDisplayName() +
                       " Value: " + hostListString);
        // The listeners are notified of the property change on the project node.
        NodeEventModel.getInstance().fireNodeUpdatedEvent(projectNode, 3);
    }
    
    /**
     * Loop through the list updating the UNKNOWN host type to the type reported by the workgroup.
     */
    private static void resolveHostType(List<RemoteHost> hostList) {
        for (RemoteHost hostItem : hostList) {
         
            // UKNOWN is the spelling of the enum constant itself. A host with a null class throws
            // here.
            if (hostItem.getHostClass().equals(RemoteHostClass.UKNOWN)) {
                String stype = WorkgroupUtil.getWorkgroupType(hostItem.getHostName());
                RemoteHostClass type = RemoteHostClass.toHostClass(stype);
                // With assertions disabled, a host of another implementation fails at the cast
                // instead.
                assert( hostItem instanceof DefaultRemoteHost);
                ((DefaultRemoteHost)hostItem).setType(type);
            }
        
        }
    }

}
