package adconfig;

import java.util.ArrayList;
import java.util.List;

import ads.IntervalConfig;

/**
 * Stand-in for the ad service's remote configuration, which is not part of this build: the
 * placements, the gift dialog interval (negative leaves the stored one) and the click cap. The
 * service would fill it from the fetched configuration; none is ever fetched, so none is ever
 * made.
 */
public class AdConfig {
    private final List<IntervalConfig> intervals = new ArrayList<>();
    private int giftDialogIntervalCount;
    private int maxClickCount;

    public List<IntervalConfig> getIntervals() {
        return intervals;
    }

    public int getGiftDialogIntervalCount() {
        return giftDialogIntervalCount;
    }

    public int getMaxClickCount() {
        return maxClickCount;
    }
}
