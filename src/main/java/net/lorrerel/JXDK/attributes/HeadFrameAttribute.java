/*
 * Fetches a thumbnail preview of a node's proxy image together with its image information,
 * returned as one pair. Nothing is read from prefetched properties: every get and getInternal
 * variant ends in the three-argument getInternal. That method runs an info command for the node
 * and then an image command that receives that info. A veto from either command yields the default
 * value, which is null for the variants without one.
 */
package net.lorrerel.JXDK.attributes;

import java.awt.Dimension;
import java.awt.image.RenderedImage;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.GetProxyImageCommand;
import net.lorrerel.JXDK.commands.GetProxyImageInfoCommand;
import net.lorrerel.common.Pair;

/**
 * The <code>HeadFrameAttribute</code> is used to obtain a preview of the image proxy.
 * 
 */
public class HeadFrameAttribute
    extends AbstractNodeAttribute<Pair<Map<String, Object>, RenderedImage>> {

    /**
     * Upper bound for the thumbnail size, kept for the life of the attribute and used on every
     * call.
     */
    private final Dimension thumbDimension;

    public HeadFrameAttribute(Dimension maxDimension) {
        // No property keys are declared because the data comes from commands, not from the node's
        // properties.
        super(NO_KEYS_NEEDED, RenderedImage.class);
        thumbDimension = maxDimension;
    }

    /** {@inheritDoc} */
    @Override
    public Pair<Map<String, Object>, RenderedImage> get(Node node) throws CommandFailedException {
        return getInternal(node, null, null);
    }

    /** {@inheritDoc} */
    @Override
    public Pair<Map<String, Object>, RenderedImage> get(Node node,
            Pair<Map<String, Object>, RenderedImage> defaultValue)
            throws CommandFailedException {
        return getInternal(node, null, defaultValue);
    }

    /** {@inheritDoc} */
    @Override
    public Pair<Map<String, Object>, RenderedImage> getInternal(Node node, PropertyMap valueMap)
            throws CommandFailedException {
        return getInternal(node, null, null);
    }

    /** {@inheritDoc} */
    @Override
    public Pair<Map<String, Object>, RenderedImage> getInternal(Node node, PropertyMap valueMap,
            Pair<Map<String, Object>, RenderedImage> defaultValue) throws CommandFailedException {

        try {
            GetProxyImageInfoCommand infoCommand = GetProxyImageInfoCommand.create();

            Map<String, Object> info = infoCommand.executeGetInfo(new ResponseHandler(), node);

            GetProxyImageCommand imageCommand = GetProxyImageCommand.create();
            imageCommand.setRetrieveThumbnail(true);
            // Pass a copy of the thumbnail dimension
            imageCommand.setDimension(new Dimension(thumbDimension.width, thumbDimension.height));
            // The info map from the first command is passed in, so the image request relies on the
            // info step having finished first.
            RenderedImage image = imageCommand.executeGetImage(node, info);

            return Pair.valueOf(info, image);
        } catch (OperationVetoException ove) {
            // No information
        }
        return defaultValue;
    }

}
