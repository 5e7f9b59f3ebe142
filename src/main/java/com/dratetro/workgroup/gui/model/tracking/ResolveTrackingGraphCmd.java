/*
 * Builds a TrackingToolkit by looking up, in every remote host project of the param, the objects
 * whose names match the selected mob IDs. The toolkit is created first so that its mob ID list,
 * seeded from the selection, supplies the names to search for. Each project's lookup runs with the
 * exclusion set "link" and "system", and its results are added to the toolkit under that project
 * after passing through AssestFilter.
 */
package com.dratetro.workgroup.gui.model.tracking;

import com.dratetro.workgroup.abplugins.interfaces.FindObjectsByNamesCommand;
import com.dratetro.workgroup.util.InterplayUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.filters.NodeFilter;

public class ResolveTrackingGraphCmd implements Command<TrackingToolkit>
{
    private final TrackingGraphParam param;
    
    public ResolveTrackingGraphCmd(final TrackingGraphParam param)
    {
        this.param = param;
    }
    
    public final TrackingToolkit execute(final ResponseHandler handler) throws CommandFailedException, OperationVetoException
    {
        // The node argument is never read, so null is passed.
        return execute(handler, null);
    }

    public TrackingToolkit execute(final ResponseHandler handler, final Node nullNode) throws CommandFailedException,
            OperationVetoException
    {
        final AssestFilter filter = new AssestFilter();
        final DefaultTrackingToolkit toolkit = new DefaultTrackingToolkit(param, filter);
        // Copied once, before any nodes are added, so every project is searched for the same
        // names, those from the selection.
        final List<String> mobs = new ArrayList<String>(toolkit.getMobIds());
        final HashSet<String> exclusion = new HashSet<String>(3);
        exclusion.add("link");
        exclusion.add("system");
       
        for (ProjectNode project : param.getRemoteHostProjects())
        {
            // A new lookup command is created for each project; projects are searched in the order
            // of the param's collection.
            FindObjectsByNamesCommand fastLookup = FindObjectsByNamesCommand.create();
            fastLookup.setNames(mobs);
            fastLookup.setExclusionSet(exclusion);
            final NodeCollection collection = fastLookup.executeFindObjectsByName(handler, project);
            toolkit.addAll(project, collection);
        }
        return toolkit;
    }
    
    /**
     * Accepts only nodes whose MIME type is in the type list loaded at construction; getKeys names
     * the MIME attribute's keys, which are the properties accept reads.
     */
    class AssestFilter implements NodeFilter
    {
        private final List types;
        
        public AssestFilter()
        {
            this.types = InterplayUtil.getAllAvidTypes();
        }
        
        public boolean accept(Node node) throws CommandFailedException
        {
            return isAvidType(node);
        }
        
        private boolean isAvidType(Node node) throws CommandFailedException
        {
            return types.contains(MimeTypeAttribute.getInstance().get(node));
            
        }
        
        public Collection<PropertyKey> getKeys()
        {
            return MimeTypeAttribute.getInstance().getKeys();
        }
    }
    
}
