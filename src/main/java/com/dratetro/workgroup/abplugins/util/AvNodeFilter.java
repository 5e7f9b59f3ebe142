/*
 * Accepts a node only when it is an asset file, a version-control folder or a link, and an inner
 * MimeTypeNodeFilter also accepts it. That inner filter is set up with every type from
 * InterplayUtil.getAllAvidTypes. Null nodes, project nodes, system folder nodes and all other node
 * kinds are refused.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.util.InterplayUtil;

import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;

public class AvNodeFilter implements NodeFilter{
    private MimeTypeNodeFilter filter = new MimeTypeNodeFilter();

    public AvNodeFilter (){
      // Each type name is handed to the delegate's accept(String) overload while the filter is
      // being built. The boolean result is ignored, so the call matters only for its effect on the
      // delegate.
      List avidtypes = InterplayUtil.getAllAvidTypes();
        for( int i=0; i<avidtypes.size(); i++ )
                filter.accept((String) avidtypes.get(i));

    }

    public final boolean accept(Node n) throws CommandFailedException {
        if (n == null)
            return false;
        if (n instanceof ProjectNode || n instanceof SystemFolderNode) {
            return false;
        } else if (n instanceof AbstractAssetFileNode ||
                   n instanceof VersionControlFolderNode ||
                   n instanceof LinkNode){
            return filter.accept(n);
        } else {
            return false;
        }
    }


    public Collection getKeys(){
       return filter.getKeys();
    }
}
