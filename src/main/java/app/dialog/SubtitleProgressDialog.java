/*
 * Shows a progress dialog for one subtitle request. It works in search mode when no SubtitleInfo
 * is given and in download mode when one is. While its view exists it listens on MainThreadBus and
 * reacts only to events for its own request that match its mode. On a match it dismisses itself
 * and the dialogs tracked by AlertDialogWrapper. Search results open a SubtitleSearchResultDialog
 * or show a failure toast, and a finished download is added to the media store, recorded with
 * SubtitleLoader and announced by toast.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.graphics.drawable.DrawableCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.video.activity.VideoPlayActivity;

import com.squareup.otto.Subscribe;
import com.prisario.base.activity.BaseDialogFragment;
import cache.AlertDialogWrapper;
import app.event.MainThreadBus;
import subtitleevent.SubtitleDownloadEvent;
import subtitleevent.SubtitleSearchEvent;
import app.playback.VideoController;
import subtitle.SubtitleLoader;
import skin.Theme;
import skin.ThemeManager;
import app.storage.VideoHelper;
import util.ListUtils;
import util.Logger;
import util.ObjectUtils;
import util.ToastUtil;

import java.util.ArrayList;

public class SubtitleProgressDialog extends BaseDialogFragment {

    private SubtitleRequest request;
    private SubtitleInfo info;
    /**
     * True only in download mode; in search mode, back presses, outside taps and cancel are all
     * blocked.
     */
    private boolean cancelable;

    /**
     * info may be null; it is stored and read back as null, which selects search mode.
     */
    public static SubtitleProgressDialog newInstance(SubtitleRequest subtitleRequest, SubtitleInfo info) {
        SubtitleProgressDialog subtitleProgressDialog = new SubtitleProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("SubtitleRequest", subtitleRequest);
        bundle.putParcelable("SubtitleInfo", info);
        subtitleProgressDialog.setArguments(bundle);
        return subtitleProgressDialog;
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        // Tints the progress drawable of the view tagged "subtitleProgressBar"; a bar without a
        // progress drawable is left as it is.
        if ("subtitleProgressBar".equals(obj)) {
            ProgressBar progressBar = (ProgressBar) view;
            Drawable drawable = progressBar.getProgressDrawable();
            if (drawable != null) {
                Drawable tinted = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(tinted, theme.getThemeColor());
                progressBar.setProgressDrawable(tinted);
            }
        }
        return super.applyTheme(theme, obj, view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        this.request = arguments.getParcelable("SubtitleRequest");
        this.info = arguments.getParcelable("SubtitleInfo");
        // The mode is fixed here from the arguments, and onStart reads it to configure the dialog.
        this.cancelable = info != null;
        View view = inflater.inflate(R.layout.video_dialog_subtitle_progress, null);
        ThemeManager.getInstance().applyTheme(view, this);
        MainThreadBus.getInstance().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        MainThreadBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            // In search mode the key listener returns true for back, which consumes the key; in
            // download mode no listener is set.
            dialog.setOnKeyListener(cancelable ? null : (dialogInterface, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_BACK);
        }
    }

    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadEvent subtitleDownloadEvent) {
        // Only download-mode dialogs react, and only to the event whose request equals theirs
        // under ObjectUtils.equals; events for other requests are ignored.
        if (info != null && ObjectUtils.equals(request, subtitleDownloadEvent.getRequest())) {
            // The dialog is dismissed before the result is handled, so it closes even if the media
            // store insert below fails.
            dismissAllowingStateLoss();
            hideProgress();
            // A null path is treated as a failed download.
            String path = subtitleDownloadEvent.getPath();
            if (path != null) {
                // Inserts the file into the external files table with no media type and the
                // current time in seconds, then broadcasts a scan for the returned uri; any
                // exception is logged and the steps after the catch still run.
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("title", info.getTitle());
                    contentValues.put("date_added", (System.currentTimeMillis() / 1000));
                    contentValues.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
                    contentValues.put("_data", path);
                    Uri uri = this.activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), contentValues);
                    this.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                } catch (Exception e) {
                    Logger.error("VideoDialogSubtitle", e);
                }
                // Records the downloaded file against the request's media path, even when the
                // media store insert failed.
                SubtitleLoader.saveDownloaded(subtitleDownloadEvent.getRequest().getMediaPath(), path);
                // The title in the toast comes from the event's info, not from this dialog's info
                // field.
                ToastUtil.show(this.activity, this.activity.getString(R.string.video_subtitle_download_succeed, subtitleDownloadEvent.getInfo().getTitle()));
                return;
            }
            ToastUtil.show(this.activity, this.activity.getString(R.string.video_subtitle_download_failed, subtitleDownloadEvent.getInfo().getTitle()));
        }
    }

    @Subscribe
    public void onSubtitleSearchResult(SubtitleSearchEvent subtitleSearchEvent) {
        // Mirrors the download check: only search-mode dialogs with the matching request respond.
        if (info == null && ObjectUtils.equals(request, subtitleSearchEvent.getRequest())) {
            dismissAllowingStateLoss();
            hideProgress();
            ArrayList results = subtitleSearchEvent.getResults();
            if (ListUtils.size(results) > 0) {
                SubtitleSearchResultDialog resultDialog = SubtitleSearchResultDialog.newInstance(subtitleSearchEvent.getRequest(), results);
                // Committed allowing state loss, so the results dialog is added even after the
                // activity has saved its state.
                this.activity.getSupportFragmentManager().beginTransaction().add(resultDialog, null).commitAllowingStateLoss();
                return;
            }
            // The failure toast differs according to whether the network is connected.
            if (VideoHelper.isNetworkConnected(this.activity)) {
                ToastUtil.show(this.activity, R.string.video_subtitle_search_failed2);
            } else {
                ToastUtil.show(this.activity, R.string.video_subtitle_search_failed1);
            }
            // With no results, playback is resumed here; with results, the results dialog's
            // onDismiss decides instead.
            if ((this.activity instanceof VideoPlayActivity) && ((VideoPlayActivity) this.activity).isResumeAfterDialog()) {
                VideoController.getInstance().playOrToggle();
            }
        }
    }

    /**
     * Dismisses every dialog tracked by AlertDialogWrapper, not only this fragment.
     */
    public void hideProgress() {
        AlertDialogWrapper.dismissAll();
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return new ColorDrawable(0);
    }
}
