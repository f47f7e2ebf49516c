package event;

/**
 * Event sent through AudioController when the fade duration, and with it gapless playback, is set.
 */
public class GaplessPlaybackEvent {
}
