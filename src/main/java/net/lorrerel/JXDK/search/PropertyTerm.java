/*
 * Wraps a single non-null property key as a leaf of the query tree and hands itself to the
 * visitor's visitProperty.
 */
package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;

/**
 * A query term referring to a property.
 */
class PropertyTerm extends AbstractQueryNode implements SimpleTerm {
    /* key  */
    private final PropertyKey key;


    public PropertyTerm(PropertyKey key) {
        if(key == null) {
            throw new NullPointerException("key");
        }

        this.key = key;
    }




    public PropertyKey getKey() {
        return key;
    }




    public <T> T accept(QueryNodeVisitor<T> visitor) throws CommandFailedException {
        return visitor.visitProperty(this);
    }





    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        PropertyTerm that = (PropertyTerm) o;

        // Only the property names are compared, so two terms whose keys share a name are equal
        // even if the keys differ otherwise; hashCode uses the same name to stay consistent with
        // this.
        return key.getPropertyName().equals(that.key.getPropertyName());

    }

    @Override
    public int hashCode() {
        return key.getPropertyName().hashCode();
    }
}
