/*
 * Gathers every option of a search: the condition, a set of boolean switches, a sort order, a
 * node-properties context and extra context property keys. Each option has a fluent setter that
 * returns this and a same-named getter, so a caller can build a request in one chain and the
 * values are read back the same way. Defaults are plain field defaults: null objects, false flags
 * and SortOrder.NO_ORDER.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collection;

import net.lorrerel.JXDK.NodePropertiesContext;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.collections.SortOrder;
import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.JXDK.search.Condition;

public abstract class SearchRequest
        implements Request<SearchResponse> {
    
    public Condition condition() {
        return condition;
    }
    
    public SearchRequest condition(Condition condition) {
        this.condition = condition;
        return this;
    }
    
    public SearchRequest matchInherited(boolean matchInherited) {
        this.matchInherited = matchInherited;
        return this;
    }
    
    public boolean matchInherited() {
        return matchInherited;
    }
    
    public SearchRequest searchVersions(boolean searchVersions) {
        this.searchVersions = searchVersions;
        return this;
    }
    
    public boolean searchVersions() {
        return searchVersions;
    }
    
    public SearchRequest matchForwarded(boolean matchForwarded) {
        this.matchForwarded = matchForwarded;
        return this;
    }
    
    public boolean matchForwarded() {
        return matchForwarded;
    }
    
    public SearchRequest searchHidden(boolean searchHidden) {
        this.searchHidden = searchHidden;
        return this;
    }
    
    public boolean searchHidden() {
        return searchHidden;
    }
    
    public boolean searchBelow() {
        return searchBelow;
    }
    
    public SearchRequest searchBelow(boolean searchBelow) {
        this.searchBelow = searchBelow;
        return this;
    }
    
    public SearchRequest sortOrder(SortOrder order) {
        sortOrder = order;
        return this;
    }
    
    public SortOrder sortOrder() {
        return sortOrder;
    }
    
    public boolean retrieveOneLinkOnly() {
        return retrieveOneLinkOnly;
    }
    
    public SearchRequest retrieveOneLinkOnly(boolean retrieveOneLinkOnly) {
        this.retrieveOneLinkOnly = retrieveOneLinkOnly;
        return this;
    }
    
    public SearchRequest nodePropertiesContext(NodePropertiesContext nodePropertiesContext) {
        this.nodePropertiesContext = nodePropertiesContext;
        return this;
    }
    
    public NodePropertiesContext nodePropertiesContext() {
        return nodePropertiesContext;
    }
    
    /**
     * Keeps the caller's collection reference rather than a copy, so later edits to that
     * collection change what contextProperties() returns.
     */
    public SearchRequest contextProperties(Collection<PropertyKey> PropertyKeys) {
        this.contextProperties = PropertyKeys;
        return this;
    }
    
    public Collection<PropertyKey> contextProperties() {
        return contextProperties;
    }
    /**
     * Null until condition(Condition) is called; nothing here requires it to be set.
     */
    private Condition condition;
    /**
     * All boolean switches start false, so each must be turned on explicitly.
     */
    private boolean matchInherited;
    private boolean searchVersions;
    private boolean matchForwarded;
    private boolean searchHidden;
    private boolean searchBelow;
    /**
     * The only option with a non-default starting value, so an untouched request reports NO_ORDER
     * instead of null.
     */
    private SortOrder sortOrder = SortOrder.NO_ORDER;
    private boolean retrieveOneLinkOnly;
    private NodePropertiesContext nodePropertiesContext;
    private Collection<PropertyKey> contextProperties;
}
