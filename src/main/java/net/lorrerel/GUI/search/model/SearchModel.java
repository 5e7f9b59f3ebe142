package net.lorrerel.GUI.search.model;

import java.util.Hashtable;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.ref.ObjectMoniker;

/**
 * Contains the data model for an AirSpeed search.  The structure is similar
 * to a relational model, but a search model may be used against any data set.
 * <p/>
 * This class deliberately isn't thread-safe.  Thread-safe classes are much
 * harder to program with, and the search model may be accessed from multiple
 * threads depending on the GUI toolkit used.  Using GUI synchronisation thus
 * has a much greater risk of dead-locks.
 * <p/>
 * Clients of this class are expected to use some other method of ensuring
 * thread safety - either access the model in a single thread or synchronize on
 * an external object.
 */
public class SearchModel extends AbstractSearchModelContainer {
  /**
   * Transient, so metadata is lost on serialization and the map is created lazily on the first
   * put.
   */
  private transient Hashtable metadataMap;
  private String rootMoniker;
  private String name;

  /**
   * Creates a new model with the given identifier.  The search model
   * identifier is supposed to be an identifier which uniquely identifies the
   * search model without regard to the user.  Thus, the same model identifier
   * may be used for a particular kind of search model that is exposed by
   * multiple users.
   *
   * @param modelIdentifier the search model identifier, which must not be null.
   */
  public SearchModel(String modelIdentifier, GroupOperator defaultOperator) {
    super(modelIdentifier, defaultOperator);
    checkIsNotNull(modelIdentifier, "modelIdentifier");
  }

  public SearchModel(String modelIdentifier) {
    // Passes a null default operator to the container.
    super(modelIdentifier, null);
    checkIsNotNull(modelIdentifier, "modelIdentifier");
  }

    /**
     * Sets a metadata object name/value pair for use by the caller.
     * These objects are not used by the search model itself, it simply provides storage for use by the caller.
     */
    public void putMetadata(Object key, Object value) {
        if (metadataMap == null) {
            metadataMap = new Hashtable();
        }
        // Hashtable rejects null keys and values, so putMetadata throws on either.
        metadataMap.put(key, value);
    }

    /**
     * Retrieves a metadata object with the given key.
     * This object is not used by the search model itself, it simply provides storage for caller use.
     */
    public Object getMetadata(Object key) {
        if (metadataMap != null) {
            return metadataMap.get(key);
        } else {
            return null;
        }
    }

    /**
     * Removes a metadata object with the given key.
     * This object is not used by the search model itself, it simply provides storage for caller use.
     */
    public Object removeMetadata(Object key) {
        if (metadataMap == null) {
            return null;
        }
        return metadataMap.remove(key);
    }

  /**
   * Sets a descriptive name for this search.  This should be used to describe the
   * search and is not required.
   */
  public void setDisplayName( String name ) {
    this.name = name;
  }

  public String getDisplayName( ) {
    return name;
  }

  /**
   * Returns the folder node which this Search Model is limited to searching, or <code>null</code> if
   * no search root is set.
   */
  public synchronized FolderNode getSearchRoot() throws CommandFailedException {
    // The root is held as a moniker string and resolved again on each call, so a deleted folder
    // surfaces here as a failure.
    if (rootMoniker != null) {
      ObjectMoniker moniker = new ObjectMoniker(rootMoniker);
      // The cast assumes the moniker still resolves to a folder node.
      return (FolderNode)moniker.resolve();
    }
    return null;
  }

  /**
   * Sets the folder node to limit this Search Model to searching.  May be set to <code>null</code> to clear
   * the search root.
   */
  public synchronized void setSearchRoot(FolderNode folder) throws CommandFailedException {
    if (folder != null) {
      ObjectMoniker moniker = new ObjectMoniker(folder);
      // Only the string form is kept, not the FolderNode itself.
      rootMoniker = moniker.toString();
    } else {
      rootMoniker = null;
    }
  }

  public void add(SearchModelElement element) {
    // Overridden only to make add public on the model.
    super.add(element);
  }
    
  public <T> T accept(SearchModelElementVisitor<T> visitor) {
    return visitor.visitSearchModel(this);
  }
}
