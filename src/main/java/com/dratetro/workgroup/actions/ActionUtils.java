/*
 * Static helper that builds a node filter for rendered effects. It AND-s a MIME type filter with a
 * class filter, so a node must be an AbstractAssetFileNode and also carry the rendered-effect MIME
 * type.
 */
package com.dratetro.workgroup.actions;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;

public abstract class ActionUtils {

    /**
     * Creates a NodeFilter that accepts rendered effects
     *
     * @return the NodeFilter
     */
    public static NodeFilter getRenderedEffectAssetFileNodeFilter() {
        final MimeTypeNodeFilter renderedEffectFilter = new MimeTypeNodeFilter();
        renderedEffectFilter.accept(InterplayMimeType.RENDEREDEFFECT);
        // accept only AbstractAssetFileNode (not aliases to them)
        final NodeFilter abstractAssetFileFilter = new ClassNodeFilter(AbstractAssetFileNode.class);
        // Because of the class check, a link aliasing a rendered effect fails even when its MIME
        // type matches.
        return Filters.and(abstractAssetFileFilter, renderedEffectFilter);
    }

}
