package net.lorrerel.JXDK.search;

/**
 * Base of the conditions that join two conditions (AND, OR). Both operands are required.
 */
abstract class BinaryCondition extends AbstractCondition {

    private final Condition left;
    private final Condition right;

    protected BinaryCondition( Condition left, Condition right ) {
        if( left == null ) {
            throw new NullPointerException("left");
        }
        if( right == null ) {
            throw new NullPointerException("right");
        }
        this.left = left;
        this.right = right;
    }

    public Condition getLeft() {
        return left;
    }

    public Condition getRight() {
        return right;
    }

    @Override
    public int hashCode() {
        // Order matters here. Hashes 1 and 2 give 33 as (left, right) but 63 when swapped, so (a,
        // b) and (b, a) usually hash differently.
        return 31 * left.hashCode() + right.hashCode();
    }
}
