package gift;

import android.app.Activity;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the gift wall service, which is not part of this build. It does nothing but let
 * the project's code run: the gift list is always empty, so no gift is ever found, shown or
 * opened.
 */
public final class GiftManager {
    private static final GiftManager INSTANCE = new GiftManager();

    private final GiftSource giftSource = new GiftSource();

    private GiftManager() {
    }

    public static GiftManager getInstance() {
        return INSTANCE;
    }

    public GiftSource getGiftSource() {
        return giftSource;
    }

    /** Where the gift wall screen would open; there are no gifts to show. */
    public void show(Activity activity) {
    }

    /** Where a gift's store page would open; there is no gift wall to open it. */
    public void openGift(GiftEntity gift) {
    }

    /**
     * Picks one gift from the gift list, or null.
     */
    public interface GiftSelector {
        GiftEntity select(List giftItems);
    }

    /**
     * The gift list of the gift wall; empty without the service.
     */
    public static final class GiftSource {

        private GiftSource() {
        }

        /** The gift the selector picks from the list, which is empty. */
        public Object findGift(GiftSelector selector) {
            return selector.select(new ArrayList<GiftEntity>());
        }
    }
}
