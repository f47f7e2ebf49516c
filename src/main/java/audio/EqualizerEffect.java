package audio;

import android.content.Context;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.equalizer.Effect;

import app.event.MainThreadBus;
import app.music.MusicPreferences;
import util.AppHolder;

/**
 * The music equalizer's presets and the one chosen. Index 0 is the user's own band levels, the
 * others are the built-in presets named in the equalizer_preset_names array; each has five band
 * levels in millibels. The chosen index is kept in the music preferences.
 */
public class EqualizerEffect {

    private static final String KEY_PRESET_INDEX = "music_equalizer_preset_index";
    private static final String KEY_USER_LEVELS = "music_equalizer_user_levels_";

    /**
     * Band levels of the built-in presets, in the order of equalizer_preset_names.
     */
    private static final int[][] PRESET_LEVELS = {
            {0, 0, 0, 0, 0},
            {500, 300, -200, 400, 400},
            {600, 0, 200, 400, 100},
            {300, 0, 0, 200, -100},
            {400, 100, 900, 300, 0},
            {500, 300, 0, 100, 300},
            {400, 200, -200, 200, 500},
            {-100, 200, 500, 100, -200},
            {500, 300, -100, 300, 500}
    };

    private Effect[] presets;

    /**
     * The presets, built on first use: the user's own first, then the built-in ones.
     */
    public synchronized Effect[] getPresets() {
        if (presets == null) {
            Context context = AppHolder.getInstance().getContext();
            String[] names = context.getResources().getStringArray(R.array.equalizer_preset_names);
            Effect[] list = new Effect[PRESET_LEVELS.length + 1];
            list[0] = new Effect();
            list[0].setName(context.getString(R.string.equalizer_effect_user_defined));
            for (int i = 0; i < PRESET_LEVELS.length; i++) {
                Effect effect = new Effect();
                effect.setPresetIndex(i + 1);
                effect.setName(names[i]);
                effect.setBandLevels(PRESET_LEVELS[i]);
                list[i + 1] = effect;
            }
            presets = list;
        }
        return presets;
    }

    /**
     * The index of the chosen preset; 0 is the user's own levels. The flat preset (1) is chosen
     * until the user picks one.
     */
    public int getPresetIndex() {
        int index = MusicPreferences.getInstance().getInt(KEY_PRESET_INDEX, 1);
        return index >= 0 && index < getPresets().length ? index : 1;
    }

    /**
     * The chosen preset.
     */
    public Effect getPreset() {
        return getPresets()[getPresetIndex()];
    }

    /**
     * Chooses the preset at index (0 is the user's own levels) and applies it.
     */
    public void setPresetIndex(int index) {
        boolean changed = index != getPresetIndex();
        MusicPreferences.getInstance().putInt(KEY_PRESET_INDEX, index);
        AudioSessionManager.getInstance().applyEqualizer();
        // The band bars show the new preset's levels, so the list changes too.
        MainThreadBus.getInstance().post(new ChangeEvent(changed, false, true, true));
        AudioSessionManager.getInstance().notifyGroupsChanged();
    }

    /**
     * 0 for the five-band equalizer, EqualizerPresets.BAND_TYPE_TEN for the ten-band one.
     */
    public int getBandType() {
        return MusicPreferences.getInstance().getInt(EqualizerPresets.KEY_BAND_TYPE, 0);
    }

    /**
     * Switches between five and ten bands. The user's levels are carried over to the new bands
     * when the new type has none stored yet.
     */
    public void toggleTenBands() {
        int[] oldBands = EqualizerPresets.getPresets();
        int[] oldLevels = getUserLevels(oldBands);
        int newType = getBandType() == EqualizerPresets.BAND_TYPE_TEN ? 0 : EqualizerPresets.BAND_TYPE_TEN;
        MusicPreferences.getInstance().putInt(EqualizerPresets.KEY_BAND_TYPE, newType);
        int[] newBands = EqualizerPresets.getBands(newType);
        if (!MusicPreferences.getInstance().contains(KEY_USER_LEVELS + newBands.length)) {
            int[] levels = new int[newBands.length];
            for (int i = 0; i < newBands.length; i++) {
                levels[i] = EqualizerPresets.levelAt(oldBands, oldLevels, newBands[i]);
            }
            saveUserLevels(levels);
        }
        AudioSessionManager.getInstance().applyEqualizer();
        MainThreadBus.getInstance().post(new ChangeEvent(false, false, true, true));
    }

    /**
     * The levels, in millibels, of the current bands under the chosen preset.
     */
    public int[] getLevels() {
        int[] bands = EqualizerPresets.getPresets();
        int index = getPresetIndex();
        if (index == 0) {
            return getUserLevels(bands);
        }
        int[] presetLevels = getPresets()[index].getBandLevels();
        int[] levels = new int[bands.length];
        for (int i = 0; i < bands.length; i++) {
            levels[i] = EqualizerPresets.levelAt(EqualizerPresets.getBands(0), presetLevels, bands[i]);
        }
        return levels;
    }

    /**
     * The level, in millibels, of the band nearest to frequency (Hz).
     */
    public int getLevelAt(float frequency) {
        return EqualizerPresets.levelAt(EqualizerPresets.getPresets(), getLevels(), frequency);
    }

    /**
     * The level of band index in millibels.
     */
    public int getBandGain(int index) {
        int[] levels = getLevels();
        return index >= 0 && index < levels.length ? levels[index] : 0;
    }

    /**
     * Sets band index to gain millibels. The current levels become the user's own levels, which
     * are then the chosen preset.
     */
    public void setBandGain(int index, int gain) {
        int[] levels = getLevels();
        if (index < 0 || index >= levels.length) {
            return;
        }
        levels[index] = gain;
        saveUserLevels(levels);
        boolean presetChanged = getPresetIndex() != 0;
        MusicPreferences.getInstance().putInt(KEY_PRESET_INDEX, 0);
        AudioSessionManager.getInstance().applyEqualizer();
        MainThreadBus.getInstance().post(new ChangeEvent(presetChanged, false, true, false));
        if (presetChanged) {
            AudioSessionManager.getInstance().notifyGroupsChanged();
        }
    }

    /**
     * Back to the flat preset, with the user's levels cleared.
     */
    void reset() {
        MusicPreferences.getInstance().remove(KEY_USER_LEVELS + 5, KEY_USER_LEVELS + 10);
        MusicPreferences.getInstance().putInt(KEY_PRESET_INDEX, 1);
    }

    private int[] getUserLevels(int[] bands) {
        int[] levels = new int[bands.length];
        String saved = MusicPreferences.getInstance().getString(KEY_USER_LEVELS + bands.length, null);
        if (saved != null) {
            String[] parts = saved.split(",");
            for (int i = 0; i < parts.length && i < levels.length; i++) {
                try {
                    levels[i] = Integer.parseInt(parts[i]);
                } catch (NumberFormatException ignored) {
                    // A broken entry reads as flat.
                }
            }
        }
        return levels;
    }

    private void saveUserLevels(int[] levels) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < levels.length; i++) {
            if (i > 0) {
                text.append(',');
            }
            text.append(levels[i]);
        }
        MusicPreferences.getInstance().putString(KEY_USER_LEVELS + levels.length, text.toString());
    }

    /**
     * Posted on the main-thread bus when the equalizer changes: which parts of it changed.
     */
    public static class ChangeEvent {
        private final boolean presetChanged;
        private final boolean enabledChanged;
        private final boolean bandsChanged;
        private final boolean listChanged;

        public ChangeEvent(boolean presetChanged, boolean enabledChanged, boolean bandsChanged, boolean listChanged) {
            this.presetChanged = presetChanged;
            this.enabledChanged = enabledChanged;
            this.bandsChanged = bandsChanged;
            this.listChanged = listChanged;
        }

        public boolean isPresetChanged() {
            return presetChanged;
        }

        public boolean isEnabledChanged() {
            return enabledChanged;
        }

        public boolean isBandsChanged() {
            return bandsChanged;
        }

        public boolean isListChanged() {
            return listChanged;
        }
    }
}
