package net.lorrerel.GUI.util.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.accessibility.AccessibleContext;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

import net.lorrerel.GUI.util.BlankIcon;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FavoriteNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.attributes.ConnectionlessCapableNodeAttribute;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.common.Log;

import org.apache.commons.collections15.map.ReferenceMap;

/**
 * I am a wrapper for a list of mutators.
 */
public class DefaultIconFactory extends IconFactory implements ConnectionlessCapableNodeAttribute {

    /**
     * Order matters: each mutator receives the icon produced by the one before it, so the first
     * one must supply the base icon and the last one draws on top of all others.
     */
    private static final List<IconMutator> defaultMutators =
            Collections.unmodifiableList(Arrays.asList(new IconMutator[] {
                new DefaultIconMutator(), //before all other mutators
                new NativeFileIconMutator(),
                new FileStatusIconMutator(),
                new LinkIconMutator(),
                new FavoriteIconMutator(),
                new ImportIconMutator(),
                new NodeStateColorIconMutator(),
                new CheckOutIconMutator(),
                new ConnectionStatusIconMutator()        //last
            }));

    public static List<IconMutator> getDefaultMutators() {
        return defaultMutators;
    }

    DefaultIconFactory() {
        this(defaultMutators);
    }

    private Icon defaultIcon = new BlankIcon(16, 16);

    private List<IconMutator> iconMutatorList;

    /**
     * Both maps hold keys and values weakly, so cached icons may vanish once nothing else
     * references them; every access is guarded by synchronizing on imageCache.
     */
    private final Map<Map<String, Object>, Icon> imageCache = new ReferenceMap<Map<String, Object>, Icon>(ReferenceMap.WEAK, ReferenceMap.WEAK, true);
    private final Map<Icon, Icon> proxyCache = new ReferenceMap<Icon, Icon>(ReferenceMap.WEAK, ReferenceMap.WEAK, true);


    /**
     * Creates a new IconFactory with a set of IconMutators
     * @param iconMutators the list of IconMutators to use
     */
    public DefaultIconFactory(List<? extends IconMutator> iconMutators) {
        setMutators(iconMutators);
    }

    /**
     * Sets this factory's list of IconMutators
     * @param iconMutators the IconMutator list to use
     */
    public final void setMutators(List<? extends IconMutator> iconMutators) {
        // The list is copied, so later changes to the caller's list do not affect this factory;
        // clearing keys forces getKeys to rebuild from the new mutators.
        iconMutatorList = Collections.unmodifiableList(new ArrayList<IconMutator>(iconMutators));
        keys = null;
    }

    /**
     * Gets the set of mutators being employed by this factory
     * @return the set of mutators being employed by this factory
     */
    public List<IconMutator> getMutators() {
        return iconMutatorList;
    }

    /**
     * An interrupted lookup returns the error icon without logging; a failed command is logged
     * first.
     */
    public Icon getIcon(Node node) {
        try {
            return get(node);
        } catch (InterruptedCommandException e) {
            //ignore
        } catch (CommandFailedException e) {
            Log.write(e);
        }
        return getErrorIcon();
    }

    public Class<?> getType() {
        return Icon.class;
    }

    private Collection<PropertyKey> keys = null;

    /**
     * Lazily built union of all mutators' property keys; duplicates across mutators collapse in
     * the set. The lazy build is not synchronized.
     */
    public Collection<PropertyKey> getKeys() {
        if (keys == null) {
            keys = new HashSet<PropertyKey>();
            for (IconMutator mutator : iconMutatorList) {
                keys.addAll(mutator.getKeys());
            }
        }
        return keys;
    }

    public ComparableIcon get(Node node) throws CommandFailedException {
        return get(node, null);
    }

    public ComparableIcon get(Node node, ComparableIcon currentValue) throws CommandFailedException {
        final Collection<PropertyKey> keys = getKeys();
        node = getTargetIfFavorite(node);

        ProjectNode projectNode;
        if (node instanceof ProjectNode) {
            projectNode = (ProjectNode) node;
        }
        else {
            projectNode = JXDKUtilities.getProjectNode(node);
        }

        // Properties are only fetched from a connected project; otherwise the mutators see an
        // empty property map and decide from the node alone.
        if (projectNode != null && projectNode.isConnected()) {
            PropertyMap values = node.properties().getAll(keys);
            return getInternal(node, values, currentValue);
        }
        else {
            return getInternal(node, PropertyMap.EMPTY_MAP, currentValue);
        }
    }

    public ComparableIcon getInternal(Node node, PropertyMap valueMap) throws CommandFailedException {
        return getInternal(node, valueMap, null);
    }

    /**
     * Each step's cache key is the accumulated flags of every mutator so far plus each applied
     * mutator's class name, so equal flag sets from different mutator lists do not share an icon.
     */
    public ComparableIcon getInternal(Node node, PropertyMap valueMap, ComparableIcon currentValue) throws CommandFailedException {
        Icon icon = defaultIcon;
        node = getTargetIfFavorite(node);

        Map<String, Object> mutatorFlagsMap = new HashMap<String, Object>(); //collects the flags of every mutator applied so far

        for (IconMutator iconMutator : iconMutatorList) {
            iconMutator.getMutatorFlags(node, valueMap, mutatorFlagsMap);
            mutatorFlagsMap.put(iconMutator.getClass().getName(), Boolean.TRUE);

            Icon nextIcon;
            synchronized(imageCache) {
                nextIcon = imageCache.get(mutatorFlagsMap);
            }

            if (nextIcon == null) {
                // Only computed on a cache miss; checkIcon rejects a null icon or one with a
                // non-positive width or height by throwing AssertionError.
                nextIcon = iconMutator.getIcon(icon, mutatorFlagsMap);
                
                checkIcon(iconMutator, nextIcon);

                //ImageIcons are wrapped in a shared proxy so that they can be mutated without copying their images
                synchronized (imageCache) {
                    // Every distinct ImageIcon maps to one shared proxy, so later cache hits and
                    // mutators reuse the same proxy instance.
                    if (nextIcon instanceof ImageIcon && !(nextIcon instanceof ProxyImageIcon)) {
                        Icon proxyIcon = proxyCache.get(nextIcon);
                        if (proxyIcon == null) {
                            proxyIcon = new ProxyImageIcon((ImageIcon) nextIcon);
                            proxyCache.put(nextIcon, proxyIcon);
                        }
                        nextIcon = proxyIcon; //swap in proxy icon
                    }
                    // The flags map is copied before being stored as a key because the loop keeps
                    // adding to the original map.
                    imageCache.put(new HashMap<String, Object>(mutatorFlagsMap), nextIcon);
                }
            }

            // Only reachable when a cached entry is null, since a freshly computed null icon
            // already fails checkIcon.
            if (icon != null && nextIcon == null) {
                Log.writeWarning(IconFactory.class.getName() + ": mutator '" + iconMutator + "' changed valid icon to null icon");
            }

            icon = nextIcon;
        }

        // The result wraps the node and its property values with the final icon; null only if the
        // chain ended in null.
        return icon != null ? ComparableIcon.create(node, valueMap, icon) : null;
    }

    //a favorite that is not broken shows the icon of its target
    private Node getTargetIfFavorite(Node node) throws CommandFailedException {
        // A broken favorite keeps its own node so that FavoriteIconMutator can mark it.
        if (node instanceof FavoriteNode && !((FavoriteNode) node).isBroken()) {
            Node target = ((FavoriteNode) node).getTarget();
            String name = DisplayNameAttribute.getInstance().get(target);
            return target;
        }
        return node;
    }

    public boolean isReadOnly() throws CommandFailedException {
        return true;
    }

    public void set(Node node, ComparableIcon value) throws CommandFailedException {
        throw new UnsupportedOperationException();
    }

    private void checkIcon(IconMutator nextMutator, Icon nextIcon) {
        if (nextIcon == null) {
            throw new AssertionError("Icon returned by " + nextMutator + " is null");
        }

        int height = nextIcon.getIconHeight();
        int width = nextIcon.getIconWidth();
        if (!(height > 0 && width > 0)) {
            throw new AssertionError("Icon returned by " + nextMutator + " is invalid. Width (" +
                    width + ") Height (" + height + ")");
        }
    }

    private Icon getErrorIcon() {
        return UIManager.getIcon("Preview.errorImageLoading.icon");
    }

    /**
     * ProxyImageIcon wraps a shared ImageIcon so that mutators can use it without having to
     * copy the image each time.
     * Image updates of the wrapped icon are forwarded to every observer registered on the proxy.
     */
    private static class ProxyImageIcon extends ImageIcon {
        private static final long serialVersionUID = -1L;

        private final ImageIcon imageIcon;

        /**
         * Observers registered through setImageObserver, held weakly.
         */
        private final WeakHashMap<ImageObserver, Object> observers = new WeakHashMap<ImageObserver, Object>();

        private ProxyImageIcon(ImageIcon imageIcon) {
            if (imageIcon == null) {
                throw new NullPointerException("imageIcon");
            }
            this.imageIcon = imageIcon;
            this.imageIcon.setImageObserver(proxyImageObserver);
        }

        /**
         * @return imageIcon.getAccessibleContext()
         */
        public AccessibleContext getAccessibleContext() {
            return imageIcon.getAccessibleContext();
        }

        /**
         * @return imageIcon.getDescription()
         */
        public String getDescription() {
            return imageIcon.getDescription();
        }

        /**
         * @return imageIcon.getImageLoadStatus()
         */
        public int getImageLoadStatus() {
            return imageIcon.getImageLoadStatus();
        }

        /**
         * Sets the underlying icon's description.
         * @param description - the icon description
         */
        public void setDescription(String description) {
            imageIcon.setDescription(description);
        }

        /**
         * Adds newObserver to the observers notified of image updates
         * @param newObserver - the new observer
         */
        public void setImageObserver(ImageObserver newObserver) {
            // Observers are held weakly and never replaced, so one shared image can repaint
            // several components.
            observers.put(newObserver, null);
        }

        /**
         * @return null
         */
        public ImageObserver getImageObserver() {
            return null;
        }

        /**
         * @return imageIcon.getIconWidth()
         */
        public int getIconWidth() {
            return imageIcon.getIconWidth();
        }

        /**
         * @return imageIcon.getIconHeight()
         */
        public int getIconHeight() {
            return imageIcon.getIconHeight();
        }

        /**
         * Sets the underlying icon's image to image
         * @param image - the new image
         */
        public void setImage(Image image) {
            imageIcon.setImage(image);
        }

        /**
         * @return imageIcon.getImage()
         */
        public Image getImage() {
            return imageIcon.getImage();
        }

        /**
         * @param c - the component
         * @param g - graphics
         * @param x - x position
         * @param y - y position
         */
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Drawing directly lets image updates reach proxyImageObserver, which forwards them to
            // every registered observer; ImageIcon subclasses keep their own painting.
            if (imageIcon.getClass() == ImageIcon.class) {
                g.drawImage(imageIcon.getImage(), x, y, proxyImageObserver);
            } else {
                imageIcon.paintIcon(c, g, x, y);
            }
        }


        private final ImageObserver proxyImageObserver = new ImageObserver() {
            public boolean imageUpdate(final Image img, final int flags, final int x, final int y, final int w, final int h) {
                List<ImageObserver> copy = new ArrayList<ImageObserver>(observers.keySet());

                for (ImageObserver observer : copy) {
                    try {
                        if (observer != null) {
                            observer.imageUpdate(img, flags, x, y, w, h);
                        }
                    }
                    catch (Exception e) {
                        Log.write(e);
                    }
                }
                // Keeps receiving updates until the image is complete or loading aborted.
                return (flags & (ALLBITS | ABORT)) == 0;
            }
        };

        /**
         * @return imageIcon.hashCode()
         */
        public int hashCode() {
            // Hash and equality follow the wrapped icon, so two proxies of the same icon compare
            // equal.
            return imageIcon.hashCode();
        }

        /**
         * Equality is extended to consider proxy icons that share the same image icon delegate equal.
         * @param obj - the object to check if equal
         * @return true if obj is equal to the Icon, false otherwise
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            else if (obj == null || obj.getClass() != ProxyImageIcon.class) { //we don't want to cloak our identity with a subclass.
                return false;
            }
            else {
                return this.imageIcon.equals(((ProxyImageIcon) obj).imageIcon);
            }
        }

        /**
         * Returns a String representation of the object
         * @return a String representation of the object
         */
        public String toString() {
            return "ProxyImageIcon[" + imageIcon.toString() + "]";
        }
    }
}
