package net.lorrerel.GUI.switchpane;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.lorrerel.GUI.groupabletable.DefaultGroupableTableProfile;
import net.lorrerel.GUI.groupabletable.GroupableTableProfile;

/**
 * A named arrangement of a node switch pane: the columns, grouping and sorting of its table and
 * the state of the pane (view type, thumbnail size). It is stored as a map of plain values.
 */
public class ViewPreset {

    /**
     * These keys are the stored form of a preset; renaming one makes older maps read back as
     * empty.
     */
    private static final String NAME = "VIEW_PRESET_NAME";

    private static final String PROFILE = "VIEW_PRESET_PROFILE";

    private static final String STATE = "VIEW_PRESET_STATE";

    private String name;

    private final GroupableTableProfile profile;

    private final SwitchPaneState state;

    /**
     * Not written by asMap, so the flag is lost on a round trip through a map.
     */
    private boolean locallyModified;

    public ViewPreset(String name, GroupableTableProfile profile) {
        this(name, profile, new SwitchPaneState());
    }

    public ViewPreset(String name, GroupableTableProfile profile, SwitchPaneState state) {
        this.name = name;
        this.profile = profile;
        this.state = state;
    }

    public static Map asMap(ViewPreset preset) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The name is stored even when null; a null profile or state is left out.
        map.put(NAME, preset.name);
        if (preset.profile != null)
            map.put(PROFILE, DefaultGroupableTableProfile.asMap(preset.profile));
        if (preset.state != null)
            map.put(STATE, SwitchPaneState.asMap(preset.state));
        return map;
    }

    /**
     * The preset stored in the map, or null for no map.
     */
    public static ViewPreset createFrom(Map<?, ?> map) {
        if (map == null)
            return null;
        // A missing profile stays null, but a missing state becomes a default SwitchPaneState. A
        // preset stored with a null state therefore reads back as a different preset. A value that
        // is not a map, or a name that is not a String, fails the cast.
        Map<?, ?> profile = (Map<?, ?>) map.get(PROFILE);
        Map<?, ?> state = (Map<?, ?>) map.get(STATE);
        return new ViewPreset((String) map.get(NAME),
                profile == null ? null : DefaultGroupableTableProfile.createFrom(profile),
                state == null ? new SwitchPaneState() : SwitchPaneState.createFrom(state));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GroupableTableProfile getGroupableTableProfile() {
        return profile;
    }

    public SwitchPaneState getSwitchPaneState() {
        return state;
    }

    public boolean isLocallyModified() {
        return locallyModified;
    }

    public void setLocallyModified(boolean locallyModified) {
        this.locallyModified = locallyModified;
    }

    /** Equal when the table arrangement and the pane state are; the name does not count. */
    public boolean equals(Object o) {
        if (!(o instanceof ViewPreset))
            return false;
        ViewPreset p = (ViewPreset) o;
        // Because of instanceof, a subclass instance can equal a plain ViewPreset.
        return Objects.equals(profile, p.profile) && Objects.equals(state, p.state);
    }

    public int hashCode() {
        // Only the view type of the state feeds the hash, and the name never does, which matches
        // equals as long as equal states have equal view types.
        return Objects.hashCode(state == null ? null : state.getViewType());
    }

    public String toString() {
        return name;
    }
}
