/*
 * Lists the six comparison operators; toString yields the symbol, such as "<=", and negated
 * returns the logical complement, so negating twice gives back the original.
 */
package net.lorrerel.JXDK.search;

/**
 * Relational operators used to compare values; each one knows its negation.
 */
public enum RelationalOperator {
    EQUALS {
        public String toString() {
            return "=";
        }

        public RelationalOperator negated() {
            return NOT_EQUALS;
        }
    },


    NOT_EQUALS {
        public String toString() {
            return "!=";
        }

        public RelationalOperator negated() {
            return EQUALS;
        }
    },


    /**
     * The complement of < is >= and not >, because a value equal to the bound fails < and must
     * pass the negation.
     */
    LESS_THAN {
        public String toString() {
            return "<";
        }

        public RelationalOperator negated() {
            return GREATER_OR_EQUAL;
        }
    },


    LESS_OR_EQUAL {
        public String toString() {
            return "<=";
        }

        public RelationalOperator negated() {
            return GREATER_THAN;
        }
    },


    GREATER_OR_EQUAL {
        public String toString() {
            return ">=";
        }

        public RelationalOperator negated() {
            return LESS_THAN;
        }
    },


    GREATER_THAN {
        public String toString() {
            return ">";
        }

        public RelationalOperator negated() {
            return LESS_OR_EQUAL;
        }
    };


    /**
     * Every constant overrides this; EQUALS/NOT_EQUALS, LESS_THAN/GREATER_OR_EQUAL and
     * LESS_OR_EQUAL/GREATER_THAN are mutual pairs.
     */
    public abstract RelationalOperator negated();
}
