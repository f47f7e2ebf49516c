package permission;

/**
 * Result of a special permission request (overlay): whether the permission is held now.
 */
public interface PermissionCallback {
    /**
     * true when the permission is held at the time of reporting.
     */
    void onResult(boolean granted);
}
