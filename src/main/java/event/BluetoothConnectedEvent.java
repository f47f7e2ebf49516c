package event;

/**
 * Event sent through AudioController when a Bluetooth audio device connects.
 */
public class BluetoothConnectedEvent {
}
