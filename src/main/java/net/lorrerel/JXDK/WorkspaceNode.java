package net.lorrerel.JXDK;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.cache.WorkspaceStructureCache;
import net.lorrerel.JXDK.commands.Command;

/**
 * a workspace node.
 *
 */
public class WorkspaceNode
  extends VirtualNode {

  private final static Logger LOG = Logger.getLogger(
      WorkspaceNode.class.getName());
  /**
   * The shared instance of the workspace node.
   */
  private static WorkspaceNode instance = null;

  /**
   * The Localized name.
   */
  private String localizedDisplayName = null;

  /**
   * The structure cache.
   */
  private WorkspaceStructureCache structureCache;

  /**
   * Creates a workspace node.
   */
  public WorkspaceNode() {
    // A null URL is passed on to the structure cache as is.
    this(null);
  }

  /**
   * Creates a workspace node with the given url.
   *
   * @param  url url
   */
  public WorkspaceNode(URL url) {
    structureCache = new WorkspaceStructureCache(this, url);
  }

  /**
   * Accept a visitor.
   *
   * @param visitor NodeVisitor
   * @exception CommandFailedException
   * @throws OperationVetoException
   * @see Node#accept(NodeVisitor)
   */
  public void accept(NodeVisitor visitor)
    throws CommandFailedException , OperationVetoException {
    visitor.visitWorkspace(this);
  }

  /**
   * Returns a fixed name - "Workspace".
   *
   * @return the name.
   * @see Node#getName()
   */
  public String getName() {
    return "Workspace";
  }

  /**
   * Returns the children.
   *
   * @return the children.
   * @see Node#children()
   */
  public Children children() {
    // A new wrapper is returned per call, all backed by the same structure cache.
    return new StructureCacheChildren(structureCache);
  }

  /**
   * Returns the localized display name.
   *
   * @return the name label.
   * @see net.lorrerel.JXDK.Node#getDisplayName()
   */
  public String getDisplayName() {
    // Localized once per instance; a later locale change is not picked up.
    if (localizedDisplayName == null) {
      localizedDisplayName = JXDKLocalization.getInstance().getString(
          "net.lorrerel.JXDK.WorkspaceNode.DisplayName");
    }
    return localizedDisplayName;
  }

  /**
   * Gets project group.
   *
   * @return the project group.
   */
  public ProjectGroup getProjectGroup() throws CommandFailedException {

    return structureCache.getProjectGroup();

  }

  /**
   * Removes a project in the structure cache by the given project node.
   * @param projectNode projectnode
   * @throws CommandFailedException
   */
  public boolean removeProject(ProjectNode projectNode) throws CommandFailedException {
    // Locking the cache serializes project add and remove on this workspace.
    synchronized(structureCache) {
      return structureCache.removeProject(projectNode);
    }
  }

  /**
   * Adds a project to the structure cache without project authentication.
   * @param responseHandler ResponseHandler for communicating with the user
   * @param project Project to add
   * @exception CommandFailedException
   * @exception OperationVetoException
   * @return ProjectNode
   */
  public ProjectNode addProject(ResponseHandler responseHandler, Project project)
    throws CommandFailedException , OperationVetoException {
    return  addProject(responseHandler, project, null);
  }

  /**
   * Adds a project to the structure cache.
   * @param responseHandler ResponseHandler communication interface
   * @param project Project the project to add - described in a value object
   * @param projectAuth UserAuthentification user and password, may be null
   * @exception CommandFailedException
   * @exception OperationVetoException
   * @return ProjectNode
   */
  public ProjectNode addProject(ResponseHandler responseHandler, Project project, UserAuthentification projectAuth)
    throws CommandFailedException , OperationVetoException {
    // Checked before the start event, which needs the handler.
    if (responseHandler == null) {
      throw new IllegalArgumentException("responseHandler == null");
    }
    responseHandler.fireOperationEvent(this, "AddProject", true, project);
    final ProjectNode newNode;
    try {
      synchronized(structureCache) {
        newNode = structureCache.addProject(responseHandler, project, projectAuth);
      }
    } finally {
      // The end event is sent even if addProject throws, pairing the start event.
      responseHandler.fireOperationEvent(this, "AddProject", false, project);
    }

    return newNode;
  }

  /**
   * Get singleton workspace node, creating it on first use.
   *
   * @return the shared instance.
   */
  public static synchronized WorkspaceNode getInstance() {
    // Synchronized so concurrent first calls create only one instance; a WorkspaceNode built
    // directly with new is a separate workspace.
    if (instance == null) {
      instance = new WorkspaceNode();
    }
    return instance;
  }

  /**
   * Collects the cached local working paths of all projects except the given one.
   *
   * @param currentProjectNode the project to skip
   * @return list of File objects
   */
  public List getOtherWorkingPaths(final ProjectNode currentProjectNode) {
    final ArrayList paths = new ArrayList();

    try {
      children().foreach(null, new Command() {

        public Object execute(ResponseHandler responseHandler, Node node) {
          // Compared by identity, so only this exact node object is skipped.
          if (currentProjectNode != node) {


            // Every other child is assumed to be a ProjectNode; any other node type makes this
            // cast throw.
            ProjectNode projectNode = (ProjectNode) node;

            List workingPathInfoList = structureCache.getCachedWorkingPathInfos(
                projectNode);
            Iterator i = workingPathInfoList.iterator();

            while (i.hasNext()) {

              WorkspaceStructureCache.WorkingPathInfo info =
                  (WorkspaceStructureCache.WorkingPathInfo) i.next();

              paths.add(new File(info.getLocalPath()));

            }
          }
          return null;
        }
      });
    } catch (OperationVetoException ex) {
      LOG.log(Level.SEVERE, "", ex);
      // Failures are logged and the paths gathered so far are returned; with assertions enabled
      // they stop execution instead.
      assert false;
    } catch (CommandFailedException ex) {
      LOG.log(Level.SEVERE, "", ex);
      assert false;
    }

    return  paths;
  }
}
