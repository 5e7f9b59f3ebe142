package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * Matches items that have a frame locator (locator comment) containing the given text.
 */
class FrameLocatorCondition extends ValueCondition<String> {

    public FrameLocatorCondition( String value ) {
        super(value);
    }

    public String getValue() {
        return value();
    }

    /**
     * Equality and hashing come from ValueCondition; a null text throws at construction.
     */
    public <T> T accept( QueryNodeVisitor<T> visitor ) throws CommandFailedException {
        return visitor.visitFrameLocator(this);
    }
}
