package net.lorrerel.JXDK.filters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.attributes.StringAttribute;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.Pair;
import net.lorrerel.common.StringUtilities;

/** 
 * This version of a Node filter contains special methods to work specifically with MimeTypes.
 * It is possible to specifiy specific MimeTypes as well as whole Categories of MimeTypes.
 * To refer a whole MimeType Category simply specify a MimeType string that ends with "/"
 */
public class MimeTypeNodeFilter implements NodeFilter {

    /**
     * Ordered rules; the last matching rule wins, as in ClassNodeFilter.
     */
    private final List<Pair<String,Boolean>> filters = new ArrayList<Pair<String,Boolean>>();
    private final StringAttribute attribute;

    /** Creates a new MimeTypeNodeFilter. */
    public MimeTypeNodeFilter() { this(PropertyKey.MIMETYPE_FORWARD); }

    protected MimeTypeNodeFilter(PropertyKey mimeTypeKey) {
        this.attribute = new StringAttribute(mimeTypeKey);
    }


    public boolean accept(Node node) throws CommandFailedException { 
        String nodeType = attribute.get(node,null);
        // Nodes without a mime type are always rejected, whatever the rules say.
        if(nodeType==null) return false;

        // Reverse walk makes later rules override earlier ones, e.g. accept("video/") then
        // reject("video/mpeg").
        for(Pair<String,Boolean> p: ArrayUtilities.reverse(filters)) {
            String type = p.getFirst();
            boolean accept = p.getSecond();
            if(matchType(type,nodeType)) return accept;
        }
        return false;
    }

    
    public Collection<PropertyKey> getKeys() { return attribute.getKeys(); }

    public void accept(InterplayMimeType type) { addFilterRule(type.toString(),true); }
    public void accept(String type)            { addFilterRule(type,true); }

    public void reject(InterplayMimeType type) { addFilterRule(type.toString(),false); }
    public void reject(String type)            { addFilterRule(type,false); }

    
    
    protected void addFilterRule(String type, boolean accept) {
        if(type==null) throw new NullPointerException();
        filters.add(new Pair<String,Boolean>(type,accept));
    }


    private boolean matchType(String filter, String nodeType) {
        // A lone "/" is a catch-all that matches every mime type.
        if(filter.equals("/")) { return true; }
        // A trailing "/" marks a category prefix, e.g. "audio/" matches "audio/wav"; other filters
        // need the whole type, ignoring case.
        if(filter.endsWith("/")) {
            return StringUtilities.startsWithIgnoreCase(nodeType,filter);
        } else {
            return nodeType.equalsIgnoreCase(filter);
        }
    }
    
}
