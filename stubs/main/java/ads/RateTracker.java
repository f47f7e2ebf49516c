package ads;

/**
 * Stand-in for the rating tracker of the ad service, which is not part of this build. It does
 * nothing but let the project's code run: the service would stop asking for a rating once told
 * the app was rated; without it there is nothing to tell.
 */
public final class RateTracker {

    private RateTracker() {
    }

    public static void markRated() {
    }
}
