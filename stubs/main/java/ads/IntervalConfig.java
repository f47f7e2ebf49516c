package ads;

/**
 * Stand-in for one placement of the ad service's remote configuration, which is not part of this
 * build: the placement name, its two show intervals, its interstitial flags and the Android
 * versions its banner is shown on. The service would fill it from the fetched configuration;
 * none is ever fetched, so none is ever made.
 */
public class IntervalConfig {
    private String name;
    private int mainInterval;
    private int extraInterval;
    private int flags;
    private String banner;

    public String getName() {
        return name;
    }

    public int getMainInterval() {
        return mainInterval;
    }

    public int getExtraInterval() {
        return extraInterval;
    }

    public int getFlags() {
        return flags;
    }

    public String getBanner() {
        return banner;
    }
}
