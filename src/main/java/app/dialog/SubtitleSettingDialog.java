/*
 * Adjusts how subtitles look and line up for one media item: text color, border, size and timing
 * offset, plus buttons that lead to a subtitle download or a local file list. Color, border and
 * size go straight to SettingsManager and post a SubtitleSettingChangedEvent. Offset edits change
 * the item in place, post an OffsetChangedEvent and schedule a delayed database save. onCreateView
 * registers the dialog on MainThreadBus and onDestroyView unregisters it. In between, the
 * subscribers swap the item, show a newly loaded subtitle's name, or close the dialog when a
 * subtitle is picked elsewhere.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.ColorSelectView;
import com.prisario.mediaplayer.view.StepSeekBar;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.view.SelectBox;
import com.prisario.video.activity.VideoActivityLyricBrowser;
import com.prisario.video.activity.VideoActivityLyricList;
import com.prisario.video.activity.VideoPlayActivity;

import app.db.MediaDao;
import app.event.MainThreadBus;
import app.playback.VideoController;
import app.wrapper.MediaItemWrapper;

import subtitleevent.OffsetChangedEvent;
import subtitleevent.SubtitleLoadEvent;
import subtitleevent.SubtitleSettingChangedEvent;

import subtitle.SubtitleLoader;

import com.squareup.otto.Subscribe;

import settings.SettingsManager;

import res.DrawableLoader;

import com.prisario.base.activity.BaseDialog;

import executor.BackgroundExecutor;
import task.BackgroundTasks;

import skin.Theme;
import skin.ThemeManager;

import util.ColorUtils;
import util.DensityUtil;
import util.DrawableUtils;
import util.ObjectUtils;

import java.io.File;

public class SubtitleSettingDialog extends BaseDialog implements View.OnClickListener, TextWatcher,
		ColorSelectView.OnColorChangedListener, SelectBox.OnSelectChangedListener, StepSeekBar.OnStepChangedListener {
	/**
	 * The item whose subtitle is shown. onSelectMediaChanged replaces it, and its offset and
	 * subtitle path are changed in place.
	 */
	private MediaItem mediaItem;
	private ColorSelectView colorView;
	private StepSeekBar sizeView;
	private EditText offsetText;
	private TextView titleText;
	private SelectBox selectBox;
	/**
	 * Holds the subtitle controls and is hidden together with the border box when the item has no
	 * subtitle.
	 */
	private View container;

	/**
	 * Maps the stored size to a slider step: 14, 16 and 18 give steps 0, 1 and 2, no saved size
	 * counts as 18, and any other value gives step 3. A stored 20 therefore shows as step 3, which
	 * writes 22 if chosen again.
	 */
	private int getSizeIndex() {
		int size;
		if (SettingsManager.getInstance().hasSubtitleSize()) {
			size = SettingsManager.getInstance().getSubtitleSize();
		} else {
			size = 18;
		}

		if (size == 14)
			return 0;
		if (size == 16)
			return 1;
		if (size == 18)
			return 2;
		return 3;
	}

	private Drawable createThumbDrawable(int resId) {
		// Wraps the loaded drawable so the tint list can be applied to it.
		Drawable drawable = DrawableCompat
				.wrap(DrawableLoader.getDrawable(activity, resId));
		// The base grey is lighter on a light dialog; mixColor blends it with the accent color to make
		// the tint list.
		int color = isLightTheme() ? 0xFFCCCCCC : 0xFF999999;
		DrawableCompat.setTintList(drawable, ColorUtils.createColorStateList(color,
				ThemeManager.getInstance().getCurrentTheme().getThemeColor()));
		return drawable;
	}

	private void updateSubtitleInfo() {
		// Returns while the views are not yet built; onCreateView calls this only after titleText,
		// container and selectBox are found.
		if (titleText == null)
			return;
		if (mediaItem.getSubtitlePath() != null) {
			// Only the file name is shown, not its folder.
			File file = new File(mediaItem.getSubtitlePath());
			titleText.setText(file.getName());
			container.setVisibility(View.VISIBLE);
			selectBox.setVisibility(View.VISIBLE);
		} else {
			titleText.setText(R.string.video_subtitle_none);
			container.setVisibility(View.GONE);
			selectBox.setVisibility(View.GONE);
		}
	}

	/**
	 * The offset is kept in milliseconds in the item's subtitle offset. An unchanged value returns at
	 * once, so rewriting the same text does not post events or schedule a save.
	 */
	private void setSubtitleOffset(int offset) {
		if (mediaItem.getSubtitleOffset() == offset)
			return;
		mediaItem.setSubtitleOffset(offset);
		// The final copy keeps the delayed save tied to this item even if onSelectMediaChanged
		// replaces mediaItem in the meantime. The offset is read when the save runs, so it stores
		// the item's latest value.
		final MediaItem item = mediaItem;
		MainThreadBus.getInstance().post(OffsetChangedEvent.create());

		// Save the offset 3 seconds later on a background thread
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

	/**
	 * Measures each of the four label texts with its own paint and sets every label's minimum
	 * width to the widest, so all four take equal width. The float width is truncated to an int.
	 */
	private void equalizeLabelWidths(View view) {
		int[] ids = new int[] { R.id.subtitle_text_1, R.id.subtitle_text_2, R.id.subtitle_text_3, R.id.subtitle_text_4 };
		TextView[] views = new TextView[ids.length];
		int widthMax = 0;
		for (int i = 0; i < ids.length; i++) {
			views[i] = view.findViewById(ids[i]);
			widthMax = (int) Math.max(widthMax,
					views[i].getPaint().measureText(views[i].getText().toString()));
		}
		for (TextView textView : views) {
			textView.setMinWidth(widthMax);
		}
	}

	/**
	 * onCreateView reads the item back under the "video" key.
	 */
	public static SubtitleSettingDialog newInstance(MediaItem item) {
		SubtitleSettingDialog dialog = new SubtitleSettingDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelable("video", item);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onSelectChanged(SelectBox selectBox, boolean isUserSelect, boolean newState) {
		// Stores the new border state whether or not the user made the change, then posts the
		// change on the bus.
		SettingsManager.getInstance().setSubtitleBorder(newState);
		MainThreadBus.getInstance().post(SubtitleSettingChangedEvent.create());
	}

	@Override
	public void onColorChanged(int color) {
		SettingsManager.getInstance().setSubtitleColor(color);
		MainThreadBus.getInstance().post(SubtitleSettingChangedEvent.create());
	}

	/**
	 * These empty TextWatcher and StepSeekBar callbacks only satisfy the interfaces; all offset
	 * parsing happens in onTextChanged.
	 */
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onStepTrackingChanged(StepSeekBar seekBar, boolean start) {

	}


    @Override
    public boolean applyTheme(Theme theme, Object object, View view) {
        // Three theme tags are handled here and return true, and any other tag goes to the base
        // class. The seek bar gets a progress track colored for a light or dark theme plus two
        // tinted thumb drawables.
        if ("stepSeekBar".equals(object)) {
            int backgroundColor = isLightTheme() ? 0x26000000 : 0x33FFFFFF;
            StepSeekBar seekBar = (StepSeekBar) view;
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(backgroundColor,  theme.getThemeColor(), 8));
            seekBar.setBackgroundThumbDrawable(createThumbDrawable(R.drawable.video_step_seek_bar_bg));
            seekBar.setStepThumbDrawable(createThumbDrawable(R.drawable.video_play_seekbar_thumb));
            return true;
        }else if ("dialogButton".equals(object)){
            int backgroundColor = isLightTheme() ? 0x0D000000 : 0x1AFFFFFF;
            // Rounded selector whose corner radius is 4dp converted to pixels for this view's
            // display.
            view.setBackground(DrawableUtils.createRoundSelector(backgroundColor, skin.ColorUtils.getPressedColor(isLightTheme()), DensityUtil.dp2px(view.getContext(), 4)));
            return true;
        }else if ("dialogDivider".equals(object)){
            int backgroundColor = isLightTheme() ? 0x0D000000 : 0x1AFFFFFF;
            view.setBackgroundColor(backgroundColor);
            return true;
        }
        return super.applyTheme(theme, object, view);
    }

    @Override
	public void onStepChanged(StepSeekBar seekBar, int step) {
		int size;
		// Step 3 and any higher step give 22, matching the catch-all in getSizeIndex.
		if (step == 0) {
			size = 14;
		} else if (step == 1) {
			size = 16;
		} else if (step == 2) {
			size = 18;
		} else {
			size = 22;
		}
		SettingsManager.getInstance().setSubtitleSize(size);
		MainThreadBus.getInstance().post(SubtitleSettingChangedEvent.create());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.subtitle_download:
			dismiss();
			// Records whether video was playing so the host can resume later, then stops playback
			// before the download dialog opens.
			if (activity instanceof VideoPlayActivity) {
				((VideoPlayActivity) activity).setResumeAfterDialog(VideoController.getInstance().isPlaying());
			}
			VideoController.getInstance().stopPlayback();
			SubtitleDownloadDialog.newInstance(mediaItem).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
			break;
		case R.id.subtitle_local:
			dismiss();
			VideoActivityLyricList.start(activity, mediaItem, true);
			break;
		case R.id.subtitle_offset_minus: {
			// The buttons move the offset by 100 ms. Example: from 1200, minus sets 1100 and
			// writes "1.1". That rewrite re-enters onTextChanged, which parses 1100, and
			// setSubtitleOffset returns early because the value is unchanged.
			int off = mediaItem.getSubtitleOffset() - 100;
			setSubtitleOffset(off);
			offsetText.setText(String.valueOf(off / 1000f));
			break;
		}
		case R.id.subtitle_offset_plus: {
			int off = mediaItem.getSubtitleOffset() + 100;
			setSubtitleOffset(off);
			offsetText.setText(String.valueOf(off / 1000f));
			break;
		}
		case R.id.subtitle_container:
			// Tapping the outer container just closes the dialog.
			dismiss();
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// Pairs with the register call in onCreateView, so no bus events reach this dialog after
		// its view is destroyed.
		MainThreadBus.getInstance().unregister(this);
		super.onDestroyView();
	}

	@Subscribe
	public void onLyricFinished(VideoActivityLyricBrowser.SubtitleSelectedEvent event) {
		// Closes the dialog when a subtitle is chosen elsewhere.
		dismiss();
	}

	@Subscribe
	public void onSelectMediaChanged(MediaItemWrapper event) {
		// Replaces the item and refreshes the subtitle name. onCreateView also calls this directly
		// to fill the first display.
		mediaItem = event.getItem();
		updateSubtitleInfo();
	}

	@Subscribe
	public void onSubtitleLoadResult(SubtitleLoadEvent event) {
		// Only a result for the shown item with a non-null subtitle is applied; its path is copied
		// onto the item and the name is shown.
		if (ObjectUtils.equals(mediaItem, event.getMediaItem()) && event.getSubtitle() != null) {
			mediaItem.setSubtitlePath(event.getSubtitle().getPath());
			updateSubtitleInfo();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Example: typing "1.25" splits into "1" and "25", is cut to "1.2" and written back, and
		// the re-entrant call then sees valid text and stores 1200. ".5" becomes "0.5" the same
		// way.
		String text = s.toString().trim();
		if (!TextUtils.isEmpty(text)) {
			// Add a leading zero and keep at most one decimal digit; rewriting the text triggers this method again
			boolean invalid = false;
			if (text.startsWith(".")) {
				invalid = true;
				text = "0" + text;
			}
			String[] parts = text.split("\\.");
			if (parts.length > 1 && parts[1].length() > 1) {
				invalid = true;
				parts[1] = parts[1].substring(0, 1);
				text = parts[0] + "." + parts[1];
			}
			if (invalid) {
				offsetText.setText(text);
				offsetText.setSelection(text.length());
			} else {
				int offset = (int) (ObjectUtils.parseFloat(text, -1) * 1000);
				// Typing stores only non-negative values. A negative offset such as -100 set by
				// the minus button shows as "-0.1", and the re-entrant parse of that text is
				// skipped here, leaving -100 in place.
				if (offset >= 0) {
					setSubtitleOffset(offset);
				}
			}
		} else {
			// Clearing the field sets the offset to 0.
			setSubtitleOffset(0);
		}
	}

	/**
	 * The "video" argument is assumed to be present. Without it, mediaItem stays null and the
	 * first getSubtitleOffset call throws.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			mediaItem = getArguments().getParcelable("video");
		}
		View view = ((BMusicActivity) activity).getLayoutInflater().inflate(R.layout.video_dialog_layout_video_subtitle_setting, null);
		this.container = view.findViewById(R.id.subtitle_setting_container);

		colorView = view.findViewById(R.id.subtitle_color_select);
		sizeView = view.findViewById(R.id.subtitle_size_select);

		offsetText = view.findViewById(R.id.subtitle_offset_time);
		// The starting text is set before the watcher is added, so it does not run onTextChanged.
		offsetText.setText(String.valueOf(mediaItem.getSubtitleOffset() / 1000f));
		offsetText.addTextChangedListener(this);

		titleText = view.findViewById(R.id.subtitle_title);
		selectBox = view.findViewById(R.id.subtitle_select_box);
		// Fills the title and visibility directly, before the dialog is registered on the bus.
		onSelectMediaChanged(MediaItemWrapper.create(mediaItem));
		MainThreadBus.getInstance().register(this);

		// Whether a subtitle size has been saved, not a color, decides between the stored color
		// and white.
		if (SettingsManager.getInstance().hasSubtitleSize()) {
			colorView.setColor(SettingsManager.getInstance().getSubtitleColor());
		} else {
			colorView.setColor(Color.WHITE);
		}
		// Each listener is attached after its view's starting value is set, so those initial
		// values never reach the methods that write settings.
		colorView.setOnColorChangedListener(this);
		selectBox.setSelected(SettingsManager.getInstance().isSubtitleBorder());
		selectBox.setOnSelectChangedListener(this);

		sizeView.setProgress(getSizeIndex());
		sizeView.setOnStepChangedListener(this);
		equalizeLabelWidths(view);

		view.findViewById(R.id.subtitle_download).setOnClickListener(this);
		view.findViewById(R.id.subtitle_local).setOnClickListener(this);
		view.findViewById(R.id.subtitle_offset_minus).setOnClickListener(this);
		view.findViewById(R.id.subtitle_offset_plus).setOnClickListener(this);
		view.findViewById(R.id.subtitle_container).setOnClickListener(this);

		// Runs after registration, so a SubtitleLoadEvent posted for this item can reach
		// onSubtitleLoadResult and update the title.
		SubtitleLoader.refresh(mediaItem);
		return view;

	}

}
