/*
 * Resolves the masterclip for a node: subclips are followed to their masterclip, masterclips map
 * to themselves, and any other type ends in an AssertionError.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

public class AbRefMediaUtil {

    private static final NodeFilter SUBCLIP_FILTER = Filters.acceptMimeTypes(
            InterplayMimeType.SUBCLIP); 
    
    private static final NodeFilter MASTERCLIP_FILTER = Filters.acceptMimeTypes(
            InterplayMimeType.MASTERCLIP); 
    
    public static DbNode getMasterclip(DbNode node) throws CommandFailedException {
        DbNode masterclip;
        // The subclip check runs first. A subclip whose masterclip lookup yields null raises
        // CommandFailedException instead of falling through to the masterclip check.
        if (SUBCLIP_FILTER.accept(node)) {
            masterclip = AvUtil.findMasterClip(node);
            if (masterclip == null) {
                throw new CommandFailedException("Subclip does not reference a masterclip.");
            }
        } else {
            if (MASTERCLIP_FILTER.accept(node)) {
                masterclip = node;
            } else {
                // The error message includes the node's mime type to show which type was rejected.
                throw new AssertionError("mimetype not supported: " + 
                        MimeTypeAttribute.getInstance().get(node));
            }
        }
        return masterclip;
    }
}
