package net.lorrerel.JXDK.collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Stateless interface for iterating over AlienBrain nodes.
 *
 * @see DbNode
 */
public interface NodeGenerator {

  /**
   * Shared instance for callers that need a generator yielding no nodes.
   */
  NodeGenerator EMPTY_GENERATOR = new EmptyNodeGenerator();

  /**
   * Executes the given command as the node iteration.
   *
   * @param command the command.
   * @param responseHandler a ResponseHandler.
   * @return the generator result with a list of processed nodes.
   * @throws CommandFailedException on communication errors.
   * @throws OperationVetoException  the operation was vetoed
   */
  <T> GeneratorResult<T> foreach(ResponseHandler responseHandler, Command<T> command) throws CommandFailedException, OperationVetoException;

  /**
   * Creates a collection of nodes that contains only the nodes from the source collection which match the given filter.
   * If this node collection contains unloaded nodes (<code>DbNode</code> which still need to be loaded), the filter may
   * trigger lazy loading of the required information for those nodes.
   *
   * @param filter the filter to apply.
   * @return a <code>NodeCollection</code> with all nodes from he node collection which match the filter.
   */
  NodeGenerator select(NodeFilter filter);

  /**
   * Creates a collection of nodes that contains only the nodes from the source collection which do not match the given
   * filter. If this node collection contains unloaded nodes (<code>DbNode</code> which still need to be loaded), the
   * filter may trigger lazy loading of the required information for those nodes.
   *
   * @param filter the filter to apply.
   * @return a generator with all nodes which do not match the filter.
   */
  NodeGenerator reject(NodeFilter filter);
}
