package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

/**
 * A request to freeze a folder
 */
public abstract class FreezeFolderRequest implements Request<FreezeFolderResponse> {
    /**
     * Should freeze folder content?.
     */
    private Boolean freezeContent;

    /**
     * @return If content should be frozen
     * @see #freezeContent(Boolean)
     */
    public Boolean freezeContent() {
        // Null means the option was never set, separate from an explicit false.
        return freezeContent;
    }

    /**
     * Sets whether content should be frozen.
     *
     * @param freezeContent
     *            true if content should be frozen
     * @return always this instance
     */
    public FreezeFolderRequest freezeContent(Boolean freezeContent) {
        // Accepts null, which puts the option back into the unset state.
        this.freezeContent = freezeContent;

        return this;
    }

    /**
     * Should freeze location of a folder and its content
     */
    private Boolean freezeLocation;

    /**
     * @return Should freeze/Unfreeze location of provided folder
     * @see #freezeLocation(Boolean)
     */
    public Boolean freezeLocation() {
        // Null means unset, as with freezeContent().
        return freezeLocation;
    }

    /**
     * Sets whether location of nodes should be frozen or not
     *
     * @param freezeLocation
     *            true if location should be frozen
     * @return always this instance
     */
    public FreezeFolderRequest freezeLocation(Boolean freezeLocation) {
        this.freezeLocation = freezeLocation;

        return this;
    }
}
