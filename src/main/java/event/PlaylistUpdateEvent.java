package event;

/**
 * Event sent through AudioController when the user playlists were reordered or edited.
 */
public class PlaylistUpdateEvent {
}
