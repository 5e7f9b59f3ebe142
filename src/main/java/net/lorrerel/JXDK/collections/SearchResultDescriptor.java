/*
 * Holds two read-only flags describing a search result, whether it is indexed and whether it is
 * one link, and prints them as SearchResultDescriptor{indexed=..., oneLink=...}.
 */
package net.lorrerel.JXDK.collections;

public class SearchResultDescriptor {
    private boolean indexed;
    private boolean oneLink;

    public SearchResultDescriptor(boolean indexed, boolean oneLink) {
        this.indexed = indexed;
        this.oneLink = oneLink;
    }

    public boolean isIndexed() {
        return indexed;
    }

    public boolean isOneLink() {
        return oneLink;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SearchResultDescriptor");
        sb.append("{indexed=").append(indexed);
        sb.append(", oneLink=").append(oneLink);
        sb.append('}');
        return sb.toString();
    }
}
