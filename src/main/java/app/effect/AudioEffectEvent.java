package app.effect;

/**
 * Event sent through AudioController when the audio effect settings change.
 */
public class AudioEffectEvent {
}
