package app.event;

/**
 * Event sent through AudioController when the music library changed, so lists built from it
 * reload.
 */
public class MusicListChangedEvent {
}
