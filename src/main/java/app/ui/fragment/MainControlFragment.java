/*
 * Bottom playback bar with a looping pager of track pages, a play/pause button and a progress bar,
 * all updated from AudioController callbacks. playingList mirrors either the queue or the shuffle
 * order and is the only source for the adapter, the holders and page selection. onPlayListChanged
 * rebuilds it, onMusicChanged scrolls to the current track and rebinds pages, and a page the user
 * selects is mapped back to a queue index for setMusicList. The first such selection turns the
 * swipe hint off, after which page subtitles show artists instead of the hint text.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog2.BaseThemeFragment;
import app.image.CoverLoader;
import app.music.MusicPreferences;
import app.player4.AudioController;
import app.player4.DurationFormatter;

import event.PlayEvent;
import event.SwipeChangeEvent;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityMusicQueue;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MarqueeTextView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.ItemPagerAdapter;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.AndroidUtil;

import util.ClickGuard;

import java.util.ArrayList;
import java.util.List;

public class MainControlFragment extends BaseThemeFragment implements View.OnClickListener, LoopViewPager.OnPageChangeListener {

    private LoopViewPager controlPager;
    private ControlPagerAdapter pagerAdapter;
    private ImageView playPauseButton;
    private SeekBar progressBar;
    /**
     * Comes from the swipe_change_songs preference and SwipeChangeEvent, and sets whether the
     * pager accepts swipes.
     */
    private boolean swipeEnabled;
    /**
     * Last known shuffle state, compared in onPlayModeChanged to detect a switch.
     */
    private boolean shuffle;
    /**
     * Track used to correct the pager position when the queue index does not match playingList.
     */
    private Music currentMusic;
    /**
     * Holds either the queue order or the shuffle order, whichever matches shuffle. It is
     * never empty, because a placeholder is added when there are no tracks.
     */
    private final List playingList = new ArrayList();

    public static MainControlFragment newInstance() {
        return new MainControlFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_main_control;
    }

    /**
     * The queue index is used directly unless it points at a page holding a different track. In
     * shuffle, queue index 3 may hold another track than playingList[3], so indexOf finds
     * currentMusic's page instead.
     */
    private void scrollPagerToCurrent() {
        int index = AudioController.getInstance().getQueueIndex();
        if (index >= 0 && index < playingList.size() && !((Music) playingList.get(index)).equals(currentMusic)) {
            index = playingList.indexOf(currentMusic);
        }
        // false jumps straight to the page without a smooth scroll.
        controlPager.setCurrentItem(index, false);
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    public void onDataChanged(Object obj) {
        super.onDataChanged(obj);
        if (obj instanceof PlayEvent) {
            onPlayListChanged();
        } else if (obj instanceof SwipeChangeEvent) {
            swipeEnabled = ((SwipeChangeEvent) obj).isSwipeEnabled();
            // Null before onViewReady; the stored flag is then applied when the view is built.
            if (controlPager != null) {
                controlPager.setEnabled(swipeEnabled);
                pagerAdapter.refreshSwipe();
            }
        }
    }

    @Override
    public void onPlayModeChanged() {
        boolean shuffled = AudioController.getInstance().getPlayMode().isShuffle();
        // A change of shuffle mode requires rebuilding the list, and so does any mode change while
        // shuffle is on, since the shuffle order may have changed.
        if (shuffle != shuffled) {
            shuffle = shuffled;
            onPlayListChanged();
        } else if (shuffled) {
            onPlayListChanged();
        }
    }

    @Override
    public void onPositionChanged(int position) {
        progressBar.setProgress(position);
    }

    @Override
    public void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        swipeEnabled = MusicPreferences.getInstance().getBoolean("swipe_change_songs", true);
        currentMusic = AudioController.getInstance().getCurrentMusic();
        shuffle = AudioController.getInstance().getPlayMode().isShuffle();
        controlPager = view.findViewById(R.id.main_control_pager);
        pagerAdapter = new ControlPagerAdapter(inflater);
        controlPager.setAdapter(pagerAdapter);
        controlPager.addOnPageChangeListener(this);
        controlPager.setEnabled(swipeEnabled);
        view.findViewById(R.id.main_next).setOnClickListener(this);
        playPauseButton = view.findViewById(R.id.main_play_pause);
        playPauseButton.setOnClickListener(this);
        progressBar = view.findViewById(R.id.main_music_progress);
        onPlayingChanged(AudioController.getInstance().isPlaying());
        onPlayListChanged();
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null track is ignored and the last one kept. The progress maximum is the track
        // duration, so positions from onPositionChanged use the same scale.
        if (music != null) {
            currentMusic = music;
            progressBar.setMax(music.getDuration());
            scrollPagerToCurrent();
            // Rebinds every live page so titles, covers and hint text match the current list.
            for (ItemPagerAdapter.PageHolder holder : (List<ItemPagerAdapter.PageHolder>) pagerAdapter.getHolders()) {
                ((ControlItemHolder) holder).bind((Music) playingList.get(holder.getPosition()), pagerAdapter.canSwipe());
            }
        }
    }

    @Override
    public void onPlayListChanged() {
        List musicList = AudioController.getInstance().getMusicList(false);
        playingList.clear();
        if (shuffle) {
            List shuffleList = AudioController.getInstance().getPlayMode().getShuffleList();
            playingList.addAll(shuffleList);
        } else {
            playingList.addAll(musicList);
        }
        // An empty list gets one placeholder page, so page 0 always exists. Exactly two tracks are
        // doubled, so [A, B] becomes [A, B, A, B]; other sizes are left as they are.
        if (playingList.isEmpty()) {
            playingList.add(Music.createEmpty());
        } else if (playingList.size() == 2) {
            for (int i = 0; i < 2; i++) {
                playingList.add(playingList.get(i));
            }
        }
        // The adapter is null when this runs before onViewReady; the list is still rebuilt and
        // used once the view exists.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            scrollPagerToCurrent();
            onPositionChanged(AudioController.getInstance().getPosition());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position, boolean userVisibleHint) {
        if (userVisibleHint) {
            if (pagerAdapter.swipeAllowed) {
                MusicPreferences.getInstance().setSlidingSwitch(false);
                pagerAdapter.setSwipeEnabled(false);
            }
            int index = DurationFormatter.locate(AudioController.getInstance().getMusicList(true), (Music) playingList.get(position));
            AudioController.getInstance().setMusicList(null, index);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_next:
                ActivityMusicQueue.start(activity);
                break;
            case R.id.main_play_pause:
                AudioController.getInstance().playOrPause();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPositionChanged(AudioController.getInstance().getPosition());
    }

    /**
     * One pager page. boundMusic remembers the shown track for isItemChanged and updateArtist, and
     * a tap on the page opens the full player.
     */
    private class ControlItemHolder extends ItemPagerAdapter.PageHolder implements View.OnClickListener {
        ImageView albumView;
        MarqueeTextView titleView;
        MarqueeTextView artistView;
        Music boundMusic;

        ControlItemHolder(View view) {
            super(view);
            albumView = view.findViewById(R.id.item_main_control_album);
            titleView = view.findViewById(R.id.item_main_control_title);
            artistView = view.findViewById(R.id.item_main_control_artist);
            titleView.setHorizontalScrollable(false);
            artistView.setHorizontalScrollable(false);
            view.setOnClickListener(this);
        }

        /**
         * While swiping is possible the subtitle shows the swipe hint instead of the artist.
         */
        void bind(Music music, boolean canSwipe) {
            boundMusic = music;
            CoverLoader.loadMusicCover(albumView, music, R.drawable.vector_icon_music);
            titleView.setText(music.getTitle());
            if (canSwipe) {
                artistView.setText(R.string.sliding_to_swtich);
            } else {
                artistView.setText(music.getArtist());
            }
        }

        /**
         * Falls back to the literal "Artist" when no track has been bound yet.
         */
        void updateArtist(boolean canSwipe) {
            if (canSwipe) {
                artistView.setText(R.string.sliding_to_swtich);
            } else {
                TextView view = artistView;
                Music music = boundMusic;
                view.setText(music != null ? music.getArtist() : "Artist");
            }
        }

        @Override
        public void onClick(View v) {
            if (ClickGuard.isAllowed()) {
                AndroidUtil.start(activity, MusicPlayActivity.class);
            }
        }
    }

    /**
     * Pages are built from playingList; swipeAllowed holds the swipe-hint preference read at
     * construction.
     */
    private class ControlPagerAdapter extends ItemPagerAdapter {

        private boolean swipeAllowed;
        private LayoutInflater inflater;

        ControlPagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            swipeAllowed = MusicPreferences.getInstance().isSlidingSwitch();
        }

        /**
         * Needs the hint preference, the swipe setting and more than one page, so a lone
         * placeholder shows the artist, not the hint.
         */
        private boolean canSwipe() {
            return swipeAllowed && swipeEnabled && getCount() > 1;
        }

        @Override
        public int getCount() {
            return playingList.size();
        }

        @Override
        public boolean isItemChanged(PageHolder holder) {
            ControlItemHolder controlHolder = (ControlItemHolder) holder;
            // Returns true when the holder is out of date.
            return !((Music) playingList.get(holder.getPosition())).equals(controlHolder.boundMusic);
        }

        @Override
        public void onBindHolder(PageHolder holder) {
            Music music = (Music) playingList.get(holder.getPosition());
            ((ControlItemHolder) holder).bind(music, canSwipe());
        }

        @Override
        public PageHolder onCreateHolder(int position) {
            return new ControlItemHolder(inflater.inflate(R.layout.fragment_main_control_pager_item, null));
        }

        public void refreshSwipe() {
            for (PageHolder holder : (List<PageHolder>) getHolders()) {
                ((ControlItemHolder) holder).updateArtist(canSwipe());
            }
        }

        /**
         * Stores the hint flag and rewrites the subtitles of all live pages at once.
         */
        public void setSwipeEnabled(boolean enabled) {
            swipeAllowed = enabled;
            refreshSwipe();
        }
    }
}
