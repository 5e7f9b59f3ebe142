/*
 * Keeps two server lists for a server chooser, manually added servers and a most-recently-used
 * list, and moves them to and from the shared Settings store. load replaces both lists with
 * servers rebuilt from stored pairs with guest authentication. store writes the added list in full
 * but only the first NUMBER_OF_PERSISTED_SERVERS recent ones, five unless the configuration says
 * otherwise. The recent list's key can be set per instance, while the added list always uses one
 * fixed key.
 */
package net.lorrerel.GUI.components;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.ServerNodeFactory;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.common.Pair;

import org.jetbrains.annotations.NonNls;

public class ServerChooserSettingsModel {
  private static final String ADDED_SERVERS_KEY = "net.lorrerel.GUI.components.ServerChooser.AddedServersList";
  private static final String DEFAULT_RECENT_SERVERS_KEY = "net.lorrerel.GUI.components.ServerChooser.RecentServersList";
  private static final int NUMBER_OF_PERSISTED_SERVERS = net.lorrerel.common.Configuration.getInstance().getInt("net.lorrerel.GUI.components.ServerChooser.numberOfPersistedServers", 5);

  private String recentServersKey = DEFAULT_RECENT_SERVERS_KEY;
  private List<ServerNode> addedServers = new ArrayList<ServerNode>();
  private List<ServerNode> recentServers = new ArrayList<ServerNode>();

  public ServerChooserSettingsModel() {
  }

  public ServerChooserSettingsModel(String recentServersKey) {
    this.recentServersKey = recentServersKey;
  }

  public void setRecentServersKey(String recentServersKey) {
    this.recentServersKey = recentServersKey;
  }

  public String getRecentServersKey() {
    return recentServersKey;
  }

  /**
   * Returns the live list, so changes made by the caller change what store writes.
   */
  public List<ServerNode> getAddedServers() {
    return addedServers;
  }

  /**
   * Copies into the existing list rather than keeping the argument, so references obtained earlier
   * from the getters stay valid.
   */
  public void setAddedServers(List<ServerNode> addedServers) {
    this.addedServers.clear();
    this.addedServers.addAll(addedServers);
  }

  public List<ServerNode> getRecentServers() {
    return recentServers;
  }

  public void setRecentServers(List<ServerNode> recentServers) {
    this.recentServers.clear();
    this.recentServers.addAll(recentServers);
  }

  /**
   * Moves the server to the front, first removing any entry whose name matches ignoring case.
   * Example: recent [beta, Alpha, gamma] and server alpha give [alpha, beta, gamma].
   */
  public void setMostRecentlyUsedServer(ServerNode server) {
    int index = findServer(recentServers, server);
    if (index != -1) {
      recentServers.remove(index);
    }
    recentServers.add(0, server);
  }

  public ServerNode getMostRecentlyUsedServer() {
    return !recentServers.isEmpty() ? recentServers.get(0) : null;
  }

  private static int findServer(List<ServerNode> servers, ServerNode server) {
    for (int i = 0; i < servers.size(); i++) {
      ServerNode curr = servers.get(i);
      // Only the name decides a match; address and server type are ignored.
      if (curr.getName().equalsIgnoreCase(server.getName())) {
        return i;
      }
    }
    return -1;
  }

  public void load() {
    setAddedServers(loadServers(ADDED_SERVERS_KEY));
    setRecentServers(loadServers(getRecentServersKey()));
  }

  public void store() {
    // dump the manually added servers
    storeServers(ADDED_SERVERS_KEY, addedServers);

    // dump the recent servers
    int toIndex = Math.min(recentServers.size(), NUMBER_OF_PERSISTED_SERVERS);
    // Writes a subList view of the first toIndex entries; the in-memory recent list keeps all its
    // entries.
    storeServers(getRecentServersKey(), recentServers.subList(0, toIndex));
  }

  @SuppressWarnings({"unchecked"})
  private List<ServerNode> loadServers(@NonNls String key) {
    List<net.lorrerel.common.Pair<String, Object>> serverPairList = (List<net.lorrerel.common.Pair<String, Object>>) net.lorrerel.common.Settings.getInstance().get(List.class, key, new ArrayList<net.lorrerel.common.Pair<String, Object>>());
    List<ServerNode> serverNodeList = new ArrayList<ServerNode>(serverPairList.size());
    for (net.lorrerel.common.Pair<String, Object> entry : serverPairList) {
      Object o = entry.getSecond();
      ServerNode server = null;
      if (o instanceof String) {
        server = ServerNodeFactory.createServer(entry.getFirst(), (String) o, Project.ServerType.ALIENBRAIN, UserAuthentification.GUEST);
      } else if (o instanceof Pair) {
        Pair<String, Project.ServerType> typed = (Pair<String, Project.ServerType>) o;
        server = ServerNodeFactory.createServer(entry.getFirst(), typed.getFirst(), typed.getSecond(), UserAuthentification.GUEST);
      }

      if (server != null) {
        serverNodeList.add(server);
      }
    }
    return serverNodeList;
  }

  private void storeServers(@NonNls String key, List<ServerNode> servers) {
    List<net.lorrerel.common.Pair<String, Pair<String, Object>>> serverPairList = new ArrayList<net.lorrerel.common.Pair<String, Pair<String, Object>>>(servers.size());
    for (ServerNode node : servers) {
      Project.ServerType serverType = node.getServerType();
      String serverName = node.getDisplayName();
      // Each entry is the host address paired with the display name and server type, the nested
      // shape loadServers reads back.
      serverPairList.add(new net.lorrerel.common.Pair<String, Pair<String, Object>>(node.getAddress().getHostAddress(), new net.lorrerel.common.Pair<String, Object>(serverName, serverType)));
    }
    net.lorrerel.common.Settings.getInstance().set(key, serverPairList);
  }
}
