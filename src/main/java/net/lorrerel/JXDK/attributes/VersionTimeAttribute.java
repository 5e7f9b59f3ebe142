/*
 * Gives the version time of a node, with the property key chosen by node kind through a visitor.
 * History nodes read SCCT_DIRECT, label nodes read VCTIME_DIRECT, and other nodes get the default.
 * The no-default path passes a private sentinel, so the same visitor either throws
 * PropertyNotSetException or falls back to a caller default. Both keys are declared together, so
 * prefetching loads either one.
 */
package net.lorrerel.JXDK.attributes;

import java.util.Arrays;
import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.common.Instant;

public class VersionTimeAttribute extends AbstractNodeAttribute<Instant> {
    /**
     * An identity-only marker for "no default"; its time value is never read.
     */
    private static final Instant NOT_SET = Instant.now();
    private static NodeAttribute<Instant> INSTANCE;
    /**
     * Both keys a node might need, listed so one prefetch covers history and label nodes alike.
     */
    private static final Collection<PropertyKey> KEYS = Arrays.asList(
            PropertyKey.SCCT_DIRECT,
            PropertyKey.VCTIME_DIRECT);

    public static NodeAttribute<Instant> getInstance() {
        if (INSTANCE == null) INSTANCE = new VersionTimeAttribute();
        return INSTANCE;
    }

    public VersionTimeAttribute() {
        super(KEYS, Instant.class);
    }

    public Instant getInternal(final Node node, final PropertyMap valueMap) throws CommandFailedException, PropertyNotSetException {
        // The sentinel makes the visit methods below throw rather than return a default.
        return getInternal(node, valueMap, NOT_SET);
    }

    public Instant getInternal(final Node node, final PropertyMap valueMap, final Instant defaultValue) throws CommandFailedException {
        // The visit method matched to the node calls setResult, and execute returns that value.
        AbstractVisitorCommand<Instant> visitor = new AbstractVisitorCommand<Instant>() {
            public void visitHistory(HistoryNode node) throws CommandFailedException {
                setResult(getValueForKey(PropertyKey.SCCT_DIRECT, valueMap, defaultValue));
            }

            public void visitLabel(LabelNode node) throws CommandFailedException {
                setResult(getValueForKey(PropertyKey.VCTIME_DIRECT, valueMap, defaultValue));
            }

            // Nodes that are neither history nor label nodes have no version time; without a real
            // default, this is reported as VCTIME_DIRECT not set.
            public void visitNode(Node node) throws PropertyNotSetException {
                if (defaultValue == NOT_SET) {
                    throw new PropertyNotSetException(PropertyKey.VCTIME_DIRECT);
                } else {
                    setResult(defaultValue);
                }
            }
        };
        // None of the overriding visit methods raises a veto, so a veto here is treated as
        // impossible and rethrown as an AssertionError.
        try {
            return visitor.execute(new ResponseHandler(), node);
        } catch (OperationVetoException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Uses the lookup without a default when given the sentinel, so a missing key fails instead of
     * returning the marker object.
     */
    private Instant getValueForKey(PropertyKey key, PropertyMap valueMap, Instant defaultValue) throws CommandFailedException {
        if (defaultValue == NOT_SET) {
            return valueMap.getInstant(key);
        } else {
            return valueMap.getInstant(key, defaultValue);
        }
    }
}
