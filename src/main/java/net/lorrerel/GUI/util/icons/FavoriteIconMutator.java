/*
 * Overlays a broken-link marker on a favorite's icon when the favorite's target is broken; any
 * other node keeps the icon it was given.
 */
package net.lorrerel.GUI.util.icons;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.UIManager;

import net.lorrerel.JXDK.FavoriteNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;

public class FavoriteIconMutator implements IconMutator {
    private static final String ISLINKBROKEN = "FavoriteIconMutator.isLinkBroken";

    /**
     * No fetched properties are needed, because the flag comes from the node itself.
     */
    public Collection<PropertyKey> getKeys() {
        return Collections.emptyList();
    }

    public Map<String, Object> getMutatorFlags(Node node, PropertyMap values, Map<String, Object> mutatorFlags) {
        if (node instanceof FavoriteNode) {
            FavoriteNode fav = (FavoriteNode) node;
            // The flag is recorded only for favorites, as either true or false; other nodes leave
            // no entry.
            mutatorFlags.put(ISLINKBROKEN, fav.isBroken());
        }
        return mutatorFlags;
    }

    public Icon getIcon(Icon currentIcon, Map<String, ?> mutatorFlags) {
        Boolean isLinkBroken = (Boolean) mutatorFlags.get(ISLINKBROKEN);
        // The null test covers nodes that are not favorites.
        if (isLinkBroken != null && isLinkBroken) {
            Icon overlay = UIManager.getIcon("Tree.brokenLinkOverlayIcon");
            return new OverlayIcon(currentIcon, overlay);
        } else {
            return currentIcon;
        }
    }
}
