/*
 * Panel for the subtitle options of the current video item: file name, on/off switch, color, text
 * size and timing offset, plus actions to download a subtitle or pick a local one. Switch, color
 * and size go to SettingsManager, and each change posts SubtitleSettingChangedEvent on the main
 * thread bus. The offset lives on the MediaItem; it is announced with OffsetChangedEvent and
 * written to the database by a delayed background task. The panel registers on the bus in onResume
 * and unregisters in onDestroy, receiving item changes, subtitle load results and selections from
 * the subtitle browser. The offset field is edited both by typing and by the plus and minus
 * buttons, and onTextChanged normalizes whatever ends up in it.
 */
package app.video.overlay;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.ColorSelectView;
import com.prisario.mediaplayer.view.StepSeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.video.activity.VideoActivityLyricBrowser;
import com.prisario.video.activity.VideoActivityLyricList;
import com.prisario.video.activity.VideoPlayActivity;

import app.db.MediaDao;
import app.dialog.SubtitleDownloadDialog;
import app.event.MainThreadBus;
import com.squareup.otto.Subscribe;
import settings.SettingsManager;
import app.playback.VideoController;
import subtitleevent.OffsetChangedEvent;
import subtitleevent.SubtitleLoadEvent;
import subtitleevent.SubtitleSettingChangedEvent;
import executor.BackgroundExecutor;
import task.BackgroundTasks;
import app.wrapper.MediaItemHolder;
import skin.Theme;
import skin.ThemeManager;
import util.ColorUtils;
import util.DrawableUtils;
import util.ObjectUtils;

import java.io.File;

public class SubtitleSettingPanel extends BaseOverlay implements View.OnClickListener, ColorSelectView.OnColorChangedListener, SelectBox.OnSelectChangedListener, StepSeekBar.OnStepChangedListener , TextWatcher {
    private EditText subtitleOffsetInput;
    private StepSeekBar stepSeekBar;
    private TextView subtitleTitle;
    private MediaItem mediaItem;
    private ColorSelectView colorSelectView;
    private View settingContainer;
    private SelectBox subtitleSelectBox;

    public SubtitleSettingPanel(VideoPlayActivity videoPlayActivity) {
        super(videoPlayActivity);
    }

    @Override
    protected View createView() {
        // mediaItem is read for the offset text before the onMusicChanged call below, so it must
        // already hold an item when the view is built.
        View contentView = activity.getLayoutInflater().inflate(R.layout.video_overlay_subtitle_setting, null);
        settingContainer = contentView.findViewById(R.id.subtitle_setting_container);
        colorSelectView = contentView.findViewById(R.id.subtitle_color_select);
        stepSeekBar = contentView.findViewById(R.id.subtitle_size_select);
        subtitleOffsetInput = contentView.findViewById(R.id.subtitle_offset_time);
        // offset is stored in milliseconds and shown in seconds
        float seconds = mediaItem.getSubtitleOffset() / 1000.00f;
        // Example: 1500 ms gives "1.5". The text is set before the watcher is attached, so this
        // initial value does not pass through onTextChanged.
        subtitleOffsetInput.setText(String.valueOf(seconds) );
        subtitleOffsetInput.addTextChangedListener(this);
        subtitleTitle = contentView.findViewById(R.id.subtitle_title);
        subtitleSelectBox = contentView.findViewById(R.id.subtitle_select_box);
        // Runs only after subtitleTitle, settingContainer and subtitleSelectBox are assigned,
        // because updateSubtitleTitle uses them.
        onMusicChanged(MediaItemHolder.create(VideoController.getInstance().getCurrentItem()));
        // The saved color is used only when a subtitle size has been saved; otherwise the picker
        // starts at white.
        if (SettingsManager.getInstance().hasSubtitleSize()) {
            colorSelectView.setColor(SettingsManager.getInstance().getSubtitleColor());
        } else {
            colorSelectView.setColor(Color.WHITE);
        }
        colorSelectView.setOnColorChangedListener(this);
        // Each initial value is applied before its listener is attached.
        subtitleSelectBox.setSelected(SettingsManager.getInstance().isSubtitleShown());
        subtitleSelectBox.setOnSelectChangedListener(this);
        stepSeekBar.setProgress(getSizeIndex());
        stepSeekBar.setOnStepChangedListener(this);
        equalizeLabelWidths(contentView);
        contentView.findViewById(R.id.subtitle_download).setOnClickListener(this);
        contentView.findViewById(R.id.subtitle_local).setOnClickListener(this);
        contentView.findViewById(R.id.subtitle_offset_minus).setOnClickListener(this);
        contentView.findViewById(R.id.subtitle_offset_plus).setOnClickListener(this);
        contentView.findViewById(R.id.subtitle_outside).setOnClickListener(this);
        contentView.findViewById(R.id.subtitle_container).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(contentView, this);
        return contentView;
    }

    // maps the subtitle text size to a step of the size seek bar
    private int getSizeIndex() {
        // Defaults to 18 when no size is saved. Sizes 14, 16 and 18 map to steps 0 to 2; any other
        // value, including the 22 written by onStepChanged, maps to step 3.
        int size = SettingsManager.getInstance().hasSubtitleSize() ? SettingsManager.getInstance().getSubtitleSize() : 18;
        if (size == 14) {
            return 0;
        } else if (size == 16) {
            return 1;
        } else if (size == 18) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        // obj is the tag ThemeManager passes for the view being themed; views with other tags are
        // left untouched.
        if ("stepSeekBar".equals(obj)) {
            StepSeekBar stepSeekBar = (StepSeekBar) view;
            stepSeekBar.setProgressDrawable(createProgressDrawable());
            stepSeekBar.setBackgroundThumbDrawable(createThumbDrawable(R.drawable.video_step_seek_bar_bg));
            stepSeekBar.setStepThumbDrawable(createThumbDrawable(R.drawable.video_play_seekbar_thumb));
        } else if ("subtitleSelectBox".equals(obj)) {
            ImageView imageView = (ImageView) view;
            // The select box image gets a three color tint list built from white, the theme color
            // and the secondary text color.
            ImageViewCompat.setImageTintList(imageView,
                    ColorUtils.createColorStateList(Color.WHITE, theme.getThemeColor(), theme.getSecondaryTextColor()));
        }
        return false;
    }

    private Drawable createProgressDrawable() {
        return DrawableUtils.createProgressDrawable(Color.WHITE, ThemeManager.getInstance().getCurrentTheme().getThemeColor(), 8);
    }

    private Drawable createThumbDrawable(int resId) {
        int color = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        // DrawableCompat.wrap returns a drawable that accepts a tint list, so the white and
        // theme-color state list below can be applied.
        Drawable drawable = DrawableCompat.wrap(activity.getResources().getDrawable(resId));
        DrawableCompat.setTintList(drawable, ColorUtils.createColorStateList(Color.WHITE, color));
        return drawable;
    }

    private void updateSubtitleTitle() {
        // This can run from onMusicChanged or onSubtitleLoadResult before createView, when the
        // views are still null, so it returns early then.
        if (subtitleTitle == null) return;
        if (mediaItem.getSubtitlePath() != null) {
            File file = new File(mediaItem.getSubtitlePath());
            // Only the file name is shown; for example "/sdcard/Movies/a.srt" shows "a.srt".
            subtitleTitle.setText(file.getName());
            settingContainer.setVisibility(View.VISIBLE);
            subtitleSelectBox.setVisibility(View.VISIBLE);
        } else {
            subtitleTitle.setText(R.string.video_subtitle_none);
            // Without a subtitle path the whole settings block and the on/off switch are hidden.
            settingContainer.setVisibility(View.GONE);
            subtitleSelectBox.setVisibility(View.GONE);
        }
    }

    private void setSubtitleOffset(int offset) {
        // An unchanged offset does nothing: no event is posted and no database write is scheduled.
        if (mediaItem.getSubtitleOffset() != offset) {
            mediaItem.setSubtitleOffset(offset);
            // Capturing the item makes the delayed write target the item edited here even if
            // mediaItem is replaced later. Its offset is read when the task runs, so a change made
            // during the 3000 ms wait is what gets stored.
            final MediaItem item = mediaItem;
            MainThreadBus.getInstance().post(OffsetChangedEvent.create());
            // persist the offset a few seconds after the last change
            BackgroundTasks.postDelayed("updateSubtitleOffset", new Runnable() {
                @Override
                public void run() {
                    BackgroundExecutor.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            MediaDao.updateSubtitleOffset(item.getId(), item.getSubtitleOffset(), item.getSubtitlePosition());
                        }
                    });
                }
            }, 3000);
        }
    }


    @Override
    public void onResume() {
        // The current item may have changed while the panel was paused, so it is reloaded before
        // the panel starts receiving bus events.
        onMusicChanged(MediaItemHolder.create(VideoController.getInstance().getCurrentItem()));
        MainThreadBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        MainThreadBus.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subtitle_download:
                // Records whether playback was running so the activity can resume it after the
                // dialog; playback is stopped and the panel hidden before the dialog opens.
                activity.setResumeAfterDialog(VideoController.getInstance().isPlaying());
                VideoController.getInstance().stopPlayback();
                hide();
                SubtitleDownloadDialog.newInstance(mediaItem).show(activity.getSupportFragmentManager(), null);
                break;
            case R.id.subtitle_local:
                VideoActivityLyricList.start(activity, mediaItem, false);
                break;
            case R.id.subtitle_outside:
            case R.id.subtitle_container:
                hide();
                break;
            case R.id.subtitle_offset_minus:
                // Steps are 100 ms, and the offset is bounded to plus or minus 9999000 ms, the
                // same range onTextChanged enforces. For example, 9999000 plus 100 would exceed
                // it, so the click is ignored.
                int offset = mediaItem.getSubtitleOffset() - 100;
                if (offset < -9999000) {
                    break;
                }
                setSubtitleOffset(offset);
                // Setting the text re-enters onTextChanged with the new value, for example "-0.2"
                // for -200 ms; setSubtitleOffset ignores a value equal to the one already stored.
                subtitleOffsetInput.setText(String.valueOf(offset / 1000.00f));
                // Keeps the cursor at the end of the rewritten text.
                subtitleOffsetInput.setSelection(subtitleOffsetInput.length());
                break;
            case R.id.subtitle_offset_plus:
                offset = mediaItem.getSubtitleOffset() + 100;
                if (offset > 9999000) {
                    break;
                }
                setSubtitleOffset(offset);

                subtitleOffsetInput.setText(String.valueOf(offset / 1000.00f) );
                subtitleOffsetInput.setSelection(subtitleOffsetInput.length());
                break;
        }
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean isFromUser, boolean isSelected) {
        // The switch state is saved first and then announced on the bus.
        SettingsManager.getInstance().setSubtitleShown(isSelected);
        MainThreadBus.getInstance().post(SubtitleSettingChangedEvent.create());
    }

    @Override
    public void onColorChanged(int color) {
        SettingsManager.getInstance().setSubtitleColor(color);
        MainThreadBus.getInstance().post(SubtitleSettingChangedEvent.create());
    }

    @Override
    public void onStepTrackingChanged(StepSeekBar stepSeekBar, boolean is) {
    }

    @Override
    public void onStepChanged(StepSeekBar stepSeekBar, int step) {
        // Step to text size: 0 gives 14, 1 gives 16, 2 gives 18 and any other step gives 22, the
        // reverse of getSizeIndex.
        int index;
        if (step == 0) {
            index = 14;
        } else if (step == 1) {
            index = 16;
        } else if (step == 2) {
            index = 18;
        } else {
            index = 22;
        }
        SettingsManager.getInstance().setSubtitleSize(index);
        MainThreadBus.getInstance().post(SubtitleSettingChangedEvent.create());
    }

    /**
     * Besides bus delivery, this is called directly from createView and onResume with the
     * controller's current item.
     */
    @Subscribe
    public void onMusicChanged(MediaItemHolder holder) {
        mediaItem = holder.getItem();
        updateSubtitleTitle();
    }

    @Subscribe
    public void onSubtitleLoadResult(SubtitleLoadEvent event) {
        // Results for any other item are ignored, and a result with no subtitle leaves the current
        // path as it is.
        if (ObjectUtils.equals(mediaItem, event.getMediaItem())) {
            if (event.getSubtitle() != null) {
                mediaItem.setSubtitlePath(event.getSubtitle().getPath());
                updateSubtitleTitle();
            }
        }
    }

    @Subscribe
    public void onLyricFinished(VideoActivityLyricBrowser.SubtitleSelectedEvent event) {
        // Selecting a subtitle in the browser closes this panel.
        hide();
    }

    // gives the four labels the width of the widest one
    private void equalizeLabelWidths(View contentView) {
        int[] ids = new int[]{
                R.id.subtitle_text_1,
                R.id.subtitle_text_2,
                R.id.subtitle_text_3,
                R.id.subtitle_text_4
        };
        TextView[] textViews = new TextView[ids.length];
        int maxWidth = 0;
        for (int count = 0; count < ids.length; count++) {
            textViews[count] = contentView.findViewById(ids[count]);
            String text = textViews[count].getText().toString();
            Paint paint = textViews[count].getPaint();
            // measureText gives the width of the raw text in pixels. The maximum is truncated to
            // int, so widths of 80.6 and 95.3 give a minimum width of 95 for all four labels.
            float width = paint.measureText(text);
            maxWidth = (int) Math.max(maxWidth, width);
        }
        for (TextView textView : textViews) {
            textView.setMinWidth(maxWidth);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence sChar, int s, int before, int count) {
        // An empty field or a lone "-" sets the offset to 0 and returns without rewriting the
        // text, so a negative number can still be typed.
        String s1 = sChar.toString().trim();
        if(!TextUtils.isEmpty(s1)){
            if(s1.startsWith("-") && s1.length() == 1){
                setSubtitleOffset(0);
                return;
            }
        }else{
            setSubtitleOffset(0);
            return;
        }
        boolean invaild = false;
        // A leading dot is completed, so ".5" becomes "0.5", and the field is marked for
        // rewriting.
        if ( s1.startsWith(".")){
            s1 = "0" + s1;
            invaild = true;
        }
        // keep only one decimal digit
        String[] split = s1.split("\\.");
        // Only the first decimal digit is kept: "1.25" becomes "1.2".
        if(split.length > 1 && split[1].length() > 1){
            split[1] = split[1].substring(0, 1);
            s1 = split[0] + "." + split[1];
            invaild = true;
        }
        // Seconds become milliseconds truncated to int, for example "1.2" gives 1200.
        int offset = (int) (ObjectUtils.parseFloat(s1, -1f) * 1000);
        // Values beyond plus or minus 9999 seconds are replaced by the limit, for example "10000"
        // becomes "9999.0".
        if (offset > 9999000) {
            invaild = true;
            s1 = "9999.0";
        }else if(offset < -9999000){
            invaild = true;
            s1 = "-9999.0";
        }
        // A corrected string is not applied here. setText re-enters this method with it, and on
        // that pass it passes every check and reaches setSubtitleOffset.
        if(invaild){
            subtitleOffsetInput.setText(s1);
            subtitleOffsetInput.setSelection(s1.length());
        }else{
            setSubtitleOffset(offset);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void hide() {
        super.hide();
        // An empty field or a lone "-" already set the offset to 0, so on closing the field is
        // rewritten to "0" to match the stored value.
        String s1 = subtitleOffsetInput.getText().toString().trim();
        if(!TextUtils.isEmpty(s1)){
            if(s1.startsWith("-") && s1.length() == 1){
                subtitleOffsetInput.setText("0");
            }
        }else{
            subtitleOffsetInput.setText("0");
        }
    }
}
