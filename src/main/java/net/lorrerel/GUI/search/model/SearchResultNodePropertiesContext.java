/*
 * Gives each Node its own SearchResultNodeProperties, created on first request and then reused
 * from a map whose keys are held weakly. The required keys are two phonetic result properties,
 * getUndefined yields null for any key, and dispose forgets all stored values.
 */
package net.lorrerel.GUI.search.model;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.util.Arrays;
import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.NodePropertiesContext;
import net.lorrerel.JXDK.PropertyKey;

import org.apache.commons.collections15.map.ReferenceMap;

/**
 * Super simplistic NPC for exposing fake properties in Nodes based on Search Results.
 */
public class SearchResultNodePropertiesContext implements NodePropertiesContext {

  /**
   * The same fixed-size list is returned to every caller of getRequiredPropertyKeys.
   */
  private Collection<PropertyKey> KEYS = Arrays.asList(
                                               AvPropertyKeys.PHONETIC_RESULT_SCORE_DIRECT,
                                               AvPropertyKeys.PHONETIC_RESULT_HITS_DIRECT
                                            );

  // weak keys, hard values, purge values
  private ReferenceMap<Node, SearchResultNodeProperties> contextProperties = new ReferenceMap<Node, SearchResultNodeProperties>(2, 0, true);

  public NodeProperties getProperties(Node node) {
    // The map has no locking of its own; the lookup and put share one lock, so two threads asking
    // for the same node receive the same instance.
    synchronized (contextProperties) {
      SearchResultNodeProperties props = contextProperties.get(node);
      if (props == null) {
        props = new SearchResultNodeProperties(this);
        contextProperties.put(node, props);
      }
      return props;
    }
  }

  public Collection<PropertyKey> getRequiredPropertyKeys() {
    return KEYS;
  }

  public Object getUndefined(Node node, PropertyKey key) throws CommandFailedException {
    return null;
  }

  public void dispose() {
    // Drops every node's values; a later getProperties call starts with a fresh, empty instance.
    contextProperties.clear();
  }

}
