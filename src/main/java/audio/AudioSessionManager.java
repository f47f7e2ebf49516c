package audio;

import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import app.event.MainThreadBus;
import app.music.MusicPreferences;
import app.player4.AudioController;
import com.prisario.mediaplayer.equalizer.Effect;
import effect.EffectGroup;
import effect.EffectGroupItem;
import effect.EffectGroupsEvent;
import util.AppHolder;
import util.Logger;

/**
 * The music player's audio session. It keeps the session id and opens it to audio effects: an
 * open session is announced with AudioEffect's open-control-session broadcast, so equalizers
 * (the system's or other apps') can attach to it, and a closed one with the close broadcast.
 * It also runs the app's own effects on the session with android.media.audiofx: the equalizer,
 * bass boost, virtualizer, preset reverb, volume boost (LoudnessEnhancer) and left/right balance
 * (per-channel input gain of DynamicsProcessing, API 28+). Their settings live in the music
 * preferences and are applied again whenever the session changes.
 */
public class AudioSessionManager {
    private static final String TAG = "AudioSessionManager";
    /**
     * volatile so the double-checked getInstance never hands out a half-built instance.
     */
    private static volatile AudioSessionManager instance;

    /**
     * ERROR_BAD_VALUE is negative, so the sessionId <= 0 checks read it as no session.
     */
    private int sessionId = AudioEffect.ERROR_BAD_VALUE;
    private boolean active;
    private final EqualizerEffect equalizer = new EqualizerEffect();

    // Strength of BassBoost and Virtualizer goes from 0 to 1000.
    private static final int MAX_STRENGTH = 1000;
    // LoudnessEnhancer gain at full volume boost, in millibels.
    private static final int MAX_BOOST_GAIN = 1500;
    // Balance below this channel level counts as silent, in dB.
    private static final float MIN_BALANCE_DB = -60f;

    private boolean enabled;
    private float bass;
    private float virtualizer;
    private int reverbIndex;
    private boolean volumeBoostEnabled;
    private float volumeBoost;
    private boolean balanceEnabled;
    private float leftBalance;
    private float rightBalance;

    /**
     * The session the effect objects are attached to. It differs from sessionId after a new
     * session until attachEffects runs.
     */
    private int effectSessionId = AudioEffect.ERROR_BAD_VALUE;
    private Equalizer equalizerFx;
    private BassBoost bassBoostFx;
    private Virtualizer virtualizerFx;
    private PresetReverb reverbFx;
    private LoudnessEnhancer loudnessFx;
    private AudioEffect balanceFx;

    /**
     * Defaults: all effects off or 0, and both balance channels at full level 1.
     */
    private AudioSessionManager() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        enabled = preferences.getBoolean("music_equalizer_enabled", false);
        bass = preferences.getFloat("music_bass", 0f);
        virtualizer = preferences.getFloat("music_virtualizer", 0f);
        reverbIndex = preferences.getInt("music_reverb_index", 0);
        volumeBoostEnabled = preferences.getBoolean("music_volume_boost_enabled", false);
        volumeBoost = preferences.getFloat("music_volume_boost", 0f);
        balanceEnabled = preferences.getBoolean("music_balance_enabled", false);
        leftBalance = preferences.getFloat("music_balance_left", 1f);
        rightBalance = preferences.getFloat("music_balance_right", 1f);
    }

    /**
     * The second check inside the lock keeps two threads from building two instances.
     */
    public static AudioSessionManager getInstance() {
        if (instance == null) {
            synchronized (AudioSessionManager.class) {
                if (instance == null) {
                    instance = new AudioSessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * The id of the player's session; negative while no player has been built.
     */
    public int getSessionId() {
        return sessionId;
    }

    /**
     * Whether the user turned the equalizer on; it is off until then.
     */
    public synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * Turns the equalizer, bass, virtualizer and reverb on or off; save also stores it.
     */
    public void setEnabled(boolean enabled, boolean save) {
        // The event and group notice go out after the lock is released, so listeners do not run
        // under it.
        synchronized (this) {
            this.enabled = enabled;
            if (save) {
                MusicPreferences.getInstance().putBoolean("music_equalizer_enabled", enabled);
            }
            applyEqualizer();
            applyBass();
            applyVirtualizer();
            applyReverb();
        }
        MainThreadBus.getInstance().post(new EqualizerEffect.ChangeEvent(false, true, false, false));
        notifyGroupsChanged();
    }

    public synchronized float getBass() {
        return bass;
    }

    /**
     * Bass boost strength 0..1.
     */
    public synchronized void setBass(float bass, boolean save) {
        // Not clamped here. 0.5 gives strength 500.
        this.bass = bass;
        if (save) {
            MusicPreferences.getInstance().putFloat("music_bass", bass);
        }
        applyBass();
    }

    public synchronized float getVirtualizer() {
        return virtualizer;
    }

    /**
     * Virtualizer strength 0..1.
     */
    public synchronized void setVirtualizer(float virtualizer, boolean save) {
        this.virtualizer = virtualizer;
        if (save) {
            MusicPreferences.getInstance().putFloat("music_virtualizer", virtualizer);
        }
        applyVirtualizer();
    }

    /**
     * The reverb, as an index of PresetReverb's presets (0 is none), in the order of the
     * equalizer_free_verb names.
     */
    public synchronized int getReverbIndex() {
        return reverbIndex;
    }

    public synchronized void setReverbIndex(int index) {
        reverbIndex = index;
        // Always saved, unlike the setters that take a save flag.
        MusicPreferences.getInstance().putInt("music_reverb_index", index);
        applyReverb();
    }

    public synchronized boolean isVolumeBoostEnabled() {
        return volumeBoostEnabled;
    }

    public synchronized void setVolumeBoostEnabled(boolean enabled, boolean save) {
        volumeBoostEnabled = enabled;
        if (save) {
            MusicPreferences.getInstance().putBoolean("music_volume_boost_enabled", enabled);
        }
        applyVolumeBoost();
    }

    public synchronized float getVolumeBoost() {
        return volumeBoost;
    }

    /**
     * Volume boost level 0..1.
     */
    public synchronized void setVolumeBoost(float level, boolean save) {
        volumeBoost = level;
        if (save) {
            MusicPreferences.getInstance().putFloat("music_volume_boost", level);
        }
        applyVolumeBoost();
    }

    public synchronized boolean isBalanceEnabled() {
        return balanceEnabled;
    }

    public synchronized void setBalanceEnabled(boolean enabled, boolean save) {
        balanceEnabled = enabled;
        if (save) {
            MusicPreferences.getInstance().putBoolean("music_balance_enabled", enabled);
        }
        applyBalance();
    }

    /**
     * Level of the left channel, 0..1.
     */
    public synchronized float getLeftBalance() {
        return leftBalance;
    }

    /**
     * Always saved.
     */
    public synchronized void setLeftBalance(float level) {
        leftBalance = level;
        MusicPreferences.getInstance().putFloat("music_balance_left", level);
        applyBalance();
    }

    /**
     * Level of the right channel, 0..1.
     */
    public synchronized float getRightBalance() {
        return rightBalance;
    }

    public synchronized void setRightBalance(float level) {
        rightBalance = level;
        MusicPreferences.getInstance().putFloat("music_balance_right", level);
        applyBalance();
    }

    /**
     * Puts every effect setting back to its default (flat preset, no bass, virtualizer, reverb,
     * boost or balance); whether the equalizer is on is kept.
     */
    public void reset() {
        // Held across all steps so no other thread sees a half-reset state. enabled is not
        // touched. applyEqualizer last pushes the reset preset to the device.
        synchronized (this) {
            equalizer.reset();
            setBass(0f, true);
            setVirtualizer(0f, true);
            setReverbIndex(0);
            setVolumeBoostEnabled(false, true);
            setVolumeBoost(0f, true);
            setBalanceEnabled(false, true);
            setLeftBalance(1f);
            setRightBalance(1f);
            applyEqualizer();
        }
        MainThreadBus.getInstance().post(new EqualizerEffect.ChangeEvent(true, false, true, true));
        notifyGroupsChanged();
    }

    /**
     * The effect groups: first the current one (id -1 while the equalizer is off), then one per
     * built-in preset.
     */
    public List<EffectGroupItem> getEffectGroups() {
        List<EffectGroupItem> groups = new ArrayList<>();
        // The current preset comes first, marked on only while the equalizer is enabled.
        groups.add(new EffectGroupItem(EffectGroup.create(equalizer.getPreset(), isEnabled())));
        Effect[] presets = equalizer.getPresets();
        for (int i = 1; i < presets.length; i++) {
            groups.add(new EffectGroupItem(EffectGroup.create(presets[i], true)));
        }
        return groups;
    }

    /**
     * Tells the open screens that the current effect group changed.
     */
    void notifyGroupsChanged() {
        AudioController.getInstance().notifyListeners(new EffectGroupsEvent(getEffectGroups()));
    }

    /**
     * Applies every effect setting to the session, attaching the effects first when needed.
     */
    public synchronized void applyEffects() {
        attachEffects();
        applyEqualizer();
        applyBass();
        applyVirtualizer();
        applyReverb();
        applyVolumeBoost();
        applyBalance();
    }

    /**
     * Creates the effects on the current session; those of an older session are released first.
     * Effects the device does not offer stay null.
     */
    private void attachEffects() {
        // Does nothing without a session or when already attached to it, so repeated applyEffects
        // calls do not rebuild the effects.
        if (sessionId <= 0 || sessionId == effectSessionId) {
            return;
        }
        releaseEffects();
        // Set before creating the effects, so a failed effect is not retried on the same session,
        // only after the session changes.
        effectSessionId = sessionId;
        try {
            // Each effect has its own try: a device lacking one throws from its constructor, and
            // the others are still created.
            equalizerFx = new Equalizer(0, sessionId);
        } catch (Throwable e) {
            Logger.error(TAG, e);
        }
        try {
            bassBoostFx = new BassBoost(0, sessionId);
        } catch (Throwable e) {
            Logger.error(TAG, e);
        }
        try {
            virtualizerFx = new Virtualizer(0, sessionId);
        } catch (Throwable e) {
            Logger.error(TAG, e);
        }
        try {
            reverbFx = new PresetReverb(0, sessionId);
        } catch (Throwable e) {
            Logger.error(TAG, e);
        }
        try {
            loudnessFx = new LoudnessEnhancer(sessionId);
        } catch (Throwable e) {
            Logger.error(TAG, e);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // Two channels with pre-EQ, multiband compressor, post-EQ and limiter all off;
                // only the per-channel input gain is used.
                DynamicsProcessing.Config config = new DynamicsProcessing.Config.Builder(
                        DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION, 2,
                        false, 0, false, 0, false, 0, false).build();
                balanceFx = new DynamicsProcessing(0, sessionId, config);
            } catch (Throwable e) {
                Logger.error(TAG, e);
            }
        }
    }

    private void releaseEffects() {
        // Frees the native effects. The fields are then nulled so the apply methods skip them.
        AudioEffect[] effects = {equalizerFx, bassBoostFx, virtualizerFx, reverbFx, loudnessFx, balanceFx};
        for (AudioEffect effect : effects) {
            if (effect != null) {
                effect.release();
            }
        }
        equalizerFx = null;
        bassBoostFx = null;
        virtualizerFx = null;
        reverbFx = null;
        loudnessFx = null;
        balanceFx = null;
        // Reset so the next attach with any positive session rebuilds the effects.
        effectSessionId = AudioEffect.ERROR_BAD_VALUE;
    }

    /**
     * Sets each band of the device's equalizer to the level of the nearest band of the chosen
     * preset.
     */
    synchronized void applyEqualizer() {
        if (equalizerFx == null) {
            return;
        }
        try {
            if (enabled) {
                // Band levels are in millibels and are clamped to the device's range.
                short[] range = equalizerFx.getBandLevelRange();
                short bands = equalizerFx.getNumberOfBands();
                for (short band = 0; band < bands; band++) {
                    // getCenterFreq is in milliHertz; /1000 gives Hz, e.g. 60000 becomes 60 Hz.
                    int level = equalizer.getLevelAt(equalizerFx.getCenterFreq(band) / 1000f);
                    equalizerFx.setBandLevel(band, (short) Math.max(range[0], Math.min(range[1], level)));
                }
            }
            // When off, the band levels are left as they were and only the effect is disabled.
            equalizerFx.setEnabled(enabled);
        } catch (RuntimeException e) {
            Logger.error(TAG, e);
        }
    }

    private void applyBass() {
        if (bassBoostFx == null) {
            return;
        }
        try {
            // Bass, virtualizer and reverb follow the master switch; volume boost and balance do
            // not.
            boolean on = enabled && bass > 0f;
            // Strength is only set where supported; otherwise the effect runs at its own strength.
            if (on && bassBoostFx.getStrengthSupported()) {
                bassBoostFx.setStrength((short) (bass * MAX_STRENGTH));
            }
            bassBoostFx.setEnabled(on);
        } catch (RuntimeException e) {
            Logger.error(TAG, e);
        }
    }

    private void applyVirtualizer() {
        if (virtualizerFx == null) {
            return;
        }
        try {
            boolean on = enabled && virtualizer > 0f;
            if (on && virtualizerFx.getStrengthSupported()) {
                virtualizerFx.setStrength((short) (virtualizer * MAX_STRENGTH));
            }
            virtualizerFx.setEnabled(on);
        } catch (RuntimeException e) {
            Logger.error(TAG, e);
        }
    }

    private void applyReverb() {
        if (reverbFx == null) {
            return;
        }
        try {
            boolean on = enabled && reverbIndex > 0;
            if (on) {
                // The index is used directly as PresetReverb's preset number, so 0 (none) keeps
                // the effect off.
                reverbFx.setPreset((short) reverbIndex);
            }
            reverbFx.setEnabled(on);
        } catch (RuntimeException e) {
            Logger.error(TAG, e);
        }
    }

    private void applyVolumeBoost() {
        if (loudnessFx == null) {
            return;
        }
        try {
            boolean on = volumeBoostEnabled && volumeBoost > 0f;
            if (on) {
                // Millibels: 1.0 gives 1500 mB (15 dB), 0.5 gives 750.
                loudnessFx.setTargetGain((int) (volumeBoost * MAX_BOOST_GAIN));
            }
            loudnessFx.setEnabled(on);
        } catch (RuntimeException e) {
            Logger.error(TAG, e);
        }
    }

    private void applyBalance() {
        // balanceFx is only created on API 28+, where it is always a DynamicsProcessing.
        if (balanceFx == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            DynamicsProcessing dynamics = (DynamicsProcessing) balanceFx;
            if (balanceEnabled) {
                // Channel 0 is left, 1 is right.
                dynamics.setInputGainbyChannel(0, toDb(leftBalance));
                dynamics.setInputGainbyChannel(1, toDb(rightBalance));
            }
            dynamics.setEnabled(balanceEnabled);
        } catch (RuntimeException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Level 1 gives 0 dB, 0.5 about -6 dB, and 0 gives -60 instead of log's minus infinity. Levels
     * above 1 count as 1, so balance never raises gain.
     */
    private static float toDb(float level) {
        if (level <= 0f) {
            return MIN_BALANCE_DB;
        }
        return Math.max(MIN_BALANCE_DB, (float) (20 * Math.log10(Math.min(1f, level))));
    }

    /**
     * The equalizer's presets and the chosen one.
     */
    public EqualizerEffect getEqualizer() {
        return equalizer;
    }

    /**
     * Takes the session of a new player and opens it. An open older session is closed first.
     */
    public synchronized void setAudioSessionId(int sessionId) {
        // Same session and already open: nothing to do. Same id but closed is reopened and
        // reapplied.
        if (this.sessionId == sessionId && active) {
            return;
        }
        // Closes before the id changes, since the close broadcast carries sessionId.
        deactivate();
        this.sessionId = sessionId;
        activate();
        // Effects are attached even when the open broadcast could not be sent.
        applyEffects();
    }

    /**
     * Opens the session to effects; nothing happens without a session or when it is open.
     */
    public synchronized void activate() {
        if (active || sessionId <= 0) {
            return;
        }
        // active stays false when sending fails, so a later activate tries again.
        active = send(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
    }

    /**
     * Closes the session to effects; nothing happens when it is not open.
     */
    public synchronized void deactivate() {
        if (!active) {
            return;
        }
        send(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
        // Cleared even if the broadcast failed, so the close is not retried.
        active = false;
    }

    /**
     * Closes the session when playback is torn down. The id is kept, since players built later
     * take the same session.
     */
    public void release() {
        // Only the broadcast is closed; the effects stay attached to the session.
        deactivate();
    }

    private boolean send(String action) {
        // Without a context nothing is sent and the session counts as not open.
        Context context = AppHolder.getInstance().getContext();
        if (context == null) {
            return false;
        }
        try {
            Intent intent = new Intent(action);
            intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId);
            intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
            intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        }
    }
}
