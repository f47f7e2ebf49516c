/*
 * Reacts to app events. Types 2 and 5 pass their state to IdleStateManager, and a type 3 event
 * from a BMusicActivity that holds permissions starts one media rescan. The static notified flag
 * then blocks further rescans until a type 5 event with state 0 rearms it.
 */
package app.ui;

import app.db.MediaScanner;

import com.prisario.music.activity.base.BMusicActivity;

import util.AppHolder;

public class ServiceEventListener implements AppHolder.Listener {

    // 静态变量用于跟踪媒体库是否需要扫描
    private static boolean notified = true;

    @Override
    public void onEvent(AppHolder.Event event) {
        // 1. 统一处理状态变化
        if (event.getType() == 2 || event.getType() == 5) {
            IdleStateManager.getInstance().onStateChanged(event.getState());
        }
        // 2. 处理媒体库扫描逻辑

        if (event.getType() == 3 && notified &&
                event.getActivity() instanceof BMusicActivity &&
                ((BMusicActivity) event.getActivity()).hasPermissions()) {
            MediaScanner.getInstance().cancelAndScan();
            notified = false;
        }

        // 3. 重置扫描通知标志
        if (event.getType() == 5 && !notified) {
            notified = (event.getState() == 0);
        }
    }
}
