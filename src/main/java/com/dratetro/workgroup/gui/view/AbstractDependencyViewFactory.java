package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.gui.switchpane.DependencyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ref.DependencyType;

/**
 * Base class for depenedancy viewimpl
 */
public abstract class AbstractDependencyViewFactory extends AbstractRelativesViewFactory
{

    private final List<String> mimeTypes;
    private final Map<String,String> names;
    private final DependencyType type;
    private final String usage;

    /**
     * Constructor.
     * 
     * @param info define name, avail and caption
     * @param model the attribute model, or null to use the default model
     * @param mimeTypes a list of mime types that this view is responsible for
     * @param names a mapping from mime types to names
     * @param type the dependency type for this view
     * @param usage the usage passed to the dependency info
     * @param hideNotResolvedItems if true, then all links that not resolved will be not shown.
     * @param panelName the name of the switch pane panel
     */
    public AbstractDependencyViewFactory( ViewInfo info, AttributeInfoModel model , List<String> mimeTypes,
            Map<String,String> names, DependencyType type , String usage , boolean hideNotResolvedItems, String panelName)
    {
        super( info, model , hideNotResolvedItems, panelName );
        // A null mime type list is rejected at once; isMimeTypeSupported would otherwise fail on
        // first use.
        if ( mimeTypes == null )
        {
            throw new NullPointerException( "mimeTypes" );
        }
        // Both collections are copied, so later changes by the caller do not alter this view.
        this.mimeTypes = new ArrayList<String>( mimeTypes );
        // Null names is allowed and means every mime type uses the view's own name.
        this.names = ( names == null ) ? null : new HashMap<String,String>( names );
        this.type = type;
        this.usage = usage;
    }


    @Override
    public boolean isMimeTypeSupported( String mimeType )
    {
        return this.mimeTypes.contains( mimeType );
    }

    @Override
    public String viewNameFor( String mimeType )
    {
        String name = null;
        if ( this.names != null )
        {
            name = names.get( mimeType );
        }
        // A mime type without an entry, or a null mapping, falls back to the ViewInfo name.
        if ( name == null )
        {
            return getViewInfo().getName();
        }
        return name;
    }

    @Override
    public DependencyInfo createDependencyInfo( DbNode node )
    {
        // The dependency info is routed to the object inspector queue, the same queue the model
        // worker runs on.
        DependencyInfo info = new DependencyInfo( node, this.type, this.usage, true );
        info.setDispatcher( ViewKeyConstants.OBJECT_INSPECTOR_QUEUE_ID );
        return info;
    }

}
