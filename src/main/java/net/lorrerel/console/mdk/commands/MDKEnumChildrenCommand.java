package net.lorrerel.console.mdk.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedFileNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.RecursiveFlushPropertiesCommand;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.common.Log;
import net.lorrerel.console.mdk.MDKVariantStubContainer;
import net.lorrerel.console.mdk.hppObjects.MDKHPPNodeCollectionGetPropertiesObject;

/**
 * Enumerates a node's children, filtered by a bitmask of FILTER_TYPE_* flags, and wraps the result
 * in a variant container for the caller.
 */
public class MDKEnumChildrenCommand implements Command, Param {
    private static final int FILTER_TYPE_NONE               = 0x00000000;
    private static final int FILTER_TYPE_FOLDERNODE         = 0x00000001;
    private static final int FILTER_TYPE_FILENODE           = 0x00000002;
    private static final int FILTER_TYPE_VIRTUALNODE        = 0x00000004;
    private static final int FILTER_TYPE_DELETEDNODE        = 0x00000008;
    private static final int FILTER_TYPE_VERSIONNODE        = 0x00000010;
    private static final int FILTER_TYPE_NOREFERENCECLIP    = 0x00000020;
    /**
     * Bit 0x100 is kept apart from the low type bits, which is why setFilter accepts two separate
     * ranges.
     */
    private static final int FILTER_TYPE_HIDDENNODE         = 0x00000100;


    private boolean retMon;
    private boolean retTargetMon;
    private ArrayList propertyList;
    private int filter_type ;
    private boolean flushPropertyList = false;


    protected MDKEnumChildrenCommand() {
        retMon = false;
        retTargetMon = false;
        propertyList = new ArrayList();

        // default to folders and files
        filter_type = 0x00000003;
    }

    public static MDKEnumChildrenCommand create() {
        return CommandFactory.getInstance().createParam(MDKEnumChildrenCommand.class);
    }

    /**
     * Set a filter for filtering the resulting folder members.
     *
     * @param ft The type attribute which should be returned.
     * @exception IllegalArgumentException Thrown if the filter is not
     *                  within the defined ranges.
     */
    public void setFilter(int ft) {
        // Accepts any mix of the low six flags (0x00–0x3f), or the hidden flag together with the
        // low five (0x100–0x11f). Example: 0x103 (hidden, folders and files) passes; 0x120 fails.
        if ((ft >= 0 && ft <= 0x0000003f) || (ft >= 0x100 && ft <= 0x011f)) {
            filter_type = ft;
        }
        else {
            throw new IllegalArgumentException("illegal filter");
        }
    }
    
    /**
     * Retrieve the filter of this command.
     *
     * @return the current filter.
     */
    public int getFilter() {
        return filter_type;
    }

    /**
     * Sets whether this command should return monikers for all 
     * resulting nodes.
     *
     * @param returnMonikers true if monikers should be returned
     */
    public void setReturnMonikers(boolean returnMonikers) {
        retMon = returnMonikers;
    }

    /**
     * Retrieves the status of this commands return monikers
     * property.
     *
     * @return <code>true</code> if this command returns monikers for
     *         all resulting nodes.
     */
    public boolean getReturnMonikers() {
        return retMon;
    }
    
    /**
     * Sets whether this command should return link target
     * properties and monikers for all links of the the expand
     * resulting nodes.
     *
     * @param returnTargetMonikers true if target monikers should be returned
     */
    public void setReturnTargetMonikers(boolean returnTargetMonikers) {
      retTargetMon = returnTargetMonikers;
    }

    /**
     * Retrieves the status of this commands return target monikers
     * property.
     *
     * @return <code>true</code> if this command returns link target
     *         properties for all nodes.
     */
    public boolean getReturnTargetMonikers() {
        return retTargetMon;
    }
    
    /**
     * Sets the list of properties to be returned for each node.
     *
     * @param properties a List of PropertyKey objects.
     */
    public void setPropertyList(List properties) {
        // The list is copied, so later changes to the caller's list have no effect on this
        // command.
        propertyList =  new ArrayList(properties);
    }

    /**
     * Returns the list of properties which is set
     * for getting this property list.
     *
     * @return List of PropertyKey objects.
     */
    public List getPropertyList() {
        return propertyList;
    }
    
    public boolean isFlushPropertyList() {
        return flushPropertyList;
    }

    public void setFlushPropertyList(boolean flushPropertyList) {
        this.flushPropertyList = flushPropertyList;
    }    

    /**
     * The filter is built as ((folders OR files) AND not hidden) OR other classes, then AND
     * no-reference-clip. Virtual, version and deleted classes are therefore not checked for the
     * hidden flag.
     */
    public Object execute(ResponseHandler handler, Node node)
            throws CommandFailedException, OperationVetoException {

        NodeFilter filter = null;

        boolean showDeleted = false;
        boolean showFolders = false;
        boolean showFiles = false;

        // Works on a copy so keys needed by filters and link targets can be resolved without
        // appearing in the caller's propertyList.
        List<PropertyKey> internalPropList = new ArrayList<PropertyKey>(propertyList);

        // Must be read before the folder and file filters are created, because both take
        // showDeleted in their constructors.
        if ((filter_type & FILTER_TYPE_DELETEDNODE) == FILTER_TYPE_DELETEDNODE) {
            showDeleted = true;
        }
        
        if ((filter_type & FILTER_TYPE_FOLDERNODE) == FILTER_TYPE_FOLDERNODE) {
            showFolders = true;
            FolderNodeFilter folderNodeFilter = new FolderNodeFilter(showDeleted);
            filter = folderNodeFilter;
        }
        
        if ((filter_type & FILTER_TYPE_FILENODE) == FILTER_TYPE_FILENODE) {
            showFiles = true;
            FileNodeFilter fileNodeFilter = new FileNodeFilter(showDeleted);
            if (filter != null) {
                filter = Filters.or(filter, fileNodeFilter);
            } 
            else {
                filter = fileNodeFilter;
            }
        }
        
        ClassNodeFilter classOtherNodeFilter = new ClassNodeFilter();
        
        if ((filter_type & FILTER_TYPE_VIRTUALNODE) == FILTER_TYPE_VIRTUALNODE) {
            classOtherNodeFilter.accept(VirtualNode.class);
        }

        if ((filter_type & FILTER_TYPE_VERSIONNODE) == FILTER_TYPE_VERSIONNODE) {
            classOtherNodeFilter.accept(VersionNode.class);
        }
        
        // deleted folders and files are accepted explicitly
        // when folders or files are not shown at all
        if (showDeleted) {
            if (!showFolders) {
                classOtherNodeFilter.accept(DeletedItemsFolderBaseNode.class);
            }
            if (!showFiles) {
                classOtherNodeFilter.accept(DeletedFileNode.class);
            }
        }
        
        // With the hidden flag clear, hidden folders and files are filtered out. Setting the flag
        // therefore shows hidden nodes.
        if (filter != null && (filter_type & FILTER_TYPE_HIDDENNODE) != FILTER_TYPE_HIDDENNODE) {
        	filter = Filters.and(filter, new HiddenNodeFilter());
        }
        
        if (filter != null) {
        	filter = Filters.or(filter, classOtherNodeFilter);
        }
        else {
        	filter = classOtherNodeFilter;
        }
        
        if ((filter_type & FILTER_TYPE_NOREFERENCECLIP) == FILTER_TYPE_NOREFERENCECLIP) {
            NoReferenceClipFilter refClipFilter = new NoReferenceClipFilter();
            if (filter != null) {
                filter = Filters.and(filter, refClipFilter);
            }
            else {
                filter = refClipFilter;
            }
        }
        
        if (filter != null) {
            // Filters read properties such as the referenced-asset key and FLAGS_DIRECT, so those
            // keys are resolved together with the children.
            internalPropList.addAll(filter.getKeys());
        }
        
        if (retTargetMon) {
            // receive properties comming from link
            // these are provided by linknode
            internalPropList.addAll(LinkNode.LINK_PROPERTIES);
        }
        
        Children children = node.children();
        NodeGenerator childGenerator =  children;

        if (!internalPropList.isEmpty()) {
            if (isFlushPropertyList ()) {
                // flush the properties before resolving them
                RecursiveFlushPropertiesCommand flush = RecursiveFlushPropertiesCommand.create(internalPropList, false);
                // Runs before resolve so the children are resolved from freshly flushed values.
                flush.executeRecursiveFlushProperties(handler, node);
            }
            // use the internalPropList instead of propertyList
            // we may need this properties internally so don't touch the original propertyList
            childGenerator = children.resolve(internalPropList);
        }

        // A filter of 0 returns every child without filtering, even though a class filter object
        // is still built.
        if (filter_type != FILTER_TYPE_NONE && filter != null) {
            childGenerator = childGenerator.select(filter);
        }

        // Receives the original propertyList, so only the properties the caller asked for are
        // returned per node.
        MDKForeachNodeCollectionGetPropertiesCommand cmd = new MDKForeachNodeCollectionGetPropertiesCommand(node, propertyList, retMon, retTargetMon);
        MDKHPPNodeCollectionGetPropertiesObject hppObject = new MDKHPPNodeCollectionGetPropertiesObject(childGenerator, cmd);
        
        return (new MDKVariantStubContainer(hppObject));
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    private static class FolderNodeFilter implements NodeFilter {

      private boolean showDeleted;

      public FolderNodeFilter(boolean showDel) {
          this.showDeleted = showDel;
      }

      public boolean accept(Node node) {
          if (!(node instanceof FolderNode)) {
              return false;
          }
          if (!showDeleted && (node instanceof DeletedItemsFolderBaseNode)) {
              return false;
          }
          return true;
      }

      public Collection<PropertyKey> getKeys() {
          return NodeFilter.NO_KEYS_NEEDED;
      }
    }

    private static class FileNodeFilter implements NodeFilter {
        
        private boolean showDeleted;
        
        public FileNodeFilter(boolean showDel) {
            this.showDeleted = showDel;
        }
        
        public boolean accept(Node node) {
            if (!(node instanceof FileNode)) {
                return false;
            }
            if (!this.showDeleted && (node instanceof DeletedFileNode)) {
                return false;
            }
            return true;
        }
        
        public Collection<PropertyKey> getKeys() {
            return NodeFilter.NO_KEYS_NEEDED;
        }
    }


    private static class NoReferenceClipFilter implements NodeFilter {

        final private static PropertyKey REF_ASSET_KEY = PropertyKey.get("com.dratetro.workgroup.Property.System.ReferencedAsset", 0);

        public NoReferenceClipFilter() {
        }

        /**
         * A node whose property read fails is kept.
         */
        public boolean accept(Node node) {

            PropertyKey propKeyRefAsset = REF_ASSET_KEY;
            NodeProperties props = node.properties();
            try {
                if (!props.getBoolean(propKeyRefAsset, false)) {
                    return true;
                }
                return false;
            }
            catch (CommandFailedException ex) {
                Log.write(ex);
                return true;
            }
        }

        public Collection<PropertyKey> getKeys() {
            return Collections.singletonList(REF_ASSET_KEY);
        }
    }

    private static class HiddenNodeFilter implements NodeFilter {

    	public HiddenNodeFilter() {
        }

        /**
         * Only DbNode children can pass this filter. A failed read of the hidden state drops the
         * node.
         */
        public boolean accept(Node node) {
        	if (!(node instanceof DbNode)) {
        		return false;
        	}
        	
        	try {
        		return !((DbNode)node).isHidden();
        	}
            catch (CommandFailedException ex) {
                Log.write(ex);
                return false;
            }
        }

        public Collection<PropertyKey> getKeys() {
            return Collections.singletonList(PropertyKey.FLAGS_DIRECT);
        }
    }

}
