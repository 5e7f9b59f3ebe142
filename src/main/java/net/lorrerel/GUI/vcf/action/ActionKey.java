/*
 * Names an action slot that views fill through their ActionMap, carrying a non-null display name.
 */
package net.lorrerel.GUI.vcf.action;

import org.jetbrains.annotations.NonNls;

/**
 * equals and hashCode are not overridden, so ActionMap lookups match only the same ActionKey
 * instance, not another key with an equal name.
 */
public final class ActionKey {

    public static ActionKey valueOf(@NonNls String displayName) {
        return new ActionKey(displayName);
    }

    private final String displayName;

    private ActionKey(@NonNls String displayName) {
        if (displayName == null) {
            throw new NullPointerException("displayName");
        }
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        // ViewDelegateAction.toString uses this text.
        return displayName;
    }

}
