package net.lorrerel.common.imageio.dko;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.Node;

/**
 * Image metadata of a Deko file. The reader keeps no metadata of its own, so only the empty tree
 * of the standard format is offered, and it is read only.
 */
class DkoImageMetadata extends IIOMetadata {

    DkoImageMetadata() {
        // Only the standard format is supported; there is no native format and there are no extra
        // formats.
        super(true, null, null, null, null);
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public Node getAsTree(String formatName) {
        if (!IIOMetadataFormatImpl.standardMetadataFormatName.equals(formatName)) {
            throw new IllegalArgumentException("Unsupported format: " + formatName);
        }
        // An empty root carrying only the format name; it has no child nodes.
        return new IIOMetadataNode(formatName);
    }

    @Override
    public void mergeTree(String formatName, Node root) throws IIOInvalidTreeException {
        // Both changing operations refuse, in line with isReadOnly.
        throw new IllegalStateException("Metadata is read only");
    }

    @Override
    public void reset() {
        throw new IllegalStateException("Metadata is read only");
    }
}
