/*
 * Read-only IIOMetadata that presents a GFLFileInfo only in the standard javax_imageio_1.0 tree.
 * The superclass's getStandardTree builds that tree and takes its Compression and Data parts from
 * the two overridden node methods. Any other format name, and any attempt to merge or reset,
 * throws.
 */
package net.lorrerel.common.imageio.gfl;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.Node;

/**
 * Read-only metadata of an image read by the GFLIIOImageReader.
 */
class GFLIIOMetadata
	extends IIOMetadata
{
	private final GFLFileInfo fileInfo;

	public GFLIIOMetadata(final GFLFileInfo fileInfo)
	{
		// true declares the standard format; there is no native format and there are no extra
		// formats.
		super(true, null, null, null, null);
		this.fileInfo = fileInfo;
	}

	@Override
	public boolean isReadOnly()
	{
		return true;
	}

	@Override
	public Node getAsTree(final String formatName)
	{
		// This is the standard metadata format name, the only one supported.
		if (formatName.equals("javax_imageio_1.0"))
		{
			return getStandardTree();
		}
		else
		{
			throw new IllegalArgumentException("Invalid meta data format: " + formatName);
		}
	}

	@Override
	public void mergeTree(final String formatName, final Node root)
		throws IIOInvalidTreeException
	{
		throw new IllegalStateException("Read only");
	}

	@Override
	public void reset()
	{
		throw new IllegalStateException("Read only");
	}

	@Override
	protected IIOMetadataNode getStandardCompressionNode()
	{
		final IIOMetadataNode node = new IIOMetadataNode("Compression");
		final IIOMetadataNode subNode = new IIOMetadataNode("CompressionTypeName");
		subNode.setAttribute("value", fileInfo.getCompressionDescription());
		node.appendChild(subNode);
		return node;
	}

	@Override
	protected IIOMetadataNode getStandardDataNode()
	{
		final IIOMetadataNode node = new IIOMetadataNode("Data");

		final StringBuilder bitsPerSample = new StringBuilder();
		// The same depth is repeated once per component: 3 components at 8 bits give "8 8 8", and
		// 0 components give an empty value.
		for (int i = 0; i < fileInfo.getComponentsPerPixel(); i++)
		{
			if (i != 0)
				bitsPerSample.append(" ");
			bitsPerSample.append(fileInfo.getBitsPerComponent());
		}

		final IIOMetadataNode subNode = new IIOMetadataNode("BitsPerSample");
		subNode.setAttribute("value", bitsPerSample.toString());
		node.appendChild(subNode);
		return node;
	}

}
