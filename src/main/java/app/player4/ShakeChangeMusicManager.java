package app.player4;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import app.music.MusicPreferences;

import util.AppHolder;

/**
 * Shake to change song: while enabled it listens to the accelerometer and plays the next song
 * when the device is shaken. The shake level (0 to 1) sets how hard: 0 needs a strong shake, 1 a
 * light one.
 */
public class ShakeChangeMusicManager implements SensorEventListener {
    private static final float STRONG = 30f;
    private static final float LIGHT = 12f;
    private static final long PAUSE_MS = 1000;

    private static volatile ShakeChangeMusicManager instance;

    private boolean enabled;
    private float threshold;
    private long lastShake;

    private ShakeChangeMusicManager() {
        setShakeLevel(MusicPreferences.getInstance().getShakeLevel());
    }

    public static ShakeChangeMusicManager getInstance() {
        if (instance == null) {
            synchronized (ShakeChangeMusicManager.class) {
                if (instance == null) {
                    instance = new ShakeChangeMusicManager();
                }
            }
        }
        return instance;
    }

    public void setShakeLevel(float level) {
        float clamped = Math.max(0f, Math.min(1f, level));
        threshold = STRONG + (LIGHT - STRONG) * clamped;
    }

    /**
     * Starts or stops listening; a device without an accelerometer stays off.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        Context context = AppHolder.getInstance().getContext();
        SensorManager sensorManager = context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        if (enabled) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor == null) {
                return;
            }
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        } else {
            sensorManager.unregisterListener(this);
        }
        this.enabled = enabled;
    }

    /**
     * A shake is acceleration beyond gravity above the threshold; after one, shakes are ignored
     * for a second so one gesture changes one song.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double force = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        long now = SystemClock.elapsedRealtime();
        if (force > threshold && now - lastShake > PAUSE_MS) {
            lastShake = now;
            AudioController.getInstance().playNext();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
