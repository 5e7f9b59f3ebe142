package com.dratetro.workgroup.gui.util.associations;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.swing.Icon;

import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.GUI.util.icons.ColorizedImageIcon;
import net.lorrerel.GUI.util.icons.DefaultIconMutator;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.common.Configuration;

/**
 * An iconmutator for all elements in a navigator. It reuses the default iconMutator's logic but extends
 * it by e.g. the archive icons.
 */
public class WorkgroupBaseIconMutator extends DefaultIconMutator
{

    /**
     * Both archive colors are read once at class load from configuration keys that still carry the
     * ArchiveManger prefix; renaming those keys would leave the colors unset.
     */
    private static final Color ARCHIVE_MIX_COLOR = Configuration.getInstance().get( Color.class,
            "com.dratetro.workgroup.gui.util.associations.ArchiveMangerProjectIconMutator.mixColor" );

    private static final Color ARCHIVE_SHADING_COLOR = Configuration.getInstance().get(
            Color.class, "com.dratetro.workgroup.gui.util.associations.ArchiveMangerProjectIconMutator.shadingColor" );

    /**
     * Only the presence of this flag matters; isArchiveFlagSet ignores its value.
     */
    private static final String IS_ARCHIVE_PROJECT_NODE = "WorkgroupBaseIconMutator.isArchiveProjectNode";
    private static final String ICONNAME = "DefaultIconMutator.iconName";

    @Override
    public Collection<PropertyKey> getKeys()
    {
        // The parent's keys are copied because the returned collection is modified below.
        Collection<PropertyKey> keys  = new ArrayList<PropertyKey>( super.getKeys() );
        //at least the mimetype must be looked for so ensure its there
        keys.add( PropertyKey.MIMETYPE_FORWARD );
        return keys;
    }

    @Override
    public Map<String, Object> getMutatorFlags( Node node, PropertyMap newAttributeMap,
            Map<String, Object> existingFlags ) throws CommandFailedException
    {
        // Archive status is decided from the node before visiting, so the visitor can choose
        // archive icon names during the visit.
        SpecialBasicIconVisitor iconVisitor = new SpecialBasicIconVisitor( newAttributeMap , AvUtil.isArchiveNode( node ));

        try
        {
            node.accept( iconVisitor );
        }
        catch ( OperationVetoException ex )
        {
            // The veto is rethrown as CommandFailedException because this method may only declare
            // that exception.
            throw new CommandFailedException( ex );
        }

        // The icon name is always written, even when null, replacing any earlier value under this
        // key.
        existingFlags.put( ICONNAME, iconVisitor.getIconName() );
        // The archive shading is flagged only when no visitor branch chose its own icon, so
        // archive projects and folders, which already have archive icons, are not tinted again.
        if ( iconVisitor.isArchive() && !iconVisitor.isAlreadyApplied() )
            existingFlags.put( IS_ARCHIVE_PROJECT_NODE, true );

        return existingFlags;
    }

    @Override
    public Icon getIcon( Icon defaultIcon, Map<String, ?> mutatorFlags )
    {
        // The parent's icon is built first; archive tinting then wraps that result.
        defaultIcon = super.getIcon( defaultIcon, mutatorFlags );
        if ( isArchiveFlagSet( mutatorFlags ) ) 
            defaultIcon = getArchivedIcon( defaultIcon );
        
        return defaultIcon;
    }
    
    /**
     * Determinates whether a flag set indicates an Archived status. Also used in
     * other context, therefore public.
     * @param flags the flags.
     * @return true if the flag indicates it is an Archived.
     */
    public static boolean isArchiveFlagSet( Map flags )
    {
        // Any non-null value counts as set, so putting false still reports an archive.
        Object tb = flags.get( IS_ARCHIVE_PROJECT_NODE );
        return ( tb != null );
    }
    
    /**
     * Returns an icon or icon like that indicates its Archived charakter. Also used in other
     * context, therefore public.
     * @param icon input icon
     * @return icon for Archive contex.
     */
    public static Icon getArchivedIcon( Icon icon )
    {
        // A new wrapper is made on every call; nothing is cached.
        return new ColorizedImageIcon( icon, ARCHIVE_MIX_COLOR , ARCHIVE_SHADING_COLOR );
    }

    /**
     * Icon visitor that additionally knows whether the node is an archive node.
     */
    protected static final class SpecialBasicIconVisitor extends DefaultIconMutator.BasicIconVisitor
    {
        //is a archive node
        private final boolean archive;
        /**
         * Set by visitProject and visitVersionControlFolder when they picked the final icon; other
         * visit methods leave it false.
         */
        private boolean alreadyApplied;

        SpecialBasicIconVisitor( PropertyMap map, boolean isArchive )
        {
            super( map );
            archive = isArchive;
        }
        
        protected boolean isArchive()
        {
            return this.archive;
        }
        
        protected boolean isAlreadyApplied()
        {
            return this.alreadyApplied;
        }
        
        @Override
        protected String getIconName()
        {
            return this.iconName;
        }

        @Override
        public void visitProject( ProjectNode node )
        {
            if (isArchive())
            {
                this.iconName = "Tree.projectArchiveIcon";
                this.alreadyApplied = true;
            }
            else
                super.visitProject( node );
        }

        @Override
        public void visitVersionControlFolder( VersionControlFolderNode node )
                throws CommandFailedException
        {
            // Search nodes are checked before archive status, so a saved search inside an archive
            // still gets the search icon.
            if (SearchUtilities.isSearchNode(node))
            {
                this.iconName = "Tree.savedSearchIcon";
                this.alreadyApplied = true;
            }
            else if (isArchive())
            {
                this.iconName = "Tree.projectArchiveFolderIcon";
                this.alreadyApplied = true;
            }
            else
            {
                // A plain folder is also marked applied after the parent visit, which keeps
                // archive tinting off every non-archive folder.
                super.visitVersionControlFolder( node );
                this.alreadyApplied = true;
            }
            
        }

    }

}
