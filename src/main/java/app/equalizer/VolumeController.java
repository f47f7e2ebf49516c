/*
 * Holds one shared set of audio-effect settings, loaded from preferences when the singleton is
 * built, and mirrors them onto android.media.audiofx objects once the player hands over an audio
 * session through saveAudioSessionId. Each setter updates its field, calls the matching apply
 * method for the live effect and, when asked, writes the preference; the apply methods do nothing
 * while no session's effects exist. The equalizer switch also gates bass boost, virtualizer and
 * reverb, while loudness boost has its own switch. Volume methods talk to AudioManager directly,
 * and a broadcast receiver registered while listeners exist forwards system volume changes to
 * them.
 */
package app.equalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.util.Log;

import com.prisario.mediaplayer.equalizer.Effect;

import util.AppHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Audio-effect controller of the video player (singleton). It keeps the equalizer preset, bass
 * boost, virtualizer, reverb, loudness boost and left/right balance in SharedPreferences and
 * applies them with android.media.audiofx to the audio session saved by the player. It also
 * reads and sets the media volume as a fraction 0..1 and tells listeners when it changes.
 */
public class VolumeController {

    /**
     * Told when the media volume or mute state changes.
     */
    public interface VolumeListener {
        /**
         * Called on the thread that made the change: the main thread for the system broadcast, or
         * the caller's thread for setVolume and setMuted.
         */
        void onVolumeChanged();
    }

    private static final String TAG = "VolumeController";
    private static final String PREFS_NAME = "video_audio_effect";
    /**
     * Listened for only while at least one VolumeListener is registered.
     */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    // Effect band levels are millibels in -1500..1500.
    private static final int BAND_LEVEL_RANGE = 1500;
    // Strength of BassBoost and Virtualizer goes from 0 to 1000.
    private static final int MAX_STRENGTH = 1000;
    // Loudness gain at a boost level of 1, in millibels.
    private static final int MAX_BOOST_GAIN = 2000;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * controller.
     */
    private static volatile VolumeController instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final AudioManager audioManager;
    private final List<VolumeListener> listeners = new ArrayList<>();

    /**
     * The preset whose band levels, in millibels, feed applyEqualizer; it comes from preferences
     * or the default effect.
     */
    private Effect currentEffect;
    private boolean equalizerOn;
    /**
     * bassStrength and virtualStrength are fractions 0..1, scaled by MAX_STRENGTH when applied; 0
     * switches the effect off.
     */
    private float bassStrength;
    private float virtualStrength;
    private int reverbIndex;
    private boolean boostEnabled;
    /**
     * Fraction scaled by MAX_BOOST_GAIN; 0 keeps the boost off even while boostEnabled is true.
     */
    private float boostLevel;
    private boolean balanceOn;
    private float left;
    private float right;

    /**
     * 0 means no session, and saveAudioSessionId then leaves every effect null.
     */
    private int audioSessionId;
    /**
     * Each effect stays null when there is no session or the device refused to create it, so every
     * apply method checks for null first.
     */
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb presetReverb;
    private LoudnessEnhancer loudnessEnhancer;
    /**
     * Read and written only under the listeners lock, so registering and unregistering always pair
     * up.
     */
    private boolean receiverRegistered;

    private final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyVolumeChanged();
        }
    };

    private VolumeController() {
        // The application context keeps the singleton and its receiver registration free of any
        // activity.
        context = AppHolder.getInstance().getContext().getApplicationContext();
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Values are read once; afterwards the fields, not the preferences, are what the apply
        // methods use.
        currentEffect = readEffect();
        equalizerOn = prefs.getBoolean("equalizer_on", false);
        bassStrength = prefs.getFloat("bass_strength", 0f);
        virtualStrength = prefs.getFloat("virtual_strength", 0f);
        reverbIndex = prefs.getInt("reverb_index", 0);
        boostEnabled = prefs.getBoolean("boost_enabled", false);
        boostLevel = prefs.getFloat("boost_level", 0f);
        balanceOn = prefs.getBoolean("balance_on", false);
        left = prefs.getFloat("balance_left", 1f);
        right = prefs.getFloat("balance_right", 1f);
    }

    public static VolumeController getInstance() {
        if (instance == null) {
            synchronized (VolumeController.class) {
                if (instance == null) {
                    instance = new VolumeController();
                }
            }
        }
        return instance;
    }

    // ---- audio session and effects ----

    /**
     * Attaches the effects to the player's audio session. A new session releases the effects of
     * the old one first. Effects the device does not offer are skipped.
     */
    public synchronized void saveAudioSessionId(int sessionId) {
        // Same session with an equalizer already built means nothing to do; if the equalizer could
        // not be built before, the call rebuilds every effect.
        if (sessionId == audioSessionId && equalizer != null) {
            return;
        }
        // Effects belong to one session, so the old ones are released before new ones are created,
        // and also when the session drops to 0.
        releaseEffects();
        audioSessionId = sessionId;
        if (sessionId == 0) {
            return;
        }
        try {
            equalizer = new Equalizer(0, sessionId);
        } catch (Throwable e) {
            equalizer = null;
            Log.w(TAG, "Equalizer unavailable", e);
        }
        try {
            bassBoost = new BassBoost(0, sessionId);
        } catch (Throwable e) {
            bassBoost = null;
            Log.w(TAG, "BassBoost unavailable", e);
        }
        try {
            virtualizer = new Virtualizer(0, sessionId);
        } catch (Throwable e) {
            virtualizer = null;
            Log.w(TAG, "Virtualizer unavailable", e);
        }
        try {
            presetReverb = new PresetReverb(0, sessionId);
        } catch (Throwable e) {
            presetReverb = null;
            Log.w(TAG, "PresetReverb unavailable", e);
        }
        try {
            loudnessEnhancer = new LoudnessEnhancer(sessionId);
        } catch (Throwable e) {
            loudnessEnhancer = null;
            Log.w(TAG, "LoudnessEnhancer unavailable", e);
        }
        // Fresh effect objects carry none of the saved settings, so every stored value is pushed
        // onto them here.
        applyEqualizer();
        applyBass();
        applyVirtualizer();
        applyReverbEffect();
        applyBoost();
    }

    private void releaseEffects() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }
        if (presetReverb != null) {
            presetReverb.release();
            presetReverb = null;
        }
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
    }

    private void applyEqualizer() {
        if (equalizer == null) {
            return;
        }
        try {
            if (equalizerOn) {
                short[] range = equalizer.getBandLevelRange();
                // Only bands both the device and the preset have are set, e.g. a device with 5
                // bands and a preset of 10 levels sets bands 0..4.
                int bands = Math.min(equalizer.getNumberOfBands(), currentEffect.getBandLevels().length);
                for (short band = 0; band < bands; band++) {
                    // Clamps to the device's range, e.g. with a range of -1200..1200 a stored 1500
                    // is sent as 1200.
                    int level = Math.max(range[0], Math.min(range[1], currentEffect.getBandLevel(band)));
                    equalizer.setBandLevel(band, (short) level);
                }
            }
            // Band levels are written only while on, but the enabled flag is always updated so
            // that switching off takes effect.
            equalizer.setEnabled(equalizerOn);
        } catch (RuntimeException e) {
            Log.w(TAG, "Equalizer failed", e);
        }
    }

    private void applyBass() {
        if (bassBoost == null) {
            return;
        }
        try {
            // For example a strength of 0.4 gives setStrength(400); where strength is not
            // supported the effect is still enabled at its own strength.
            boolean on = equalizerOn && bassStrength > 0f;
            if (on && bassBoost.getStrengthSupported()) {
                bassBoost.setStrength((short) (bassStrength * MAX_STRENGTH));
            }
            bassBoost.setEnabled(on);
        } catch (RuntimeException e) {
            Log.w(TAG, "BassBoost failed", e);
        }
    }

    private void applyVirtualizer() {
        if (virtualizer == null) {
            return;
        }
        try {
            boolean on = equalizerOn && virtualStrength > 0f;
            if (on && virtualizer.getStrengthSupported()) {
                virtualizer.setStrength((short) (virtualStrength * MAX_STRENGTH));
            }
            virtualizer.setEnabled(on);
        } catch (RuntimeException e) {
            Log.w(TAG, "Virtualizer failed", e);
        }
    }

    private void applyReverbEffect() {
        if (presetReverb == null) {
            return;
        }
        try {
            // Index 0 is PresetReverb.PRESET_NONE, so it switches the reverb off.
            boolean on = equalizerOn && reverbIndex > 0;
            if (on) {
                // Any index above 0 is passed straight to setPreset as the preset number.
                presetReverb.setPreset((short) reverbIndex);
            }
            presetReverb.setEnabled(on);
        } catch (RuntimeException e) {
            Log.w(TAG, "PresetReverb failed", e);
        }
    }

    private void applyBoost() {
        if (loudnessEnhancer == null) {
            return;
        }
        try {
            // Independent of equalizerOn; for example a level of 0.75 gives a target gain of 1500
            // millibels.
            boolean on = boostEnabled && boostLevel > 0f;
            if (on) {
                loudnessEnhancer.setTargetGain((int) (boostLevel * MAX_BOOST_GAIN));
            }
            loudnessEnhancer.setEnabled(on);
        } catch (RuntimeException e) {
            Log.w(TAG, "LoudnessEnhancer failed", e);
        }
    }

    // ---- equalizer preset ----

    public synchronized Effect getCurrentEffect() {
        return currentEffect;
    }

    /**
     * Makes the effect current and applies its band levels; save also stores it.
     */
    public synchronized void applyEffect(Effect effect, boolean save) {
        if (effect == null) {
            return;
        }
        currentEffect = effect;
        applyEqualizer();
        if (save) {
            saveEffect();
        }
    }

    /**
     * Sets one band from a fraction 0..1 (0.5 is flat). The current effect becomes the custom
     * preset, keeping the other bands.
     */
    public synchronized void setBandLevel(int band, float fraction) {
        // A preset index other than 1 is first copied into a new custom effect, so editing a band
        // never changes the preset object it started from.
        if (currentEffect.getPresetIndex() != 1) {
            Effect custom = Effect.createCustom();
            custom.setBandLevels(currentEffect.getBandLevels());
            currentEffect = custom;
        }
        // Maps 0..1 linearly onto -1500..1500 millibels: 0 gives -1500, 0.5 gives 0, 0.8 gives
        // 900; applyEqualizer then clamps to the device range.
        currentEffect.setBandLevel(band, (int) ((fraction - 0.5f) * 2f * BAND_LEVEL_RANGE));
        applyEqualizer();
        // Band edits are always stored, unlike the setters that take a save flag.
        saveEffect();
    }

    public synchronized boolean isEqualizerOn() {
        return equalizerOn;
    }

    /**
     * With save false the change reaches the field and the live effects, but the stored value is
     * what a new process starts from.
     */
    public synchronized void setEqualizerOn(boolean on, boolean save) {
        equalizerOn = on;
        applyEqualizer();
        applyBass();
        applyVirtualizer();
        applyReverbEffect();
        if (save) {
            prefs.edit().putBoolean("equalizer_on", on).apply();
        }
    }

    private Effect readEffect() {
        String bands = prefs.getString("effect_bands", null);
        if (bands == null) {
            return Effect.getDefault();
        }
        Effect effect = new Effect();
        effect.setPresetIndex(prefs.getInt("effect_index", 5));
        effect.setName(prefs.getString("effect_name", null));
        String[] parts = bands.split(",");
        // Reads at most five levels and ignores any beyond; a single unparsable entry discards the
        // whole stored preset for the default one.
        for (int i = 0; i < parts.length && i < 5; i++) {
            try {
                effect.setBandLevel(i, Integer.parseInt(parts[i]));
            } catch (NumberFormatException e) {
                return Effect.getDefault();
            }
        }
        return effect;
    }

    private void saveEffect() {
        // Levels are stored comma-separated, e.g. {300, 0, -150} becomes "300,0,-150", the form
        // readEffect splits.
        StringBuilder bands = new StringBuilder();
        int[] levels = currentEffect.getBandLevels();
        for (int i = 0; i < levels.length; i++) {
            if (i > 0) {
                bands.append(',');
            }
            bands.append(levels[i]);
        }
        prefs.edit()
                .putInt("effect_index", currentEffect.getPresetIndex())
                .putString("effect_name", currentEffect.getName())
                .putString("effect_bands", bands.toString())
                .apply();
    }

    // ---- bass, virtualizer, reverb ----

    public synchronized float getBassStrength() {
        return bassStrength;
    }

    public synchronized void setBassStrength(float strength, boolean save) {
        bassStrength = strength;
        applyBass();
        if (save) {
            prefs.edit().putFloat("bass_strength", strength).apply();
        }
    }

    public synchronized float getVirtualStrength() {
        return virtualStrength;
    }

    public synchronized void setVirtualStrength(float strength, boolean save) {
        virtualStrength = strength;
        applyVirtualizer();
        if (save) {
            prefs.edit().putFloat("virtual_strength", strength).apply();
        }
    }

    public synchronized int getReverbIndex() {
        return reverbIndex;
    }

    /**
     * The index is stored as given; applyReverbEffect decides whether it turns the reverb on.
     */
    public synchronized void applyReverb(int index, boolean save) {
        reverbIndex = index;
        applyReverbEffect();
        if (save) {
            prefs.edit().putInt("reverb_index", index).apply();
        }
    }

    // ---- loudness boost ----

    public synchronized boolean isBoostEnabled() {
        return boostEnabled;
    }

    public synchronized void setBoostEnabled(boolean enabled, boolean save) {
        boostEnabled = enabled;
        applyBoost();
        if (save) {
            prefs.edit().putBoolean("boost_enabled", enabled).apply();
        }
    }

    public synchronized float getBoostLevel() {
        return boostLevel;
    }

    public synchronized void setBoostLevel(float level, boolean save) {
        boostLevel = level;
        applyBoost();
        if (save) {
            prefs.edit().putFloat("boost_level", level).apply();
        }
    }

    // ---- left/right balance (read by the player as its channel volumes) ----

    public synchronized boolean isBalanceOn() {
        return balanceOn;
    }

    /**
     * Only records the flag; no effect object is touched.
     */
    public synchronized void setBalanceOn(boolean on, boolean save) {
        balanceOn = on;
        if (save) {
            prefs.edit().putBoolean("balance_on", on).apply();
        }
    }

    public synchronized float getLeft() {
        return left;
    }

    /**
     * Always saved at once; unlike the effect setters there is no unsaved path.
     */
    public synchronized void setLeft(float value) {
        left = value;
        prefs.edit().putFloat("balance_left", value).apply();
    }

    public synchronized float getRight() {
        return right;
    }

    public synchronized void setRight(float value) {
        right = value;
        prefs.edit().putFloat("balance_right", value).apply();
    }

    // ---- media volume ----

    /**
     * The media stream volume as a fraction 0..1.
     */
    public float getVolume() {
        if (audioManager == null) {
            return 0f;
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The current step divided by the maximum, e.g. step 8 of 15 gives about 0.53; a maximum
        // of 0 or less returns 0 instead of dividing.
        return max <= 0 ? 0f : (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
    }

    public void setVolume(float volume) {
        if (audioManager == null) {
            return;
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Clamped, then rounded to the nearest step, e.g. 0.5 with 15 steps gives round(7.5) = 8;
        // flags 0 means no system volume panel is shown.
        int index = Math.round(Math.max(0f, Math.min(1f, volume)) * max);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        // Listeners are told directly rather than only through the system broadcast.
        notifyVolumeChanged();
    }

    public void setMuted(boolean muted) {
        if (audioManager == null) {
            return;
        }
        // ADJUST_MUTE and ADJUST_UNMUTE switch the stream's mute state without changing its stored
        // level.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        notifyVolumeChanged();
    }

    /**
     * The first listener starts watching system volume changes; the last one removed stops it.
     */
    public void addListener(VolumeListener listener) {
        synchronized (listeners) {
            // Null and repeated listeners are ignored, so each listener is called once per
            // notification.
            if (listener == null || listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
            if (!receiverRegistered) {
                context.registerReceiver(volumeReceiver, new IntentFilter(VOLUME_CHANGED_ACTION));
                receiverRegistered = true;
            }
        }
    }

    public void removeListener(VolumeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
            // Unregisters only after the last listener leaves; removing a listener that was never
            // added changes nothing else.
            if (listeners.isEmpty() && receiverRegistered) {
                context.unregisterReceiver(volumeReceiver);
                receiverRegistered = false;
            }
        }
    }

    private void notifyVolumeChanged() {
        List<VolumeListener> copy;
        synchronized (listeners) {
            // The copy is iterated outside the lock, so a listener can add or remove listeners
            // from its callback without a ConcurrentModificationException.
            copy = new ArrayList<>(listeners);
        }
        for (VolumeListener listener : copy) {
            listener.onVolumeChanged();
        }
    }
}
