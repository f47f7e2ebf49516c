/*
 * Computes a playback volume multiplier on a handler tick every 100 ms and reports it through
 * FadeCallback. Two factors multiply: a per-track ramp up at the start and down at the end while
 * fadeActive is set, and a one-second fade in or out while fadeState is 1 or 2. Callers move the
 * state under lock, and callbacks run after the lock is released.
 */
package app.player4;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AccelerateInterpolator;

import app.music.MusicPreferences;

import math.MathUtil;

public class VolumeFader {
    private final Object lock = new Object();
    private final Handler handler;
    private final FadeCallback callback;
    /**
     * Set when a negative fade duration was given; the stored duration then becomes 0.
     */
    private boolean fadeDisabled;
    private long startPosition;
    private long duration;
    private long startedAt;
    private boolean fadeEnabled;
    /**
     * Controls the per-track ramps; it is the inverse of the gapless_playback preference and of
     * updateFading's argument.
     */
    private boolean fadeActive;
    private int fadeState;
    private long fadeStartedAt;
    private int fadeDuration;
    /**
     * Last reported volume scaled to 0..1000; -1 forces the next tick to report.
     */
    private int lastVolumeStep = -1;
    private final Runnable volumeTicker = new Runnable() {
        private final AccelerateInterpolator interpolator = new AccelerateInterpolator();

        @Override
        public void run() {
            boolean fadeFinished = false;
            float volume = 1;
            boolean updateVolume = false;

            synchronized (lock) {
                // With neither factor in play, the tick ends without reposting, which stops the
                // loop.
                if (!fadeActive && fadeState == 0) return;
                // Reposting before computing keeps the loop alive even if the computation returns
                // early.
                handler.postDelayed(this, 100L);
                // Estimates the position by adding the time since the last setProgress or
                // startFadeIn to the position reported then.
                long position = startPosition + (SystemClock.elapsedRealtime() - startedAt);
                if (fadeActive) {
                    // Limiting the ramp to half the track keeps the start and end ramps from
                    // overlapping: fadeDuration 3000 with a 4000 ms track gives 2000.
                    long maxFadeDuration = Math.min(fadeDuration, duration / 2);
                    if (position >= 0 && position < maxFadeDuration) {
                        float progress = MathUtil.fraction(0, maxFadeDuration, position);
                        // AccelerateInterpolator makes the start ramp rise slowly at first.
                        progress = interpolator.getInterpolation(progress);
                        volume *= progress;
                    } else {
                        long remaining = duration - position;
                        if (remaining >= 0 && remaining < maxFadeDuration) {
                            volume *= MathUtil.fraction(0, maxFadeDuration, remaining);
                        }
                    }
                }
                // state 1 fades in and state 2 fades out, each over one second
                if (fadeState == 1) {
                    long elapsed = SystemClock.elapsedRealtime() - fadeStartedAt;
                    if (elapsed < 0 || elapsed > 1000) {
                        fadeState = 0;
                    } else {
                        volume *= MathUtil.fraction(0, 1000.0F, elapsed);
                    }
                } else if (fadeState == 2) {
                    long elapsed = SystemClock.elapsedRealtime() - fadeStartedAt;
                    if (elapsed < 0 || elapsed > 1000) {
                        fadeState = 0;
                        fadeFinished = true;
                    } else {
                        volume *= 1 - MathUtil.fraction(0, 1000.0F, elapsed);
                        fadeFinished = false;
                    }
                }
                // Rounding to thousandths suppresses tiny changes: 0.5004 and 0.5 both give 500,
                // so no callback fires.
                int step = Math.round(volume * 1000);
                if (lastVolumeStep != step) {
                    lastVolumeStep = step;
                    updateVolume = true;
                }
            }
            // Callbacks run outside the lock, using values captured while the lock was held.
            if (updateVolume) {
                callback.onVolumeChanged(volume);
            }
            if (fadeFinished) {
                callback.onFadeStop();
            }
        }
    };

    /**
     * fade_duration defaults to 3000 ms; a negative value disables fading and stores 0.
     */
    public VolumeFader(Handler handler, FadeCallback callback) {
        this.handler = handler;
        this.callback = callback;
        MusicPreferences pref = MusicPreferences.getInstance();
        fadeEnabled = pref.isVolumeFade();
        fadeActive = !pref.getBoolean("gapless_playback", true);
        int duration = pref.getInt("fade_duration", 3000);
        if (duration >= 0) {
            fadeDuration = duration;
            fadeDisabled = false;
        } else {
            fadeDuration = 0;
            fadeDisabled = true;
        }
    }

    /**
     * Removes pending ticks and reports a stop; fadeState and fadeActive keep their values.
     */
    public void cancel() {
        handler.removeCallbacks(volumeTicker);
        callback.onFadeStop();
    }

    public boolean isFadeDisabled() {
        return fadeDisabled;
    }

    /**
     * Sets the reference point that the ticker uses to estimate the current position.
     */
    public void setProgress(int position, int duration) {
        synchronized (lock) {
            startPosition = position;
            this.duration = duration;
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    /**
     * With fading off, onFadeStop is called at once, so the caller is not left waiting for a fade
     * that never runs.
     */
    public void startFadeOut() {
        handler.removeCallbacks(volumeTicker);
        if (fadeEnabled) {
            synchronized (lock) {
                fadeState = 2;
                fadeStartedAt = SystemClock.elapsedRealtime();
            }
            handler.post(volumeTicker);
        } else {
            callback.onFadeStop();
        }
    }

    /**
     * The fade-in state is set only when fadeEnabled is true, but the timing and position are
     * reset in any case, and onFadeStart always fires.
     */
    public void startFadeIn(int offset, int duration) {
        synchronized (lock) {
            if (fadeEnabled) {
                fadeState = 1;
            }
            fadeStartedAt = SystemClock.elapsedRealtime();
            lastVolumeStep = -1;
            startPosition = offset;
            this.duration = duration;
            startedAt = SystemClock.elapsedRealtime();
        }
        if (fadeEnabled || fadeActive) {
            handler.removeCallbacks(volumeTicker);
            handler.post(volumeTicker);
        }
        callback.onFadeStart();
    }

    public void setFadeDuration(int duration, boolean startDirectly) {
        synchronized (lock) {
            if (duration >= 0) {
                fadeDuration = duration;
                fadeDisabled = false;
            } else {
                fadeDuration = 0;
                fadeDisabled = true;
            }
            // A duration of 0 stops the track ramps without setting fadeDisabled; only a negative
            // value does that.
            fadeActive = duration > 0;
        }
        handler.removeCallbacks(volumeTicker);
        if (fadeActive) {
            if (startDirectly) {
                handler.post(volumeTicker);
            }
        } else {
            // With the ramps off, full volume is restored at once, since no tick will run.
            callback.onVolumeChanged(1.0F);
        }

    }

    /**
     * true turns the per-track ramps off, matching how the constructor reads gapless_playback.
     */
    public void updateFading(boolean enabled, boolean startDirectly) {
        synchronized (lock) {
            fadeActive = !enabled;
        }
        handler.removeCallbacks(volumeTicker);
        if (fadeActive) {
            if (startDirectly) {
                handler.post(volumeTicker);
            }
        } else {
            callback.onVolumeChanged(1.0F);
        }
    }

    /**
     * Takes effect at the next startFadeIn or startFadeOut call.
     */
    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }


    public interface FadeCallback {
        void onFadeStart();

        void onFadeStop();

        void onVolumeChanged(float volume);
    }
}
