package audio;

import android.media.audiofx.AudioEffect;

/**
 * What the device's audio effects offer.
 */
public class EffectConfig {

    /**
     * Whether the device has a loudness enhancer, which the volume boost runs on.
     */
    public static final boolean supportsBoost = hasEffect(AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER);

    private static boolean hasEffect(java.util.UUID type) {
        try {
            for (AudioEffect.Descriptor descriptor : AudioEffect.queryEffects()) {
                if (type.equals(descriptor.type)) {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            // No effect list means no effects.
        }
        return false;
    }
}
