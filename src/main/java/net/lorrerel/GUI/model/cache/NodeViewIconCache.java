package net.lorrerel.GUI.model.cache;

import java.awt.Dimension;
import java.awt.image.RenderedImage;

import javax.swing.Icon;

import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.GetProxyImageCommand;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;

/**
 * This class implements an icon-cache for images that are images of a
 * node. The interface NodeListener is used to receive updates of this nodes.
 * Each valid change is reported to this listener. In order to have the
 * posibilitiy to reuse special properties (e.g. height) of a preexisting
 * icon value, all old informations are reused.
 * <p/>
 * Thumbnails are retrieved using the <code>ResponseHandler</code>.
 * 
 * @see ResponseHandler
 */
public class NodeViewIconCache extends AbstractViewIconCache
    implements NodeListener {

    /**
     * Handler to retrieve thumbnails.
     */
    private ResponseHandler responseHandler;


    /**
     * This constructor creates this cache.
     * 
     * @param valueVisibility The <code>ValueVisibility</code> that is used to 
     *          determine if the value is visible or not.
     */
    public NodeViewIconCache(final ValueVisibility valueVisibility) {
        super(valueVisibility);
        // Registered as a weak listener, so the event model does not keep this cache alive;
        // dispose() removes it again.
        NodeEventModel.getInstance().addWeakNodeListener(this);
    }

    /**
     * {@inheritDoc}
     */
    public void dispose() {
        // Unregister before the superclass tears down, so no nodeUpdated call pushes an entry into
        // a disposed cache.
        NodeEventModel.getInstance().removeWeakNodeListener(this);
        super.dispose();
    }

    /**
     * Creates the icon for the new value inside the given <code>CacheEntry</code>.
     * This cache uses the tools of JXDK to retrieve thumbnails.
     * 
     * @param entry The <code>CacheEntry</code> containing the value to render.
     * @return <code>true</code> iff the icon has really changed, <code>false</code> otherwise. 
     * @throws ImageLoadingFailedException If the image can not be read.
     */
    protected boolean createIcon(final CacheEntry entry) 
        throws ImageLoadingFailedException {
        try {
            Icon icon = null;
            final Object value = entry.getValue();
            final Icon oldIcon = entry.getIcon();
            // Any value that is not a Node leaves icon null, so the entry's icon is cleared rather
            // than kept.
            if (value instanceof Node) {
                final int height = entry.getHeight();
                final int width = entry.getWidth();

                GetProxyImageCommand command = GetProxyImageCommand.create();
                command.setRetrieveThumbnail(true);
                // The thumbnail is requested at the entry's current size, reusing the height and
                // width already stored on the entry.
                command.setDimension(new Dimension(width, height));
                final Node node = (Node) value;
                RenderedImage image =
                    command.executeGetImage(createResposeHandler(), node);
                // A null image is not an error; the entry simply ends up with no icon.
                if (image != null) {
                    final Icon inner = RendererUtilities.createRenderedImageIcon(image);
                    // The rendered image is centred in a width by height box, so the icon keeps
                    // the entry's size even when the thumbnail is smaller.
                    icon = RendererUtilities.createCenteredIcon(inner, width, height);
                }
            }
            entry.setIcon(icon);

            // A null old icon always counts as a change, even when the new icon is null as well.
            return (oldIcon == null) || (! oldIcon.equals(icon));
        } catch (CommandFailedException ex) {
            // Both command failures are wrapped in the one exception type the cache contract
            // declares.
            throw new ImageLoadingFailedException(ex);
        } catch (OperationVetoException ex) {
            throw new ImageLoadingFailedException(ex);
        }
    }

    /**
     * This method creates a <code>ResponseHandler</code> to retrieve thumbnails.
     * 
     * @return The <code>ResponseHandler</code> this helper uses. 
     */
    private ResponseHandler createResposeHandler() {
        // Created lazily and then shared by every createIcon call on this cache.
        if (responseHandler == null) {
            responseHandler = new ResponseHandler();
        }
        return responseHandler;
    }

    /**
     * {@inheritDoc}
     */
    public void nodeFlushed(final NodeEvent event) { }

    /**
     * {@inheritDoc}
     */
    public void nodesAdded(final NodeEvent event) { }

    /**
     * {@inheritDoc}
     */
    public void nodesRemoved(final NodeEvent event) { }

    /**
     * This implementation pushes the cached entry of the updated node
     * again if the event carries one of the flags 0xc.
     * @param event Event to be handled.
     */
    public void nodeUpdated(final NodeEvent event) {
        // Only events whose flags overlap mask 0xc cause a re-render; every other update is
        // ignored.
        if ((event.getFlags() & 0xc) != 0) {
            
            final Node node = (Node) event.getSource();
            // A node with no cache entry has never been requested, so nothing is pushed for it.
            final CacheEntry entry = getCache().get(node);
            if (entry != null) {
                push(entry);
            }
        }
    }
}
