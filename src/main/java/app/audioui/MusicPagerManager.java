/*
 * Drives the play screen's ViewPager, one page per song, each page showing a cover, a lyric view,
 * and a layout for tap, long-press and seek gestures. reloadMusicList fills musicList from the
 * shuffle order or the queue and realigns the pager. setCurrentMusic records the playing song and
 * rebinds every live page. The time and offset updates only touch the page whose song is current.
 * A page the user swipes to is handed to AudioController, and updateCurrentTime expects
 * setCurrentMusic to have run first.
 */
package app.audioui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.FastOperationProgressLayout;
import com.prisario.music.view.square.SquareCornerFrameLayout;
import com.prisario.music.view.viewpager.ItemPagerAdapter;
import com.prisario.music.view.viewpager.ViewPager;

import app.image.CoverLoader;
import app.glide.ImageUtils;

import lyric.LyricBinder;

import app.music.MusicPreferences;
import app.music.PlayerActivityIntents;

import app.player4.AudioController;
import app.player4.DurationFormatter;

import transform.PlayPageTransformer;

import util.DensityUtil;
import util.ListUtils;
import util.ObjectUtils;
import util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放页面的歌曲滚动控件的管理
 */
public class MusicPagerManager implements ViewPager.OnPageChangeListener {
  /**
   * The song the player reports as playing. Each page compares its own song against it to decide
   * whether to follow playback time.
   */
  private Music currentMusic;
  /**
   * The pager's data. Once reloadMusicList has run it always holds at least one entry, a
   * placeholder when the source is empty.
   */
  private final ArrayList<Music> musicList = new ArrayList<>();
  private PlayPageTransformer lyricSetter;
  private BaseActivity activity;
  /**
   * The shuffle state the current list was built with. onPlayModeChanged compares against it to
   * detect a change.
   */
  private boolean shuffle;
  private PlayPagerAdapter pagerAdapter;
  
  private ViewPager viewPager;
  private View.OnClickListener clickListener;
  
  public MusicPagerManager(BaseActivity activity, ViewPager viewPager, View.OnClickListener clickListener) {
    this.activity = activity;
    this.viewPager = viewPager;
    this.clickListener = clickListener;
    // Read here so that reloadMusicList picks the matching source list, and so that a later change
    // in the play mode can be detected.
    this.shuffle = AudioController.getInstance().getPlayMode().isShuffle();
    this.lyricSetter = PlayerActivityIntents.createPageTransformer();
    viewPager.setPageTransformer(true, lyricSetter);
    pagerAdapter = new PlayPagerAdapter(activity.getLayoutInflater());
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(this);
    // Swiping between songs stays on unless the "swipe_change_songs" preference is false.
    viewPager.setEnabled(MusicPreferences.getInstance().getBoolean("swipe_change_songs", true));
  }

  /**
   * Linear scan using DurationFormatter.isSameMusic. A song that is not found gives index 0, the
   * first page, rather than -1.
   */
  private int indexOfMusic(Music data) {
    for (int i = 0; i < musicList.size(); i++) {
      if (DurationFormatter.isSameMusic(musicList.get(i), data)) {
        return i;
      }
    }
    return 0;
  }
  
  private void syncPagerPosition() {
    int currentTrackIndex = AudioController.getInstance().getQueueIndex();
    // The controller's index is used only if the song at that index equals currentMusic; otherwise
    // the page is found by song. For example, queue index 3 with currentMusic at position 5 of the
    // shuffled list moves the pager to 5. An index outside musicList is passed on as is.
    if (currentTrackIndex >= 0 && currentTrackIndex < musicList.size() && !musicList.get(currentTrackIndex).equals(currentMusic)) {
      currentTrackIndex = indexOfMusic(currentMusic);
    }
    viewPager.setCurrentItem(currentTrackIndex, false);
    // After the jump, the transformer is re-applied to every live page.
    for (ItemPagerAdapter.PageHolder holder : pagerAdapter.getHolders()) {
      lyricSetter.updatePage(holder.itemView);
    }
  }
  
  @Override
  public void onPageScrollStateChanged(int state) {
  
  }
  
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  
  }
  
  @Override
  public void onPageSelected(int position, boolean fromUser) {
    // Only user selections of an index inside musicList are sent to the controller.
    if (fromUser && !ListUtils.isInvalidIndex(musicList, position)) {
      AudioController.getInstance().setMusicAndList(null, musicList.get(position));
    }
  }

  public void updateTimeOffset(Music currentMusic) {
    for (ItemPagerAdapter.PageHolder holder : pagerAdapter.getHolders()) {
      PlayPageHolder playPageHolder = (PlayPageHolder) holder;
      // Only the page showing this song gets the new lyric offset.
      if (ObjectUtils.equals(playPageHolder.music, currentMusic)) {
        playPageHolder.lyricView.setTimeOffset(currentMusic.getLyricOffset());
      }
    }
  }
  

  public void setLyricColor(int color) {
    for (ItemPagerAdapter.PageHolder holder : pagerAdapter.getHolders()) {
      PlayPageHolder playPageHolder = (PlayPageHolder) holder;
      playPageHolder.lyricView.setCurrentTextColor(color);
    }
  }


  public void onPlayModeChanged() {
    boolean shuffleNow = AudioController.getInstance().getPlayMode().isShuffle();
    // Only a shuffle on/off flip switches the source list, so any other mode change keeps the
    // current pages.
    if (shuffle != shuffleNow) {
       shuffle = shuffleNow;
      reloadMusicList();
    }
  }
  
  public void setCurrentMusic(Music music) {
    // A null song is ignored, and the previous current song stays.
    if (music == null) {
      return;
    }
    currentMusic = music;
    syncPagerPosition();
    int highlightColor = MusicPreferences.getInstance().getLyricColor();
    for (ItemPagerAdapter.PageHolder holder : pagerAdapter.getHolders()) {
      PlayPageHolder playPageHolder = (PlayPageHolder) holder;
      // Each page is rebound with its own song, not the new one. This way the previous current
      // page stops following time, the new one picks up the player position, and all pages get the
      // stored lyric colour.
      playPageHolder.bindMusic(playPageHolder.music, highlightColor);
    }
  }
  
  public void reloadMusicList() {
    // The shuffle order comes from the play mode; otherwise the controller's queue is used. Either
    // way the entries are copied into musicList.
    List<Music> list = shuffle ? AudioController.getInstance().getPlayMode().getShuffleList() : AudioController.getInstance().getMusicList(true);
    musicList.clear();
    musicList.addAll(list);
    if (musicList.isEmpty()) {
      // The placeholder keeps one page in the pager when there is nothing to play.
      musicList.add(Music.createEmpty());
    }
    if (pagerAdapter != null) {
      pagerAdapter.notifyDataSetChanged();
      // Syncing after notifyDataSetChanged puts the pager on the current song within the new list.
      syncPagerPosition();
    }
  }
  
  public void updateCurrentTime(int millis) {
    for (ItemPagerAdapter.PageHolder holder : pagerAdapter.getHolders()) {
      PlayPageHolder playPageHolder = (PlayPageHolder) holder;
      // currentMusic is dereferenced here, so setCurrentMusic must have set it. Only the playing
      // song's page moves its lyrics to millis.
      if (currentMusic.equals(playPageHolder.music)) {
        playPageHolder.lyricView.setCurrentTime(millis);
      }
    }
  }
  
  
  private class PlayPagerAdapter extends ItemPagerAdapter {
    private LayoutInflater inflater;
    
    PlayPagerAdapter(LayoutInflater inflater) {
      this.inflater = inflater;
    }
    
    @Override
    public int getCount() {
      return musicList.size();
    }
    
    @Override
    public ItemPagerAdapter.PageHolder onCreateHolder(int position) {
      return new PlayPageHolder(inflater.inflate(R.layout.fragment_play_music_pager_item, null));
    }
    
    @Override
    public void onBindHolder(ItemPagerAdapter.PageHolder bind) {
      Music music = musicList.get(bind.getPosition());
      int highlightColor = MusicPreferences.getInstance().getLyricColor();
      ((PlayPageHolder) bind).bindMusic(music, highlightColor);
    }
    
    @Override
    public boolean isItemChanged(ItemPagerAdapter.PageHolder holder) {
      PlayPageHolder playPageHolder = (PlayPageHolder) holder;
      // A page is rebound when the song at its position no longer equals the one it shows, for
      // example after a reload reorders the list.
      return !musicList.get(holder.getPosition()).equals(playPageHolder.music);
    }
    
  }
  
  private class PlayPageHolder extends ItemPagerAdapter.PageHolder {
    LyricView lyricView;
    private Music music;
    private ImageView coverImage;
    private FastOperationProgressLayout waveLayout;
    
    PlayPageHolder(View itemView) {
      super(itemView);
      lyricView = itemView.findViewById(R.id.music_play_item_lrc);
      SquareCornerFrameLayout itemImageLayout = itemView.findViewById(R.id.item_image_layout);
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemImageLayout.getLayoutParams();
      // Both side margins come from getLayoutMargin. They are set once, when the page is created.
      params.leftMargin = params.rightMargin = getLayoutMargin();
      itemImageLayout.setLayoutParams(params);
      coverImage = itemView.findViewById(R.id.music_play_pager_item_image);
      coverImage.setOnClickListener(clickListener);
      lyricView.setOnClickListener(clickListener);
      waveLayout = itemView.findViewById(R.id.mask_wave_view);
      waveLayout.setOnSeekListener(new FastOperationProgressLayout.OnSeekListener() {
        @Override
        public void onLongClick() {
          // A long press opens the cover save screen only if a cover image has loaded.
          if (ImageUtils.hasImage(coverImage)) {
            ActivityAlbumSave.start(activity, coverImage, music);
          }
        }
        
        @Override
        public void onClick() {
          // A short tap acts like a tap on the cover, reusing the manager's click listener.
          if (clickListener != null) {
            clickListener.onClick(coverImage);
          }
        }
        
        @Override
        public void onSeek(int direction, int delta) {
          // Direction 0 seeks back by the backward step; any other value seeks forward by the
          // forward step.
          if (direction == 0) {
            AudioController.getInstance().seekBy(DurationFormatter.getBackwardStep(), false);
          } else {
            AudioController.getInstance().seekBy(DurationFormatter.getForwardStep(), false);
          }
        }
      });
    }
    
    void bindMusic(Music music, int highlightColor) {
      this.music = music;
      waveLayout.setMusic(music);
      lyricView.setCurrentTextColor(highlightColor);
      // Falls back to the default cover drawable when the song has no artwork.
      CoverLoader.loadMusicCover(coverImage, music, R.drawable.music_play_deault_cover);
      LyricBinder.setMusic(lyricView, music);
      // only the playing song's page follows the playback position
      if (music != null && music.equals(currentMusic)) {
        lyricView.setCurrentTime(AudioController.getInstance().getPosition());
      }
      if (music != null) {
        lyricView.setTimeOffset(music.getLyricOffset());
      }
    }
    
    public int getLayoutMargin() {
      if (ScreenUtil.isLandscape(activity)) {
        // Landscape takes 30% of the screen height in dp, converts it to pixels, and divides by
        // four. For example, 400dp high gives 120dp, so about 30dp per side.
        float v = 0.3f;
        int w = DensityUtil.dp2px(activity, ScreenUtil.getScreenHeightDp(activity) * v);
        return w / 2 / 2;
      } else {
        int w = ScreenUtil.getScreenWidthDp(activity);
        Log.d("TAG", "getLayoutMargin: "+w);
        // Portrait uses width bands: above 600dp takes 34%, above 480 takes 28%, 380 and up 24%,
        // 360 and up 20%, and narrower screens 10%. For example, 400dp wide gives 96dp, so 48dp
        // per side.
        float v = w > 600 ? 0.34f : (w > 480 ? 0.28f : (w >= 380 ? 0.24f : (w >= 360 ? 0.20f : 0.1f)));
        w = DensityUtil.dp2px(activity, w * v);
        return w / 2;
      }
    }
  }
}
