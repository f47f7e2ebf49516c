package effect;

/**
 * An entry of the effect-group list, holding its group.
 */
public class EffectGroupItem {
    private final EffectGroup group;

    /**
     * The group is held as given, not copied.
     */
    public EffectGroupItem(EffectGroup group) {
        this.group = group;
    }

    public EffectGroup getGroup() {
        return group;
    }
}
