package playerevent;

/**
 * Bus event posted by VideoController when playback reaches the end and stops without moving to
 * another item.
 */
public class OfflineEvent {
}
