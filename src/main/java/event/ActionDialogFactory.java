package event;

/**
 * Event sent through AudioController by ScreenOnManager.start each time the lock-screen receiver
 * is set up again.
 */
public class ActionDialogFactory {
}
