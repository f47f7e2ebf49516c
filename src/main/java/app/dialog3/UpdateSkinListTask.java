/*
 * UI-thread step of a list refresh: gives the loaded themes to the adapter and, when asked,
 * scrolls so the current skin sits at the leading edge with zero offset.
 */
package app.dialog3;

import java.util.List;

class UpdateSkinListTask implements Runnable {
    final RefreshSkinsTask task;
    final List skins;

    UpdateSkinListTask(RefreshSkinsTask task, List skins) {
        this.task = task;
        this.skins = skins;
    }

    @Override
    public void run() {
        task.dialog.skinAdapter.setSkins(skins);
        if (task.scrollToCurrent) {
            task.dialog.layoutManager.scrollToPositionWithOffset(
                    task.dialog.skinAdapter.indexOfCurrentSkin(), 0);
        }
    }
}
