package event;

/**
 * Event sent through AudioController when setSessionId hands a new value to the player.
 */
public class PositionEvent {
}
