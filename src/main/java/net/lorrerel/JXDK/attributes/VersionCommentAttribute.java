package net.lorrerel.JXDK.attributes;

import java.util.Arrays;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;

/**
 * This class represents the version comment a node may have - or the default value if the node has no version comment.
 * For LabelNodes this is {@link PropertyKey#VCCOMMENT_DIRECT}; for DbNodes it is the checkout comment while the node
 * is checked out or locked, and the checkin comment otherwise.
 */

@SuppressWarnings({"JavaDoc"})
public class VersionCommentAttribute extends AbstractNodeAttribute<String> {
    private static VersionCommentAttribute INSTANCE;
    // All three keys are prefetched because which one is read depends on the node kind and state.
    private static PropertyKey[] PROPERTIES = new PropertyKey[]{PropertyKey.CHECKOUTCOMMENT_DIRECT, PropertyKey.CHECKINCOMMENT_DIRECT, PropertyKey.VCCOMMENT_DIRECT};

    public VersionCommentAttribute() {
        super(Arrays.asList(PROPERTIES), String.class);
    }

    public static VersionCommentAttribute getInstance() {
        if (INSTANCE == null) INSTANCE = new VersionCommentAttribute();
        return INSTANCE;
    }


    // Passes null as the default, so this variant never throws PropertyNotSetException and returns
    // null when unset.
    public String get(final Node node) throws CommandFailedException, PropertyNotSetException {
        return get(node, null);
    }

    public String get(final Node node, final String defaultValue) throws CommandFailedException {
        // Fetches every comment key, then chooses among them by node kind.
        PropertyMap map = node.properties().getAll(getKeys());
        return getInternal(node, map, defaultValue);
    }

    // Also defaults to null, so a missing comment never throws here.
    public String getInternal(final Node node, final PropertyMap valueMap) throws CommandFailedException, PropertyNotSetException {
        return getInternal(node, valueMap, null);
    }

    public String getInternal(final Node node, final PropertyMap valueMap, final String defaultValue) throws CommandFailedException {
        if (node instanceof LabelNode) {
            return valueMap.getString(PropertyKey.VCCOMMENT_DIRECT, defaultValue);
        } else if (node instanceof DbNode) {
            final DbNode dbNode = (DbNode) node;
            // Checkout state is read from the node, not from the value map.
            return (dbNode.isCheckedOut() || dbNode.isLocked()) ?
                    valueMap.getString(PropertyKey.CHECKOUTCOMMENT_DIRECT, defaultValue) :
                    valueMap.getString(PropertyKey.CHECKINCOMMENT_DIRECT, defaultValue);
        } else {
            return defaultValue;
        }
    }
}
