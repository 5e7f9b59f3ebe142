package net.lorrerel.JXDK.params;

import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

/**
 * Parameters shared by all commands that create an item: the name of the new item and the comment
 * stored with it (empty by default).
 */
public abstract class BasicCreateParam implements Param {
    /**
     * Null until init or setName runs; after that never null, since the setter rejects null.
     */
    private String name;
    private String comment = "";

    protected BasicCreateParam() {
    }

    /**
     * Sets the name of the item to create.
     */
    protected void init(String name) {
        setName(name);
    }

    public void setName(String name) {
        if (name == null)
            throw new NullPointerException("name");
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        if (comment == null)
            throw new NullPointerException("comment");
        this.comment = comment;
    }

    /**
     * Shallow copy, but both fields are strings, so the copy changes independently of the
     * original. A class that cannot be cloned ends in AssertionError instead of a checked
     * exception.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    /**
     * Subclasses append their own fields after calling this.
     */
    protected void appendParams(@NonNls ToStringHelper s) {
        s.append("name", name);
        s.append("comment", comment);
    }

    public String toString() {
        ToStringHelper s = new ToStringHelper(this);
        appendParams(s);
        return s.toString();
    }
}
