package effect;

import java.util.List;

/**
 * Sent when the current effect group changes; carries the groups, the current one first.
 */
public class EffectGroupsEvent {
    private final List<EffectGroupItem> groups;

    public EffectGroupsEvent(List<EffectGroupItem> groups) {
        this.groups = groups;
    }

    /**
     * The current group, shown in the list header.
     */
    public EffectGroupItem getHeader() {
        // Assumes a non-empty list; an empty one throws IndexOutOfBoundsException here.
        return groups.get(0);
    }
}
