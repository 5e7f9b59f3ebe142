/*
 * Turns four boolean message-status properties into a set of named message states and writes such
 * a set back as four flags. The single attribute object is created lazily by getInstance, and it
 * reads and writes through KEY_VALUE_MAP, which pairs each property key with one state. Reading
 * asks the property map for every flag, and any missing flag makes the whole read fail or fall
 * back to the caller's default. Writing stores all four flags together and then fires a
 * node-updated event. MessageStateComparator orders sets by a bit sum of their states.
 */
package net.lorrerel.JXDK.attributes;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.common.MapBuilder;

import org.jetbrains.annotations.NonNls;

public class MessageStateAttribute extends DefaultNodeAttribute<Set<MessageStateAttribute.MessageState>> {
    private static MessageStateAttribute instance;

    /**
     * One message state with a display name and a bit value; its constructor is private, so READ,
     * VIEWED, REPLIED and FORWARDED are the only instances, and sets compare them by identity.
     */
    public static class MessageState {
        private final String name;
        private final int intValue;

        private MessageState(String name, int intValue) {
            this.name = name;
            this.intValue = intValue;
        }

        public String toString() {
            return name;
        }

        private int intValue() {
            return intValue;
        }
    }

    /**
     * Orders state sets by the sum of their bit values. For example, {READ, REPLIED} gives 1+4=5
     * and {FORWARDED} gives 8, so the first set sorts before the second.
     */
    public static class MessageStateComparator implements Comparator<Set<MessageState>> {
        public int compare(Set<MessageState> s1, Set<MessageState> s2) {
            return intValue(s1) - intValue(s2);
        }

        /**
         * Null and empty sets both count as 0. Because the values are distinct powers of two, each
         * combination of states has its own sum, from 0 up to 15.
         */
        private int intValue(Set<MessageState> set) {
            if (set == null || set.isEmpty()) return 0;

            int result = 0;
            for (MessageState state : set)
                result += state.intValue();

            return result;
        }
    }

    @NonNls
    public static final MessageState READ = new MessageState("read", 1);
    @NonNls
    public static final MessageState VIEWED = new MessageState("viewed", 2);
    @NonNls
    public static final MessageState REPLIED = new MessageState("replied", 4);
    @NonNls
    public static final MessageState FORWARDED = new MessageState("forwarded", 8);

    /**
     * Drives both eval and set; adding a state here makes it read and written with no other
     * change.
     */
    private static final Map<PropertyKey, MessageState> KEY_VALUE_MAP = new MapBuilder<PropertyKey, MessageState>()
            .put(PropertyKey.MESSAGESTATUSREAD_DIRECT, READ)
            .put(PropertyKey.MESSAGESTATUSVIEWED_DIRECT, VIEWED)
            .put(PropertyKey.MESSAGESTATUSREPLIED_DIRECT, REPLIED)
            .put(PropertyKey.MESSAGESTATUSFORWARDED_DIRECT, FORWARDED)
            .create();

    private MessageStateAttribute() {
        super(KEY_VALUE_MAP.keySet(), Set.class);
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized MessageStateAttribute getInstance() {
        if (instance == null)
            instance = new MessageStateAttribute();
        return instance;
    }

    /**
     * Checks every mapped flag and adds its state when the flag is true. A PropertyNotSetException
     * from any lookup leaves the loop and discards the partly built set.
     */
    protected Set<MessageState> eval(PropertyMap valueMap) throws CommandFailedException, PropertyNotSetException {
        Set<MessageState> result = new HashSet<MessageState>();

        for (Map.Entry<PropertyKey, MessageState> entry : KEY_VALUE_MAP.entrySet()) {
            PropertyKey key = entry.getKey();
            MessageState state = entry.getValue();
            if (valueMap.getBoolean(key))
                result.add(state);
        }
        return result;
    }

    /**
     * Returns the default as a whole when any flag is unset, never a partial set.
     */
    protected Set<MessageState> eval(PropertyMap valueMap, Set<MessageState> defaultValue) throws CommandFailedException {
        try {
            return eval(valueMap);
        } catch (PropertyNotSetException ex) {
            return defaultValue;
        }
    }

    public boolean isReadOnly() {
        return false;
    }

    /**
     * Writes every mapped key, so a state missing from value is stored as false and cleared. value
     * must not be null, because contains is called on it.
     */
    public void set(Node node, Set<MessageState> value) throws CommandFailedException {
        final Set<MessageState> clientState = value;
        Map<PropertyKey, Object> serverState = new HashMap<PropertyKey, Object>();

        for (Map.Entry<PropertyKey, MessageState> entry : KEY_VALUE_MAP.entrySet()) {
            PropertyKey key = entry.getKey();
            MessageState state = entry.getValue();
            serverState.put(key, clientState.contains(state));
        }

        // The flags are written in one setAll before the event is fired, so listeners see all four
        // updated values.
        node.properties().setAll(serverState);
        NodeEventModel.getInstance().fireNodeUpdatedEvent(node, NodeEvent.PROPERTIES_UPDATED);
    }
}
