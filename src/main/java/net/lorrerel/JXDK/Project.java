package net.lorrerel.JXDK;

import java.net.InetAddress;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Represents a real alienbrain or cortex project.
 *
 * Note that this does not reference the contents of this web server entity
 * anyhow. It simply stores identifing information.
 *
 */
public class Project implements Cloneable {

  private static final Logger LOG = Logger.getLogger(Project.class.getName());

  /**
   * Type of the server of a Project
   */
  public static enum ServerType {
		/**
		 * This server is an alienbrain-server
		 */
  	ALIENBRAIN,
		/**
		 * This server is a cortex-server.
		 * Note: For an alienbrain-server the Cortex-Gateway could be in between.
		 * See isUsingGateway()
		 */
  	CORTEX,
		/**
		 * Server type is unknown 
		 */
  	UNKNOWN;
  }

  /**
   * serverName and projectName are never null once construction ends; realServerName, descr and
   * preferredProtocol may be.
   */
  private String serverName,
      projectName,
      realServerName,
      descr,
      preferredProtocol;

  /**
   * The GUID identifying this project, if known.
   */

  private ProjectGUID projectGUID;

  private ServerType serverType;

  private InetAddress serverAddress;

  /**
   * Leaves server name, address and type unset, so getServerType returns null and equals and
   * hashCode depend on later setters.
   */
  protected Project(final String projectName, final String descr) {
    this.setName(projectName);
    this.setDescription(descr);
  }

  /**
   * Constructs a Project with host and project name.
   * <b>
   * Warning! If it springs out of this constructor <b>it can be a cortex or AlienbrainServer</b>.
   *
   * If the server type is knwon <code>ServerNode::createProject</code> should always be used.
   * </b>
   *
   * @param serverAddress The address of the server.
   * @param serverName The name of the server.
   * @param projectName The name of the project.
   */
  public Project(final InetAddress serverAddress, final String serverName, final String projectName) {
    // No real server name, so isUsingGateway is false until one is set.
    this(serverAddress, serverName, null, projectName, null);
  }

  /**
   * Constructs a Project with host, project name and description.
   * <p/>
   * <b>
   * Warning! If it springs out of this constructor <b>it can be a cortex or AlienbrainServer</b>.
   * <br/>
   *
   * If the server type is knwon <code>ServerNode::createProject</code> should always be used.
   * </b>
   *
   * @param serverAddress The address of the server.
   * @param serverName The name of the server.
   * @param projectName The name of the project.
   * @param description A description.
   */
  public Project(final InetAddress serverAddress, final String serverName, final String projectName, final String description) {
    this(serverAddress, serverName, null, projectName, description);
  }

  /**
   * Constructs a Project with host, project name and description.
   * <p/>
   * <b>
   * Warning! If it springs out of this constructor <b>it can be a cortex or AlienbrainServer</b>.
   * <br/>
   *
   * If the server type is knwon <code>ServerNode::createProject</code> should always be used.
   * </b>
   *
   * @param gatewayAddress       The address of the gateway server.
   * @param gatewayServerName    The name of the gateway server as reported by the hostname in the
   *                             autocommand-connection parameters.
   * @param realServerName       The real name of the server (which the gateway serves)
   * @param projectName          The name of the project.
   * @param description          A description.
   */
  public Project(final InetAddress gatewayAddress, final String gatewayServerName, final String realServerName, final String projectName, final String description) {
    // Assigned directly, bypassing the null check in setServerAddress, so the address may be null.
    this.serverAddress = gatewayAddress;
    this.setServerName(gatewayServerName);
    this.setRealServerName(realServerName);
    this.setName(projectName);
    this.setDescription(description);
    // Starts as UNKNOWN; equals treats two projects of different server type as unequal unless
    // both have GUIDs.
    this.setServerType(ServerType.UNKNOWN);
  }

  public void setPreferredProtocol(String preferredProtocol) {
    this.preferredProtocol = preferredProtocol;
  }

  public String getPreferredProtocol() {
    return preferredProtocol;
  }

  /**
   * Sets the ident this server instance knows itself (from guid params)
   *
   * @param guid the project guid
   */
  public void setGUID(ProjectGUID guid) {
    // Overwriting with a different GUID is allowed and only logged; a null guid clears it.
    if (this.projectGUID != null
        && !this.projectGUID.equals(guid)) {
      LOG.warning(
          "Project.setGUID(): Project guid was overwritten with a different value!");
    }

    this.projectGUID = guid;
  }

  public ProjectGUID getGUID() {
    return this.projectGUID;
  }

  /**
   * Set the server-name of this ProjectNode instance
   *
   * @param serverName The name of the server.
   */
  public void setServerName(final String serverName) {
    if (serverName == null) {
      throw new IllegalArgumentException("serverName == null");
    }

    this.serverName = serverName;
  }

  /**
   * Sets the server-address of this ProjectNode instance.
   *
   * @param serverAddress The address of the server.
   */
  public void setServerAddress(final InetAddress serverAddress) {
    if (serverAddress == null) {
      throw new IllegalArgumentException("serverAddress == null");
    }

    this.serverAddress = serverAddress;
  }

  /**
   * Sets the name of this project.
   *
   * @param projectName Name of this project.
   */
  public void setName(final String projectName) {
    if (projectName == null) {
      throw new IllegalArgumentException("projectName == null");
    }

    this.projectName = projectName;
  }

  /**
   * @param realServerName name of the real server if a gateway is used
   */
  public void setRealServerName(final String realServerName) {
    this.realServerName = realServerName;
  }

  /**
   * Sets the description for this project.
   *
   * @param descr Description for this project.
   */
  public void setDescription(final String descr) {
    this.descr = descr;
  }

  public InetAddress getServerAddress() {
    return this.serverAddress;
  }

  /**
   * Retrieve the server name if it is reported by the autocommand-server-line
   * otherwise null
   *
   * @return The value of the previously configured server.
   */
  public String getServerName() {
    return this.serverName;
  }

  /**
   * Retrieves the name of this project.
   *
   * @return The value of the previously configured name.
   */
  public String getName() {
    return this.projectName;
  }

  /**
   * Retrieves the description for this project.
   *
   * @return The value of the previously configured description.
   */
  public String getDescription() {
    return this.descr;
  }

  /**
   * Retrieve the real server name (if it is reported by the autocommand-server-line)
   * otherwise null.
   * if the connection is established thru a cortex-gateway this will be the
   * cortex-servername whereas the server-name holds its configured name.
   *
   * @return the real server name, or <code>null</code>
   */
  public String getRealServerName() {
    return this.realServerName;
  }

  /**
   * If the serverName is not equal the realServername there is a
   * gateway in between and this ProjectNode refers to a cortex project.
   *
   * @return <code>true</code> if a gateway is used
   */
  public boolean isUsingGateway() {
    // A gateway is assumed whenever the real server name is set and differs from the server name,
    // ignoring case; for example "gw" and "core" count as a gateway, "Core" and "core" do not.
    return this.getRealServerName() != null &&
        !this.getRealServerName().equalsIgnoreCase(this.getServerName());
  }

  /**
   * Returns the type of the server to which this project belongs.
   * @return the server type
   */
  public ServerType getServerType() {
    return this.serverType;
  }

  /**
   * Sets the type of the server, this project belogns to.
   * @param serverType the server type
   */
  public void setServerType(final ServerType serverType) {
    	if ( serverType == null )
    		throw new NullPointerException( "serverType" );
      this.serverType = serverType;
    }


  /**
   * Creates a human readable string describing this project.
   *
   * @return A human readable string describing this project.
   */
  public String toString() {
    if (this.isUsingGateway()) {
      // The pattern gets the project name, real server name and gateway name, then 1, 0 and null
      // as further arguments.
      return JXDKLocalization.getInstance().formatMessage("net.lorrerel.JXDK.ProjectNode.DisplayNamePattern", new Object[]{this.getName(), this.getRealServerName(), this.getServerName(), Integer.valueOf(1), Integer.valueOf(0), null});
    } else {
      return this.getName();
    }
  }

  /**
   * Creates a hashcode for this object.
   *
   * @return A hashcode for this object.
   */
  public int hashCode() {
    // The branches must match equals: the name is lowercased with a fixed locale so names equal
    // ignoring case hash alike, whatever the default locale. The GUID is left out, since equals
    // compares it only when both projects have one.
    if (this.getServerAddress() != null) {
      // Mixing in the address hash assumes projects that compare equal share an address or have
      // none.
      return this.getServerAddress().hashCode() ^ this.getName().toLowerCase(Locale.US).hashCode();
    } else {
      // without server address, cortex-gateway-projects will be combined for all
      // backend-servers here. should never be used in that case
      return this.getName().toLowerCase(Locale.US).hashCode();
    }
  }

  /**
   * Check for equality.
   *
   * @param obj The object to compare to.
   * @return <code>true</code> if <code>object</code> and this
   *         instance represent the same alienbrain project.
   */
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    } else if (obj == this) {
      return true;
    } else if (obj instanceof Project) {
      // same project if server and project have the same name
      final Project other = (Project) obj;

      // GUIDs decide only when both sides have one; otherwise the comparison falls back to type,
      // server and name.
      if ((this.getGUID() != null) && (other.getGUID() != null)) {
        // cortex will be differed correctly by this guid and
        // if there is a different alienbrain connected thru different gateways
        // with same projectnames
        return other.getGUID().equals(this.getGUID());
      } else {
        if (other.getServerType() != this.getServerType()) {
          return false;
        }

        // Covers CORTEX and UNKNOWN: for these, matching server and project names make the
        // projects equal, and the address is not compared.
        if (other.getServerType() != ServerType.ALIENBRAIN) {
          // if one server is a cortex server we can not check the server address
          // if both servers are cortex (gateway) servers there is only a servername
          // so we neither can check the serveraddress
          return other.getServerName().equalsIgnoreCase(this.getServerName())
              && other.getName().equalsIgnoreCase(this.getName());
        }

        // A missing address on either side skips the address check, so only names decide.
        if (other.getServerAddress() != null && this.getServerAddress() != null) {
          if (!other.getServerAddress().equals(this.getServerAddress())) {
            // servers were checked to be alienbrain server already,
            // check the serverAddress
            return false;
          }
        }
      }

      // Reached for ALIENBRAIN projects and when exactly one side has a GUID.
      return other.getName().equalsIgnoreCase(this.getName());
    }

    return false;
  }

  /**
  * Creates a shallow clone of this object.
  *
  * @return A shallow clone of this object.
  */
    public Object clone() {
        // Shallow: the GUID and address are shared with the copy, not duplicated.
        try {
            return super.clone();
        } catch (final CloneNotSupportedException cnse) {
          // Cannot happen, since this class implements Cloneable.
          throw new AssertionError(cnse);
        }
    }
}
