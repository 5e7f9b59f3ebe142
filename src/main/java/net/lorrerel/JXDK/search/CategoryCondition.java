/*
 * Matches nodes filed under one named category. The name is fixed at construction, and equality
 * and hashing rest on it alone.
 */
package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;

class CategoryCondition extends AbstractCondition {

    private final String category;

    /**
     * A null category is rejected at once, but an empty string is accepted as given.
     */
    public CategoryCondition( String category ) {
        if( category == null ) {
            throw new NullPointerException("category");
        }
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public <T> T accept( QueryNodeVisitor<T> visitor ) throws CommandFailedException {
        return visitor.visitCategory(this);
    }

    @Override
    public boolean equals( Object o ) {
        if( this == o ) {
            return true;
        }
        if( o == null || getClass() != o.getClass() ) {
            return false;
        }
        CategoryCondition that = (CategoryCondition)o;
        return category.equals(that.category);

    }

    @Override
    public int hashCode() {
        return category.hashCode();
    }
}
