/*
 * Maps a handle and its prefetched properties to the matching node class and keeps the
 * connection's node cache consistent with it. createNode locks the cache and reuses a cached node,
 * re-parenting it when a parent is given. When needsUpdate finds that the cached class no longer
 * fits the new properties, the node is evicted and rebuilt through internal_createNode.
 * internal_createNode dispatches first on handle type, then on mime type, flag bits and database
 * path, and sends paths under /Deleted Items to createDeletedItem, which picks a class by path
 * depth. The property map must hold the keys named by getRequiredKeys, because both the classifier
 * and needsUpdate read them.
 */
package net.lorrerel.JXDK.connection;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AppDataNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedItemCommands;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.cache.NodeCache;
import net.lorrerel.JXDK.cache.NodeFactory;
import net.lorrerel.common.StringUtilities;

public class AbNodeFactory implements NodeFactory
{
   private static final Logger LOG = Logger.getLogger(AbNodeFactory.class.getName());

   /**
    * Never null; the constructor rejects null, and every created node is bound to this connection
    * through its request factory.
    */
   private final AbProjectConnection connection;


   /**
    * Indexes into PREFETCH_PROPERTIES; each must keep pointing at the matching entry if that array
    * is reordered.
    */
   private static int PROPERTY_FLAGS = 0;
   private static int PROPERTY_MIME_TYPE = 1;
   private static int PROPERTY_DB_PATH = 2;

   /**
    * Order matters because of the index constants above; NAME_DIRECT is requested from callers but
    * not read by this class.
    */
   private static final PropertyKey[] PREFETCH_PROPERTIES = { PropertyKey.FLAGS_DIRECT,
                                                              PropertyKey.MIMETYPE_INHERIT,
                                                              PropertyKey.DBPATH_DIRECT,
                                                              PropertyKey.NAME_DIRECT };
   /**
    * One unmodifiable view, returned by both getRequiredKeys and getFolderPrefetchProperties.
    */
   private static final List<PropertyKey> PREFETCH_PROPERTIES_LIST =
      Collections.unmodifiableList(Arrays.asList(PREFETCH_PROPERTIES));
   /**
    * Creates a node factory for the given project connection
    * @param connection
    */
   public AbNodeFactory(AbProjectConnection connection)
   {
      if(connection == null) throw new NullPointerException();
      this.connection = connection;
   }
   
   /**
    * Getter for the connection
    * @return connection
    */
   public AbProjectConnection getConnection()
   {
      return this.connection;
   }
   
   /**
    * Creates a new node of the appropriate type, given the handle and properties. Implementations
    * are responsible for finding existing nodes with the given handle and setting their properties.
    * The returned node will be automatically entered into the cache if it was created (i.e. the 
    * handle was not already present in the cache). If present in the cache, the parent must be set.
    * If it was created, the factory may set the parent. Null parents are to be allowed and used by
    * the framework if the caller makes no direct-parenting requests.
    * @param handle
    * @param parent
    * @param properties
    * @return the cached or newly created node
    * @throws CommandFailedException
    */
   public Node createNode(Node parent, Handle handle, PropertyMap properties)
      throws CommandFailedException
   {
      AbProjectConnection connection = getConnection();
      NodeCache cache = connection.getNodeCache();

      // Lookup, eviction and insertion happen under the cache's monitor, so two callers that both
      // lock the cache cannot add two nodes for the same handle.
      synchronized(cache)
      {
         DbNode node = cache.get(handle);

         if(node == null)
         {
            node = internal_createNode(parent, connection, handle, properties);
            cache.add(handle, node);
         }
         else
         {
            // NO_PARENT means the caller made no parenting request, so a cached node keeps
            // whatever parent it already has.
            if(parent != DbNode.NO_PARENT)
               AbConnectionNodeAccessor.getInstance().setParent(node, parent);
            
            // The parent is set before this check; if the node is then rebuilt, the replacement
            // receives the parent through internal_createNode instead.
            if(this.needsUpdate (node, handle, properties))
            {
               // The stale entry is removed first so that the rebuilt node takes over the handle's
               // slot.
               cache.remove(handle);
               node = internal_createNode(parent, connection, handle, properties);
               cache.add(handle, node);
            }
         }

         // Whichever path was taken, the returned node must answer to the requested handle.
         assert(node.getHandle().equals(handle));
         return node;
      }
   }
   
   private DbNode internal_createNode(Node parent, AbProjectConnection connection, Handle handle,
                                      PropertyMap properties) throws PropertyException
   {
      DbNode node;
      // The handle must be an AbHandle; any other Handle implementation fails on this cast.
      AbRequestFactory requests = new AbRequestFactory(connection, (AbHandle)handle);

      // Version, label, message and referenced-asset handles are classified by handle type alone;
      // only the referenced-asset node is given the property map.
      if(handle.getType() == Handle.Type.VERSION)
      {
         node = AbConnectionNodeAccessor.getInstance().createVersionNode(requests, parent);
      }
      else if (handle.getType() == Handle.Type.LABEL)
      {
         node = AbConnectionNodeAccessor.getInstance().createLabelNode(requests, parent);
      }
      else if (handle.getType() == Handle.Type.MESSAGE)
      {
         node = AbConnectionNodeAccessor.getInstance().createMessageNode(requests, parent);
      }
      else if (handle.getType() == Handle.Type.REFASSET)
      {
         node = AbConnectionNodeAccessor.getInstance().createReferencedAssetNode(requests, parent, properties);
      }
      else
      {
         // Flags and mime type come from the prefetched properties; all remaining classification
         // depends on these two values and the database path.
         int flags = properties.getInt(PREFETCH_PROPERTIES[PROPERTY_FLAGS]);
         String mimeType = properties.getString(PREFETCH_PROPERTIES[PROPERTY_MIME_TYPE]);

         boolean isAppDataFile = false;
         // The mime type is compared with each app-data type's string form, and the check runs
         // before any flag test, so an app-data mime type wins whatever the flags say.
         for(InterplayMimeType type : AppDataNode.TYPES.keySet())
         {
            if(type.toString().equals(mimeType))
            {
               isAppDataFile = true;
               break;
            }
         }
         
         if(isAppDataFile)
         {
            node = new AbAppDataNode(requests, parent);
         }
         else if ((flags & DbNode.OBJECT_SYSTEM) != 0 &&
               (flags & DbNode.OBJECT_ABSTRACT) == 0)
         {
            //System file ecept user and usergroup
            if(mimeType.equalsIgnoreCase("User") || mimeType.equalsIgnoreCase("UserGroup"))
            {
               node = AbConnectionNodeAccessor.getInstance().createUserGroupNode(requests, parent);
            }
            else if(mimeType.equalsIgnoreCase("UserEntry"))
            {
               node = AbConnectionNodeAccessor.getInstance().createUserNode(requests, parent);
            }
            else
            {
               // Reached only for system, non-abstract objects whose mime type is not User,
               // UserGroup or UserEntry; path prefixes are tested before the file flag, so
               // "/System/Roles/X" becomes a role node even when OBJECT_FILE is set.
               String path = properties.getString(PREFETCH_PROPERTIES[PROPERTY_DB_PATH]);
               if(StringUtilities.startsWithIgnoreCase(path, "/System/Roles"))
               {
                  node = AbConnectionNodeAccessor.getInstance().createRoleNode(requests, parent);
               }
               else if(StringUtilities.startsWithIgnoreCase(path, "/System/Properties"))
               {
                  node = new AbPropertyNode(requests, parent);
               }
               else if ((flags & DbNode.OBJECT_FILE) != 0)
               {
                  node = AbConnectionNodeAccessor.getInstance().createSystemFileNode(requests, parent);
               }
               else
               {  // everything else is a system folder
                  node = AbConnectionNodeAccessor.getInstance().createSystemFolderNode(requests, parent);
               }
            }
         }
         else
         {
            // Non-system or abstract objects are classified by path first, then by the abstract,
            // virtual and link flags.
            String path = properties.getString(PREFETCH_PROPERTIES[PROPERTY_DB_PATH]);
            // The deleted-items test comes before the OBJECT_ABSTRACT and OBJECT_VIRTUAL flag checks,
            // so a deleted path wins regardless of those flags.
            if(StringUtilities.startsWithIgnoreCase(path, "/Deleted Items"))
            {
               node = createDeletedItem(requests, parent, flags, path);
            }
            else
            {

               // Abstract objects split on the file flag alone: a file flag gives an asset file
               // node, and anything else gives an asset folder node.
               if ((flags & DbNode.OBJECT_ABSTRACT) != 0)
               {
                  if ( (flags & DbNode.OBJECT_FILE) != 0)
                  {
                     node = AbConnectionNodeAccessor.getInstance().createAbstractAssetFileNode(requests, parent);
                  }
                  else
                  {
                     node = AbConnectionNodeAccessor.getInstance().createAbstractAssetFolderNode(requests, parent);
                  }
               }
               else if ( (flags & DbNode.OBJECT_VIRTUAL) != 0)
               {
                  if ( (flags & DbNode.OBJECT_LINK) != 0)
                  {
                     // A link with any other mime type is logged but still built as a link node.
                     if (!mimeType.equals("Share"))
                     {
                        LOG.log(Level.WARNING, "Link exists with a mime type other than 'Share'." + 
                              getDebugString(parent, requests, properties));
                     }
                     node = AbConnectionNodeAccessor.getInstance().createLinkNode(requests, parent);
                  }
                  else
                  {
                     // A virtual object without the link flag has no node class, so creation fails
                     // with the debug details.
                     throw new AssertionError("Unknown virtual object."
                           + getDebugString(parent, requests, properties));
                  }
               }
               else
               {  // everything else is a version control file or folder
                  if ( (flags & DbNode.OBJECT_FILE) != 0)
                  {
                     node = AbConnectionNodeAccessor.getInstance().createVersionControlFileNode(requests, parent);
                  }
                  else
                  {
                     // sanity check, should never see the root here
                     if (handle.equals(AbHandle.ROOT_HANDLE))
                     {
                        // The root handle must never arrive here; it would otherwise be built as
                        // an ordinary version-control folder.
                        throw new IllegalArgumentException("Can't create node for root handle");
                     }
                     node = AbConnectionNodeAccessor.getInstance().createVersionControlFolderNode(requests, parent);
                  }
               }
            }
         }
      }
      return node;
   }
   
   /**
    * Combines the string forms of the properties, handle, parent and connection for warning and
    * error messages.
    */
   private String getDebugString(Node parent, RequestFactory requests, PropertyMap properties)
   {
      return " Properties: " + properties + " Handle: " + requests.handle()
      + " Parent: " + parent + " Connection: " + this.connection;
   }
   
   private DbNode createDeletedItem(RequestFactory requests, Node parent, int flags, String path)
   {
      DbNode node;
      
      // Splits on "/" only, and StringTokenizer skips empty tokens, so "/Deleted Items/A/B" has
      // three components: "Deleted Items", "A" and "B".
      StringTokenizer tokenizer = new StringTokenizer(path, "/");
      int pathComponents = tokenizer.countTokens();

      switch(pathComponents)
      {
         // "/Deleted Items" itself, with one component, is the deleted-items root.
         case 1:
            //Deleted Items folder
            node = AbConnectionNodeAccessor.getInstance().createDeletedItemsFolderNode(requests, parent);
            break;
         case 2:
            //Top level folders
            node = AbConnectionNodeAccessor.getInstance().createDeletedItemsTopLevelFolderNode(requests, parent);
            break;
         case 3:
            //Second level folders
            node = AbConnectionNodeAccessor.getInstance().createDeletedItemsSubLevelFolderNode(requests, parent);
            break;
         // Depth four, for example "/Deleted Items/A/B/C", passes true to the deleted file or
         // folder factory, while deeper paths below pass false.
         case 4:
            //files
            if((flags & DbNode.OBJECT_FILE) != 0)
            {
               node = AbConnectionNodeAccessor.getInstance().createDeletedFileNode(requests, parent, true);
            }
            else
            {
               node = AbConnectionNodeAccessor.getInstance().createDeletedFolderNode(requests, parent, true);
            }
            break;
         // Only zero components or more than four reach here, and zero cannot occur from
         // internal_createNode because its path always begins with "/Deleted Items".
         default:
            if (pathComponents > 4)
            {
               //any subfolders or files in folders
               if((flags & DbNode.OBJECT_FILE) != 0)
               {
                  node = AbConnectionNodeAccessor.getInstance().createDeletedFileNode(requests, parent, false);
               }
               else
               {
                  node = AbConnectionNodeAccessor.getInstance().createDeletedFolderNode(requests, parent, false);
               }
               break;
            }
            else
            {
               throw new IllegalArgumentException("Illegal number of path components " + pathComponents + " in " + path);
            }
      }
      
      return node;
   }

   
   /**
    * Returns true when the cached node's class no longer matches what the new properties call for,
    * so that createNode rebuilds it.
    */
   private boolean needsUpdate(DbNode node, Handle handle, PropertyMap properties) throws PropertyException
   {
      // Version, label and message nodes are never rebuilt; their class depends only on the handle
      // type.
      if (handle.getType() != Handle.Type.VERSION && handle.getType() != Handle.Type.LABEL
            && handle.getType() != Handle.Type.MESSAGE)
      {
         if (handle.getType() == Handle.Type.REFASSET)
         {
            // A referenced-asset handle cached under any other class is always rebuilt.
            if (!(node instanceof ReferencedAssetNode))
            {
               return true;
            }
            else
            {
               //Check if master MOB has changed
               Handle masterMob = properties.getHandle(ReferencedAssetNode.MASTER_MOB_HANDLE, null);
               // A cached node with no master mob handle set is rebuilt when the new
               // properties name one.
               if (masterMob != null
                     && !masterMob.equals(((ReferencedAssetNode) node).getDirectProperties().getHandle(
                           ReferencedAssetNode.MASTER_MOB_HANDLE, null)))
               {
                  // A change of master mob triggers a rebuild; a null handle in the new properties
                  // never does.
                  return true;
               }
            }
         }

         // Referenced-asset nodes that pass the checks above still go through the path and link
         // checks below.
         String path = properties.getString(PREFETCH_PROPERTIES[PROPERTY_DB_PATH]);
         if (StringUtilities.startsWithIgnoreCase(path, "/Deleted Items"))
         {
            // A path under /Deleted Items needs a deleted-item node or deleted-items folder; any
            // other cached class is rebuilt.
            if (!(node instanceof DeletedItemCommands)
                  && !(node instanceof DeletedItemsFolderBaseNode))
            {
               return true;
            }
         }
         else
         {
            // Outside /Deleted Items, a node that still implements DeletedItemCommands is rebuilt.
            if (node instanceof DeletedItemCommands)
            {
               return true;
            }
         }
         
            
         if (node instanceof LinkNode)
         {
            // A cached link node is rebuilt once its mime type is no longer "Share".
            String mimeType = properties.getString(PREFETCH_PROPERTIES[PROPERTY_MIME_TYPE]);
            if(!mimeType.equals("Share"))
            {    
               return true;
            }
         }
         else
         {
            // A non-link node is rebuilt when its flags now mark a non-system, non-abstract object
            // with both OBJECT_LINK and OBJECT_VIRTUAL, the case internal_createNode turns into a
            // link node.
            int flags = properties.getInt(PREFETCH_PROPERTIES[PROPERTY_FLAGS]);
            if ( ((flags & DbNode.OBJECT_SYSTEM) == 0)
               &&  // ignore sysfiles
               ((flags &
               DbNode.OBJECT_ABSTRACT) == 0)
               && // ignore path based
               ((flags &
               DbNode.OBJECT_LINK) != 0) &&  // if already a vc node and not a vc file or folder
               ((flags &
               DbNode.OBJECT_VIRTUAL) != 0))
            {
               return true;
            }
         }
      }
      
      // Every remaining case keeps the cached instance; only its parent may have changed.
      return false;
   }

   /**
    * Callers must include these keys in the property map passed to createNode, because
    * classification and needsUpdate read them.
    */
   public List<PropertyKey> getRequiredKeys()
   {
      return PREFETCH_PROPERTIES_LIST;
   }

   public List<PropertyKey> getFolderPrefetchProperties()
   {
      return PREFETCH_PROPERTIES_LIST;
   }
}
