package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * Matches items that have a restriction (DRM) containing the given text.
 */
class RestrictionCondition extends ValueCondition<String> {

    /**
     * A null text throws. This condition never equals a frame locator condition with the same
     * text.
     */
    public RestrictionCondition( String value ) {
        super(value);
    }

    public String getValue() {
        return value();
    }

    public <T> T accept( QueryNodeVisitor<T> visitor ) throws CommandFailedException {
        return visitor.visitRestriction(this);
    }
}
