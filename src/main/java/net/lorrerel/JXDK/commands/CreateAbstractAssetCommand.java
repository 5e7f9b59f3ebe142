package net.lorrerel.JXDK.commands;

import java.util.Collections;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.CreateParam;
import net.lorrerel.JXDK.visitors.CreateAbstractAssetVisitor;
import net.lorrerel.common.ToStringHelper;

/**
 * Creates an {@link net.lorrerel.JXDK.AbstractAssetNode Abstract Asset} somewhere in the Node hierarchy.
 * If the <code>isFolder</code> parameter is <code>true</code> a
 * {@link net.lorrerel.JXDK.AbstractFolderNode folder} will be created. 
 */
public class CreateAbstractAssetCommand extends CreateParam implements Command<DbNode> {

  private boolean isFolder;
  /**
   * Defaults to an empty map so getProperties never returns null.
   */
  private Map<PropertyKey, Object> props = Collections.emptyMap();

  /** use {@link #create(String)}, {@link #create(String, String, boolean)} */
  protected CreateAbstractAssetCommand() {
  }

  /**
   * Defaults to a folder with no mime type.
   */
  public static CreateAbstractAssetCommand create(String name) {
    return create(name, null, true);
  }

  public static CreateAbstractAssetCommand create(String name, String mimeType, boolean isFolder) {
    final CreateAbstractAssetCommand cmd = CommandFactory.getInstance().createParam(CreateAbstractAssetCommand.class);
    cmd.init(name, mimeType, isFolder);
    return cmd;
  }

  protected void init(String name, String mimeType, boolean isAFolder) {
    super.init(name);
    setMimeType(mimeType);
    setIsFolder(isAFolder);
    // Folders never get a local copy; for files the inherited setting is left untouched.
    if (isAFolder) {
      setCreateLocalCopy(false);
    }
  }

  /**
   * Gets the properties of this command.
   * <p>Note that this method never return <code>null</code> but an
   * {@link Collections#emptyMap() empty} Map by default.</p>
   * @return The properties.
   */
  public Map<PropertyKey, Object> getProperties() {
    return props;
  }

  /**
   * Sets the properties of this command.
   * @param props the properties to set or <code>null</code> to clear.
   */
  public void setProperties(Map<PropertyKey, ?> props) {
    // The stored map is a read-only view, so later changes to the caller's map still show through;
    // null resets to the empty map.
    this.props = (props == null) ? Collections.<PropertyKey,Object>emptyMap() : Collections.<PropertyKey,Object>unmodifiableMap(props);
  }

  public void setIsFolder(boolean isFolder) {
    this.isFolder = isFolder;
  }

  public boolean getIsFolder() {
    return isFolder;
  }

  // JXDK.Command

  public DbNode execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
    return executeCreateAbstractAsset(handler, node);
  }

  /**
   * The result is whatever the visitor produced for the given node type.
   */
  public DbNode executeCreateAbstractAsset(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
    final CreateAbstractAssetVisitor v =
            CommandVisitorAccessor.instance().createCreateAbstractAssetVisitor(handler, this);
    node.accept(v);
    return v.getNewAbstractAsset();
  }

  protected void appendParams(final ToStringHelper s) {
    super.appendParams(s);
    s.append("isFolder", isFolder);
    s.append("properties", props);
  }
}
