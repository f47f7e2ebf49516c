package permission;

/**
 * State of a special permission checked by PermissionRequester.checkState: its type (16 home
 * screen shortcuts, 32 notifications), whether it is held, and the name shown to the user.
 */
public class ShortcutState {
    /**
     * For shortcuts this is given only below Android 8, where the launcher permission is checked.
     */
    public static final int STATUS_GRANTED = 0;
    /** Not held: the user must turn it on. */
    public static final int STATUS_DENIED = 1;
    /** The system cannot tell; it may be off in a vendor setting. */
    public static final int STATUS_UNKNOWN = 2;

    private final int type;
    private final int status;
    private final String name;

    /**
     * Package-private, so states are made inside this package, as by checkState.
     */
    ShortcutState(int type, int status, String name) {
        this.type = type;
        this.status = status;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }
}
