/*
 * Serves a fixed list of monikers as node blocks, resolving each moniker with a private copy of
 * the resolve parameter. getBlockIterator chooses between two iterators. By default it returns a
 * MonikerBlockIterator that is handed the moniker list. Once optimize has been called, it returns
 * an OptimizingMonikerBlockIterator, which resolves monikers itself and cuts them into blocks that
 * share one project. The optimizing iterator keeps its cursor in pos and the count used by the
 * last block in consumed, so consumed is valid only after createBlockParam returns.
 */
package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.common.ToStringHelper;

public class MonikerListNodeCollection extends AbstractNodeCollection {

  /**
   * Only optimize sets this and nothing clears it, so every iterator created after that call is
   * the optimizing one.
   */
  private boolean optimizationEnabled;
  private boolean failOnInvalidHandle;
  private final List<ObjectMoniker> monikers;
  private final ResolveParam resolveParam;

  /**
   * Copies the monikers into a new list and clones the parameter, so later changes to the caller's
   * collection or parameter object do not reach this collection.
   */
  public MonikerListNodeCollection(Collection<? extends ObjectMoniker> monikers, ResolveParam resolveParam) {
    this.monikers = new ArrayList<ObjectMoniker>(monikers);
    this.resolveParam = (ResolveParam) resolveParam.clone();
  }

  public NodeCollection optimize() {
    optimizationEnabled = true;
    return this;
  }

  /**
   * Returns a clone, so callers cannot change the parameter the iterators resolve with.
   */
  public ResolveParam getResolveParam() {
    return (ResolveParam) resolveParam.clone();
  }

  @Override
  public BlockIterator getBlockIterator() {
    if (optimizationEnabled) {
      return new OptimizingMonikerBlockIterator(failOnInvalidHandle);
    }
    return new MonikerBlockIterator(resolveParam) {

      @Override
      public List<ObjectMoniker> getMonikerList() {
        return monikers;
      }
    };
  }

  @Override
  public String toString() {
    return new ToStringHelper(this)
            .append("monikers", monikers)
            .append("resolveParam", resolveParam)
            .toString();
  }

  protected class OptimizingMonikerBlockIterator extends HandleBlockIterator {

    /**
     * Index of the first moniker not yet handed out; advances by the number consumed by the last
     * block.
     */
    private int pos = 0;
    /**
     * Project of the moniker resolved last.
     */
    private ProjectNode project;
    /**
     * Number of monikers consumed by the last call to createBlockParam.
     */
    private int consumed;

    public OptimizingMonikerBlockIterator(boolean failOnInvalidHandle) {
      super(failOnInvalidHandle);
    }

    @Override
    protected boolean hasMoreBlockParams() {
      return pos < monikers.size();
    }

    @Override
    protected BlockParam getNextBlockParam(Collection<PropertyKey> propertyKeys, int blockSize) throws CommandFailedException {
      if (!hasMoreBlockParams()) {
        throw new NoSuchElementException("nextBlockParam");
      }
      if (blockSize < 0) {
        throw new IllegalArgumentException("blockSize < 0");
      }
      // Example: 7 monikers, pos 4 and blockSize 5 give end 7 and num 3, so the slice holds
      // monikers 4 to 6.
      final int end = Math.min(monikers.size(), pos + blockSize);
      final int num = end - pos;

      final List<ObjectMoniker> requestMonikers = monikers.subList(pos, pos + num);

      final BlockParam blockParam = createBlockParam(requestMonikers, propertyKeys);
      // Advances past the monikers consumed, which may be fewer than the slice when
      // createBlockParam stopped early on a connection change.
      pos += consumed;
      return blockParam;
    }

    /**
     * The first moniker with a non-null project fixes the block's project and a cloned parameter
     * based on it. A later moniker whose project is a different object ends the block. Monikers
     * without a project are counted as consumed but add no handle. Example: A and B on project P,
     * then C on Q, give handles for A and B and consumed 2, so C opens the next block. Returns
     * null when no moniker in the slice had a project.
     */
    protected BlockParam createBlockParam(final List<ObjectMoniker> requestMonikers, Collection<PropertyKey> propertyKeys) throws CommandFailedException {
      final List<Handle> requestHandles = new ArrayList<Handle>(requestMonikers.size());
      final Map<Handle, PropertyMap> properties = new HashMap<Handle, PropertyMap>();
      ProjectNode connection = null;
      ResolveParam param = null;
      consumed = 0;
      for (ObjectMoniker moniker : requestMonikers) {
        // Overwritten on each pass, so after the loop this holds the project of the last moniker
        // examined, which may be null.
        project = moniker.resolveProject(resolveParam);
        if (project != null) {
          if (connection == null) {
            connection = project;
            param = (ResolveParam) resolveParam.clone();
            param.setBaseNode(project);
          }
          else if (connection != project) {
            /* Break, we got nodes on another connection. */
            break;
          }
          DbNode node = (DbNode) moniker.resolve(param);
          Handle handle = node.getHandle();
          requestHandles.add(handle);
          // With no requested keys, the cached lookup uses the node factory's required keys
          // instead, while the BlockParam still carries the original empty key collection.
          properties.put(handle, node.properties().getAllCached(propertyKeys.isEmpty()
                  ? connection.getConnection().getFreeNodeFactory().getRequiredKeys()
                  : propertyKeys));
        }
        // Counted only after the project check passes, so a moniker on another project is not
        // consumed and starts the next block.
        consumed++;
      }
      if (connection == null) {
        return null;
      }
      return new AbstractBlockIterator.BlockParam(connection.getConnection(), requestHandles, propertyKeys, true, properties);
    }

    @Override
    protected boolean isInvalidHandleException(final ServerCommandFailedException ex) {
      // Also treats one further server error code as an invalid handle, on top of the codes the
      // base class accepts.
      return super.isInvalidHandleException(ex)
              || ex.getErrorCode() == -1986461678;
    }
  }
}
