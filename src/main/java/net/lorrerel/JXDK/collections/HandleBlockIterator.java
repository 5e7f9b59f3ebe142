/*
 * Block iterator driven by block parameters. A subclass says whether more parameters remain and
 * builds the next one for the requested keys and size. getNextBlock turns that parameter into an
 * ObjectBlock, using the strict or the lenient creation path according to the flag given at
 * construction.
 */
package net.lorrerel.JXDK.collections;

import java.util.Collection;
import java.util.NoSuchElementException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;

public abstract class HandleBlockIterator extends AbstractBlockIterator {
    /**
     * Chooses between createObjectBlockFail and createObjectBlock for every block; it is set once
     * in the constructor.
     */
    private boolean failOnInvalidHandle;

    protected HandleBlockIterator(boolean failOnInvalidHandle) {
        this.failOnInvalidHandle = failOnInvalidHandle;
    }
    
    @Override
    public boolean hasMoreBlocks() throws CommandFailedException {
        // Whether blocks remain is decided entirely by the subclass's parameter source.
        return hasMoreBlockParams();
    }

    protected abstract boolean hasMoreBlockParams();
    protected abstract BlockParam getNextBlockParam(Collection<PropertyKey> properties, int blockSize) throws CommandFailedException;

    @Override
    public ObjectBlock getNextBlock(Collection<PropertyKey> properties, int blockSize) throws CommandFailedException {
        if (!hasMoreBlocks()) throw new NoSuchElementException("nextBlock");
        // A negative size is rejected here before the subclass sees it; zero passes through.
        if (blockSize < 0) throw new IllegalArgumentException("blockSize < 0");

        BlockParam blockParam = getNextBlockParam(properties, blockSize);
        // A subclass may return null to signal an empty block, which is answered without calling
        // either creation method.
        if (blockParam == null) return ObjectBlock.empty();
        if (failOnInvalidHandle) {
            return createObjectBlockFail(blockParam);
        }
        return createObjectBlock(blockParam);
    }

    /**
     * This class holds nothing to release.
     */
    public void close() throws CommandFailedException {
    }
}
