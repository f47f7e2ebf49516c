/*
 * Lists the subtitle search results for a request and lets the user pick one and start its
 * download. The result list and the request come from the fragment arguments. The row holders
 * share the dialog's selected field: tapping a row makes its item the selection and rebinds every
 * row, so only matching rows show as selected. Confirm with a selection dismisses this dialog and
 * adds a download-mode SubtitleProgressDialog for the same request and item. It then starts
 * SubtitleDownloader writing into the Subtitles folder under the storage root.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.video.activity.VideoPlayActivity;

import com.prisario.base.activity.BaseDialogFragment;
import common.StorageDirs;
import util.MusicFileChecker;
import app.playback.VideoController;
import helper.TimeFormatter;
import skin.Theme;
import skin.ThemeManager;
import app.subtitle.SubtitleDownloader;
import util.AppHolder;
import util.ColorUtils;
import util.ListUtils;
import util.ObjectUtils;
import util.ScreenUtil;
import util.ToastUtil;
import widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SubtitleSearchResultDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Raw list of SubtitleInfo read from the arguments; both the adapter count and row binding
     * read it.
     */
    private List results;
    private ResultAdapter adapter;
    /**
     * Null until a row is tapped; confirm refuses to proceed while it is null.
     */
    private SubtitleInfo selected;
    private SubtitleRequest request;

    /**
     * The results travel as a parcelable array list, so every element must be Parcelable.
     */
    public static SubtitleSearchResultDialog newInstance(SubtitleRequest request, ArrayList results) {
        SubtitleSearchResultDialog subtitleSearchResultDialog = new SubtitleSearchResultDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("request", request);
        bundle.putParcelableArrayList("list", results);
        subtitleSearchResultDialog.setArguments(bundle);
        return subtitleSearchResultDialog;
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // Fewer than 5 results wraps the content; otherwise the width is 80% of the
        // screen. The adapter must already be set by onCreateView.
        return adapter.getItemCount() < 5 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (ScreenUtil.getScreenWidth(this.activity) * 0.8f);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.subtitle_cancel:
                dismissAllowingStateLoss();
                return;
            case R.id.subtitle_confirm:
                // Without a selection, a toast is shown and the dialog stays open.
                if (selected != null) {
                    dismissAllowingStateLoss();
                    // Passing the selected info puts the progress dialog in download mode, where
                    // it waits for the download event of this request.
                    SubtitleProgressDialog progressDialog = SubtitleProgressDialog.newInstance(request, selected);
                    this.activity.getSupportFragmentManager().beginTransaction().add(progressDialog, null).commitAllowingStateLoss();
                    // The target folder is the "Subtitles" child of StorageDirs.ROOT.
                    SubtitleDownloader.downloadSubtitle(request, selected, MusicFileChecker.getChildPath(StorageDirs.ROOT, "Subtitles"));
                    // The loading message is shown on the top activity reported by AppHolder, not
                    // on this dialog's activity field.
                    showToast(AppHolder.getInstance().getTopActivity(), getString(R.string.video_subtitle_downloading));
                    return;
                } else {
                    ToastUtil.show(this.activity, R.string.video_select_videos_is_blank);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Results are read before the adapter is created, because getItemCount reads this field.
        results = getArguments().getParcelableArrayList("list");
        request = getArguments().getParcelable("request");
        View inflate = layoutInflater.inflate(R.layout.video_dialog_subtitle_search_result, null);
        RecyclerView recyclerView = inflate.findViewById(R.id.subtitle_search_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter = new ResultAdapter(layoutInflater));
        inflate.findViewById(R.id.subtitle_cancel).setOnClickListener(this);
        inflate.findViewById(R.id.subtitle_confirm).setOnClickListener(this);
        // The theme is applied without a hook object, unlike in the download dialog.
        ThemeManager.getInstance().applyTheme(inflate);
        return inflate;
    }

    /**
     * Any dismissal, including the one on confirm, resumes playback when the player was playing
     * before the dialog opened.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if ((this.activity instanceof VideoPlayActivity) && ((VideoPlayActivity) this.activity).isResumeAfterDialog()) {
            VideoController.getInstance().playOrToggle();
        }
    }

    /**
     * Shows a LoadingDialog carrying the message, as SubtitleDownloadDialog.showToast does.
     */
    public void showToast(Activity context, String msg) {
        LoadingDialog.show(context, msg);
    }

    /**
     * Adapter over the outer results field; holders are inflated from the item layout and bound by
     * position.
     */
    private class ResultAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;

        public ResultAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
        }

        /**
         * Each element is cast to SubtitleInfo, so an element of another type would throw
         * ClassCastException here.
         */
        public void bindHolder(ResultHolder holerHolder, int i) {
            holerHolder.bind((SubtitleInfo) results.get(i));
        }

        @Override
        public ResultHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new SubtitleSearchResultDialog.ResultHolder(this.inflater.inflate(R.layout.video_dialog_subtitle_search_result_item, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(results);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindHolder((ResultHolder) viewHolder, i);
        }
    }

    /**
     * Row holder that keeps the SubtitleInfo it was last bound to, so its click and selection
     * state refer to that item.
     */
    private class ResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView selectView;
        private SubtitleInfo subtitle;
        private TextView nameView;

        public ResultHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.search_result_item_name);
            this.selectView = view.findViewById(R.id.search_result_item_select);
            view.setOnClickListener(this);
            Theme currentTheme = ThemeManager.getInstance().getCurrentTheme();
            this.nameView.setTextColor(currentTheme.getTextColor());
            // The select icon tint is a color state list built from the text color for the theme's
            // lightness and the theme color.
            ImageViewCompat.setImageTintList(this.selectView, ColorUtils.createColorStateList(skin.ColorUtils.getTextColor(currentTheme.isLightTheme()), currentTheme.getThemeColor()));
        }

        /**
         * Example: title "Movie", language "English" and a size formatted as "20 KB" give "Movie
         * English,20 KB"; the hint-color span runs from index 5 to 19, covering everything after
         * the title.
         */
        private CharSequence buildDisplayText(SubtitleInfo info) {
            String title = info.getTitle();
            String sb = " " +
                    info.getLanguageName() +
                    "," +
                    TimeFormatter.formatSize(this.itemView.getContext(), info.getSize());
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title + sb);
            Theme currentTheme = ThemeManager.getInstance().getCurrentTheme();
            spannableStringBuilder.setSpan(new ForegroundColorSpan(currentTheme.getHintColor()), title.length(), title.length() + sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableStringBuilder;
        }

        private void refreshSelection() {
            // The row counts as selected when its item equals the dialog's selected item under
            // ObjectUtils.equals.
            this.selectView.setSelected(ObjectUtils.equals(selected, subtitle));
        }

        public void bind(SubtitleInfo info) {
            subtitle = info;
            nameView.setText(buildDisplayText(info));
            refreshSelection();
        }

        @Override
        public void onClick(View view) {
            // Tapping the already selected row does nothing, so a selection cannot be cleared this
            // way.
            if (!ObjectUtils.equals(selected, subtitle)) {
                selected = subtitle;
                // Notifies every row with a payload; the two-argument onBindViewHolder ignores
                // payloads, so each visible row is rebound and refreshSelection updates its icon.
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateState");
            }
        }
    }

}
