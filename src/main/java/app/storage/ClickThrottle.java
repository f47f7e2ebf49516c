/*
 * Lets a tap through only if at least 1000 ms passed since the previous call, using one static
 * timestamp for the whole app; the first call always passes.
 */
package app.storage;

public abstract class ClickThrottle {
    private static long lastClickTime;

    public static boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        if (lastClickTime == 0) {
            lastClickTime = currentTime;
            return true;
        }
        boolean allowClick = (currentTime - lastClickTime) >= 1000;
        lastClickTime = currentTime;
        return allowClick;
    }

}
