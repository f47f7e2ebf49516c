package message;

/**
 * Bus event posted when the "recent play on page" video setting is switched.
 */
public class RecentPlayEvent {
}
