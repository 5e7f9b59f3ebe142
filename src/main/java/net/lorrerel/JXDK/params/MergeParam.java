package net.lorrerel.JXDK.params;

/**
 * Parameters of a merge: the comment for the items the merge changes, and whether the contents
 * of conflicting files are merged too.
 */
public class MergeParam implements Param {
    /**
     * Defaults are an empty comment and no content merge.
     */
    private String comment = "";
    private boolean performContentMerge = false;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        if (comment == null)
            throw new NullPointerException("comment");
        this.comment = comment;
    }

    public boolean getPerformContentMerge() {
        return performContentMerge;
    }

    public void setPerformContentMerge(boolean performContentMerge) {
        this.performContentMerge = performContentMerge;
    }

    /**
     * Shallow copy; with one string and one boolean, the copy changes independently of the
     * original.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }
}
