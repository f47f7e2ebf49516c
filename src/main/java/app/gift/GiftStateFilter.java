/*
 * Refreshes the installed flag of each GiftEntity against the device and returns only the entities
 * whose flag changed, updating them in place. With no application available it returns an empty
 * list and leaves the input untouched.
 */
package app.gift;

import android.app.Application;

import com.prisario.appwall.GiftEntity;

import app.gift.util.GiftStateUtils;

import java.util.ArrayList;
import java.util.List;

import util.AppHolder;

public class GiftStateFilter implements GiftFilter {
    @Override
    public List refreshGiftStates(List list) {
        List<GiftEntity> result = new ArrayList<>();
        Application application = AppHolder.getInstance().getApplication();
        if (application != null) {
            for (GiftEntity giftEntity : (List<GiftEntity>) list) {
                boolean newState = GiftStateUtils.isInstalled(application, giftEntity.getPackageName());
                if (giftEntity.isInstalled() != newState) {
                    giftEntity.setInstalled(newState);
                    result.add(giftEntity);
                }
            }
        }
        return result;
    }
}
