package event;

/**
 * Event sent through AudioController when gapless playback is switched.
 */
public class GaplessPlaybackEvent {
}
