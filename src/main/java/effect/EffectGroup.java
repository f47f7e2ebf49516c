package effect;

import android.content.Context;

import com.prisario.mediaplayer.equalizer.Effect;

/**
 * An effect group of the effect-group screen: an equalizer preset by its index and name. Id -1
 * stands for no group, while the equalizer is off.
 */
public class EffectGroup {
    private final int id;
    private final String name;

    private EffectGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The group of preset effect; when not enabled the group is the id -1 one.
     */
    public static EffectGroup create(Effect effect, boolean enabled) {
        // When disabled the id is -1 whatever the preset index is, but the effect's name is still
        // kept for display.
        return new EffectGroup(enabled ? effect.getPresetIndex() : -1, effect.getName());
    }

    /**
     * The preset index, or -1.
     */
    public int getId() {
        return id;
    }

    public String getName(Context context) {
        return name;
    }
}
