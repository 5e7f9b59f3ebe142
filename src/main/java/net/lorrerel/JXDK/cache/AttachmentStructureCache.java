package net.lorrerel.JXDK.cache;

import java.util.List;

import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;

/**
 * A cache for the attachments of a message.
 *
 *
 *
 */
public class AttachmentStructureCache extends DbStructureCache
{

  /**
   * @see SimpleStructureCache#SimpleStructureCache(Node)
   */
  public AttachmentStructureCache( MessageNode parent )
  {
    super( parent );
  }

  /**
   * Children of a message need no extra setup when they are created.
   */
  @Override
  protected void initChild( Node created )
  {
  }

  /**
   * This cache never refreshes itself; its content only changes through the parent class.
   */
  @Override
  public void update( List<PropertyKey> prefetchKeys )
  {
  }

  /**
   * This always reports that no update took place.
   */
  @Override
  public boolean updateIfNeeded( List<PropertyKey> prefetchKeys )
  {
    return false;
  }

  /**
   * Attachment changes never reach the event handlers.
   */
  @Override
  protected void fireNodesAddedEvent( List<? extends Node> added )
  {
    // does nothing - EventHandler should not be called for children of this
    // cache

  }

  @Override
  protected void fireNodesRemovedEvent( List<? extends Node> removed )
  {
    // does nothing - EventHandler should not be called for children of this
    // cache

  }

}
