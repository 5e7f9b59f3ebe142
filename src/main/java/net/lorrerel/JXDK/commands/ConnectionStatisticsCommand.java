/*
 * Reads the logged-on connections of a server's projects and turns them into ConnectionStatistics
 * objects. The visitor from internalCommand handles server nodes. With no project set, it walks
 * the server's children and collects from each project child; otherwise it collects from the set
 * project only. For each project, it reads one string property and splits it in three levels:
 * connections by '$', fields by '|', and key and value by '='. The combined list becomes the
 * command's result through setResult.
 */
package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;

/**
 * Retrieves the statistics of the connections logged on to a server's projects.
 */
public class ConnectionStatisticsCommand extends AbstractCommand<Collection<ConnectionStatistics>> {

  /**
   * Property read per project by getAllConnections; index 0 is passed to PropertyKey.get as given.
   */
  private static final PropertyKey
          LOGGED_ON_USERS = PropertyKey.get("_LoggedOnUsersEx", 0);

  /**
   * Null means every project child of the server is read; it is consulted only when the visitor
   * runs, so it must be set before execution.
   */
  private ProjectNode projectNode;

  /** Use {@link #create()} instead. */
  protected ConnectionStatisticsCommand() {
  }

  public static ConnectionStatisticsCommand create() {
    final CommandFactory factory = CommandFactory.getInstance();
    return factory.<ConnectionStatisticsCommand>createParam(
            ConnectionStatisticsCommand.class);
  }

  /**
   * <p>Sets the project whose connections should be retrieved. If <code>null</code> (default)
   * then connections for all projects will be retrieved.</p>
   */
  public void setProjectNode(ProjectNode projectNode) {
    this.projectNode = projectNode;
  }

  public ProjectNode getProjectNode() {
    return projectNode;
  }

  public Collection<ConnectionStatistics> executeConnectionStatistics(
          ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
    return execute(handler, node);
  }

  /**
   * @inheritDoc
   */
  protected AbstractVisitorCommand<Collection<ConnectionStatistics>> internalCommand() {
    return new AbstractVisitorCommand<Collection<ConnectionStatistics>>() {
      public void visitServer(ServerNode node)
              throws CommandFailedException, OperationVetoException {
        // The start event is fired before the server type is checked, so it is also fired for
        // servers that are then rejected.
        getHandler().fireOperationEvent(node, ConnectionStatisticsCommand.this.getOperationId(), true, null, 3);
        // Only the ALIENBRAIN server type is handled; any other type ends in an AssertionError
        // rather than a CommandFailedException.
        if (node.getServerType() == Project.ServerType.ALIENBRAIN) {
          final Collection<ConnectionStatistics> data = new ArrayList<ConnectionStatistics>();
          ProjectNode projectNode = getProjectNode();
          if (projectNode == null) {
            // Only visitProject is overridden here, so only project children of the server add
            // entries to the shared data list.
            node.children().foreach(getHandler(), new AbstractVisitorCommand() {
              public void visitProject(ProjectNode project) throws CommandFailedException {
                data.addAll(getAllConnections(node, project));
              }
            });
          } else {
            data.addAll(getAllConnections(node, projectNode));
          }
          // The result is an empty list when no project reports any connection.
          setResult(data);
        } else {
          throw new AssertionError("unknown server type");
        }
      }
    };

  }

  private Collection<ConnectionStatistics> getAllConnections(ServerNode server, ProjectNode project)
          throws CommandFailedException {
    // An absent property falls back to the empty string, which parses to an empty collection
    // instead of failing.
    final String connections = server.properties(project).getString(LOGGED_ON_USERS, "");
    return parseAllConnections(project, connections);
  }

  // connections are separated by '$', their fields by '|', each field is "key=value"
  private Collection<ConnectionStatistics> parseAllConnections(ProjectNode project, String connections){
    final Collection<ConnectionStatistics> data = new ArrayList<ConnectionStatistics>();

    // StringTokenizer skips empty tokens, so "a$$b" gives two connections and a leading or
    // trailing '$' adds nothing.
    final StringTokenizer tokenizer = new StringTokenizer(connections, "$", false);
    while (tokenizer.hasMoreTokens()) {
      final ConnectionStatistics stats = parseConnection(project, tokenizer.nextToken());
      if(stats != null) {
        data.add(stats);
      }
    }
    return data;
  }

  private ConnectionStatistics parseConnection(ProjectNode project, String connection) {
    final StringTokenizer tokenizer = new StringTokenizer(connection, "|", false);

    // A connection made only of '|' characters, such as "||", has no fields and is dropped;
    // parseAllConnections then skips the null.
    if(tokenizer.countTokens() < 1) {
      return null;
    }

    // Each entry carries the project name, so entries from different projects stay apart in the
    // combined list.
    ConnectionStatistics stats = new ConnectionStatistics(project.getName());

    while (tokenizer.hasMoreTokens()) {
      addToken(tokenizer.nextToken(), stats);
    }
    return stats;
  }

  private void addToken(String token, ConnectionStatistics stats) {
      final StringTokenizer tokenizer = new StringTokenizer(token, "=", false);
      // Repeated delimiters merge, so "a==b" still yields key "a" and value "b".
      int count = tokenizer.countTokens();
      // A field without a usable pair, such as "abc", "key=" or "=value", yields one token and is
      // ignored.
      if(count == 1) {
        return;
      }
      // Zero tokens (a field of only '=') or three or more (for example "a=b=c") throw, which
      // aborts the whole command run.
      if (tokenizer.countTokens() != 2) {
        throw new IllegalArgumentException("Could not parse connections statistics: " + token);
      }
      final String key = tokenizer.nextToken();
      String value = tokenizer.nextToken();

      // Only the key LicenseClass with value KEY-N, in any letter case, is replaced by a localized
      // text; every other pair is stored as read.
      value =
          "LicenseClass".equals(key) && value.equalsIgnoreCase("KEY-N")
            ? JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.commands.ConnectionStatisticsCommand.LicenseClass.Service")
            : value;

      stats.put(key, value);
  }
}
