package net.lorrerel.JXDK.commands;

import java.util.Collections;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.CreateParam;
import net.lorrerel.JXDK.visitors.CreateFolderVisitor;

public class CreateFolderCommand extends CreateParam implements Command<FolderNode> {

  public static final String DEFAULT_MIMETYPE = "folder";

  private Map<PropertyKey, Object> props = Collections.emptyMap();
  private boolean abstractFolder;

  /** use {@link #create(String)} */
  protected CreateFolderCommand() {
  }

  public static CreateFolderCommand create(String name) {
    final CreateFolderCommand cmd = CommandFactory.getInstance().createParam(CreateFolderCommand.class);
    cmd.init(name);
    // Every folder created through this factory gets the "folder" mime type unless it is changed
    // afterwards.
    cmd.setMimeType(DEFAULT_MIMETYPE);
    return cmd;
  }

  /**
   * Gets the properties of this command.
   * <p>Note that this method never return <code>null</code> but an
   * {@link Collections#emptyMap() empty} Map by default.</p>
   * @return The properties.
   */
  public Map<PropertyKey,Object> getProperties() {
    return props;
  }

  /**
   * Sets the properties of this command.
   * @param props the properties to set.
   * @throws IllegalArgumentException if <code>props</code> is <code>null</code>.
   */
  public void setProperties(Map<PropertyKey,?> props) {
    // Unlike the abstract asset command, null is rejected here instead of clearing the properties.
    if(props == null) {
      throw new IllegalArgumentException("props");
    }
    // Read-only view of the caller's map; it still reflects later changes made to that map.
    this.props = Collections.<PropertyKey,Object>unmodifiableMap(props);
  }

  public boolean isAbstractFolder() {
    return abstractFolder;
  }

  public void setAbstractFolder(boolean abstractFolder) {
    this.abstractFolder = abstractFolder;
  }

  // JXDK.Command

  public FolderNode execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
    return executeCreateFolder(handler, node);
  }

  public FolderNode executeCreateFolder(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
		final CreateFolderVisitor visitor = CommandVisitorAccessor.instance().createCreateFolderVisitor(handler, this);
		node.accept(visitor);
		return visitor.getNewFolder();
	}
}
