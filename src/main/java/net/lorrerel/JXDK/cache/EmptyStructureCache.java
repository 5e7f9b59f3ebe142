/*
 * Implements a structure cache that never holds children: it reports itself filled with size zero
 * and iterates nothing. It treats update calls as no-ops, and flush, add, remove and
 * initFromDbNodes all throw UnsupportedOperationException, so callers may read it but never change
 * it.
 */
package net.lorrerel.JXDK.cache;

import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.Command;

/**
 *         Cache which has no content.
 */
class EmptyStructureCache implements StructureCache
{

  EmptyStructureCache()
  {
    // Nothing
  }

  public boolean isFilled()
  {
    // An empty cache is always filled.
    return true;
  }

  public int size( List<PropertyKey> prefetchKeys )
  {
    return 0;
  }

  public <T> GeneratorResult<T> foreach( List<PropertyKey> generatorKeys, ResponseHandler event,
                                         Command<T> cmd ) throws CommandFailedException, OperationVetoException
  {
    // Passes an empty iterator, so cmd runs on no node and the result is what Algorithms.foreach
    // gives for zero elements.
    return Algorithms.foreach( Collections.<Node>emptyList().iterator(), event, cmd );
  }


  public void update( List<PropertyKey> prefetchKeys )
  {
    // Nothing.
  }


  public boolean updateIfNeeded( List<PropertyKey> prefetchKeys )
  {
    // Nothing can change, so no update is ever reported.
    return false;
  }


  public void flush()
  {
    throw new UnsupportedOperationException();
  }


  public void add( Node child )
  {
    throw new UnsupportedOperationException();
  }


  public void remove( Node child )
  {
    throw new UnsupportedOperationException();
  }


  public void initFromDbNodes( NodeGenerator children ) throws CommandFailedException
  {
    throw new UnsupportedOperationException();
  }


  public NodeCollection direct() throws CommandFailedException
  {
    // Returns null rather than a collection, so callers must check the result.
    return null;
  }

}
