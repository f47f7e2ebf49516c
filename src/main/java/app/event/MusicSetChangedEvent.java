package app.event;

/**
 * Event sent through AudioController when the music sets (albums, artists, folders ...) changed,
 * so set lists reload.
 */
public class MusicSetChangedEvent {
}
