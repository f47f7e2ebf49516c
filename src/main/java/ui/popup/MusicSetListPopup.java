/*
 * Offers two fixed entries. A tap closes the menu and gathers the songs of all held sets on the
 * background executor. Then, on the main handler, it either warns that none were found or hands
 * the list to the audio controller or the share intent.
 */
package ui.popup;

import com.ezmusicplayer.demo.R;
import com.prisario.base.activity.BActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.music.PlayerActivityIntents;
import app.player4.AudioController;
import app.player4.DurationFormatter;
import app.popup.PopupMenuBase;
import app.popup.PopupMenuItem;
import executor.BackgroundExecutor;
import util.MainHandler;
import util.ToastUtil;

/**
 * "More" menu for several selected sets: play their songs next, or share them. The songs are
 * gathered off the main thread, as the edit screen's own buttons do.
 */
public class MusicSetListPopup extends PopupMenuBase {
    /**
     * The selected sets as passed in, read later from the background thread.
     */
    private final ArrayList<MusicSet> sets;

    public MusicSetListPopup(BActivity activity, ArrayList<MusicSet> sets) {
        super(activity, false);
        this.sets = sets;
        initView();
    }

    @Override
    protected List buildItems() {
        List<PopupMenuItem> items = new ArrayList<>();
        items.add(PopupMenuItem.create(R.string.play_next));
        items.add(PopupMenuItem.create(R.string.share_music));
        return items;
    }

    @Override
    protected void onItemClicked(PopupMenuItem item) {
        dismiss();
        // Read now, as the runnables below run after the menu has closed.
        final int id = item.getTitleId();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<Music> musics = DurationFormatter.collectMusics(sets, false);
                // The toast, queue change and share are started back on the main thread.
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // With no songs, a toast is shown and neither action runs.
                        if (musics.isEmpty()) {
                            ToastUtil.show(activity, R.string.select_musics_empty);
                        } else if (id == R.string.play_next) {
                            AudioController.getInstance().appendMusicsToNext(musics);
                        } else if (id == R.string.share_music) {
                            PlayerActivityIntents.shareMusic(activity, musics);
                        }
                    }
                });
            }
        });
    }
}
