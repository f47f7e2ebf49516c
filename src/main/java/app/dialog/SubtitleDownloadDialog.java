/*
 * Collects a subtitle search keyword for a media item, pre-filled from its title, together with
 * the saved subtitle languages, and starts a search. On confirm it builds a SubtitleRequest, shows
 * a SubtitleProgressDialog for that request, asks SubtitleDownloader to search, and dismisses
 * itself without resuming playback. The language line is rebuilt from LanguageChangeEvent posts
 * received over MainThreadBus. The dialog registers on the bus at the end of onCreateView and
 * unregisters in onDestroyView. The theme hook tints the keyword field and plain views according
 * to the tag object each one is themed with.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.video.activity.VideoPlayActivity;
import com.prisario.video.view.VideoAutoClearEditText;
import com.lb.country.Language;

import com.squareup.otto.Subscribe;
import com.prisario.base.activity.BaseDialog;
import common.ImageUtil;
import app.event.MainThreadBus;
import message.LanguageChangeEvent;
import app.playback.VideoController;
import skin.Theme;
import skin.ThemeManager;
import span.LinkSpan;
import app.subtitle.SubtitleDownloader;
import app.subtitle.SubtitleLanguages;
import util.ColorUtils;
import util.EditTextLimiter;
import util.Logger;
import util.ToastUtil;
import util.ViewUtils;
import widget.LoadingDialog;

import java.util.List;

public class SubtitleDownloadDialog extends BaseDialog implements View.OnClickListener {

    private TextView searchFromText;
    private TextView languageText;
    private VideoAutoClearEditText editText;
    private MediaItem mediaItem;
    /**
     * Raw list of Language objects, set by onSubtitleLanguageChanged and passed into the request
     * on confirm; onCreateView fills it once, so it is set before any button can be pressed.
     */
    private List languages;
    /**
     * Set to false just before the confirm dismissal; onDismiss reads it to decide whether
     * playback may resume.
     */
    private boolean stopOnDismiss = true;

    /**
     * The media item is stored under the "video" key so onCreateView can read it back, including
     * after the fragment is recreated.
     */
    public static SubtitleDownloadDialog newInstance(MediaItem mediaItem) {
        SubtitleDownloadDialog subtitleDownloadDialog = new SubtitleDownloadDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", mediaItem);
        subtitleDownloadDialog.setArguments(bundle);
        return subtitleDownloadDialog;
    }

    /**
     * Builds the "search from" line with a themed LinkSpan over the site name, with this dialog as
     * the span's click listener. If the localized string lacks the site name, indexOf returns -1
     * and the span is placed from the start of the text instead.
     */
    private CharSequence buildSearchFromLink() {
        String str = getContext().getResources().getString(R.string.video_subtitle_search_from, "www.opensubtitles.org");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        LinkSpan linkSpan = new LinkSpan(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        linkSpan.setClickListener(this);
        int indexOf = str.indexOf("www.opensubtitles.org");
        if (indexOf < 0) {
            indexOf = 0;
        }
        // 21 is the length of the site name
        spannableStringBuilder.setSpan(linkSpan, indexOf, indexOf + 21, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Despite its name, this shows a LoadingDialog carrying the message rather than a toast.
     */
    public void showToast(Activity context, String msg) {
        LoadingDialog.show(context, msg);
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        // The tag object passed by ThemeManager picks the branch: "dialogEditText" gets a
        // background tint that changes with focus, plus themed text, highlight, hint, link and
        // cursor colors.
        if ("dialogEditText".equals(obj)) {
            Drawable drawable1 = DrawableCompat.wrap(view.getBackground());
            DrawableCompat.setTintList(drawable1, new ColorStateList(new int[][]{new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, ColorUtils.UNFOCUSED_STATE}, new int[]{theme.getThemeColor(), -3355444}));
            ViewUtils.setBackground(view, drawable1);
            EditText editText = (EditText) view;
            editText.setTextColor(theme.getTextColor());
            editText.setHighlightColor(theme.getThemeColor());
            editText.setHintTextColor(theme.getHintColor());
            editText.setLinkTextColor(theme.getThemeColor());
            ImageUtil.setCursorColor(editText, theme.getThemeColor());
        } else if ("dialogView".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getThemeColor());
            } else if (view instanceof EditText) {
                EditText editText1 = (EditText) view;
                editText1.setTextColor(theme.getTextColor());
                editText1.setHighlightColor(theme.getHintColor());
                editText1.setHintTextColor(theme.getHintColor());
            }
        }
        // The base class is consulted in every case, and its return value is passed through.
        return super.applyTheme(theme, obj, view);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Handles the two buttons and the two link lines by view id; any other id is ignored.
        switch (view.getId()) {
            case R.id.subtitle_cancel:
                dismissAllowingStateLoss();
                return;
            case R.id.subtitle_confirm:
                // The keyword is read through EditTextLimiter; an empty result shows an input
                // error toast and keeps the dialog open.
                String text = EditTextLimiter.getText(editText, true);
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.show(this.activity, R.string.video_equize_edit_input_error);
                    return;
                }
                // The request carries the media item, the languages last received and the keyword.
                SubtitleRequest subtitleRequest = new SubtitleRequest().setMediaItem(mediaItem).setLanguages(languages).setKeyword(text).setSource("YOUR_APP_ID");
                // The progress dialog is given no SubtitleInfo, which puts it in search mode,
                // where it cannot be canceled and it waits for the search event of this request.
                SubtitleProgressDialog.newInstance(subtitleRequest, null).show(getHostFragmentManager(), null);
                SubtitleDownloader.searchSubtitles(subtitleRequest);
                showToast(this.activity, getString(R.string.video_subtitle_searching));
                // Cleared before dismissing so that the onDismiss that follows sees it.
                stopOnDismiss = false;
                dismissAllowingStateLoss();
                return;
            // Opens the language picker; the displayed language line changes only when a
            // LanguageChangeEvent arrives at onSubtitleLanguageChanged.
            case R.id.subtitle_language:
                SubtitleLanguageDialog.newInstance().show(getHostFragmentManager(), null);
                languageText.setText(languageText.getText());
                return;
            case R.id.subtitle_search_from:
                searchFromText.setText(searchFromText.getText());
                // Opens the site in an external activity; if starting it throws, the exception is
                // swallowed and only logged when Logger is enabled.
                Uri parse = Uri.parse("https://www.opensubtitles.org");
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                intent.putExtra("com.android.browser.application_id", ((BMusicActivity) this.activity).getPackageName());
                try {
                    ((BMusicActivity) this.activity).startActivity(intent);
                    return;
                } catch (Exception e) {
                    if (Logger.enabled) {
                        Logger.debug("Exception", e.toString());
                        return;
                    } else {
                        return;
                    }
                }
            default:
                return;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super, so no bus event can reach views that are being torn down.
        MainThreadBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Resumes playback after cancel or outside dismissal when the player was playing before
        // the dialog opened, but not after a confirmed search.
        if ((this.activity instanceof VideoPlayActivity) && stopOnDismiss && ((VideoPlayActivity) this.activity).isResumeAfterDialog()) {
            VideoController.getInstance().playOrToggle();
        }
    }

    @Subscribe
    public void onSubtitleLanguageChanged(LanguageChangeEvent languageChangeEvent) {
        // Example: with a prefix 10 characters long and languages named English and French, the
        // text becomes the prefix plus "English,French", and the span covers indices 10 to 24.
        String str = getContext().getResources().getString(R.string.video_subtitle_language) + ": ";
        int length = str.length();
        // The event's list is kept for the next confirm; an empty list leaves only the prefix and
        // a zero-length span.
        this.languages = languageChangeEvent.getLanguages();
        for (int i = 0; i < languages.size(); i++) {
            str = str + ((Language) languages.get(i)).getName();
            if (i != languages.size() - 1) {
                str = str + ",";
            }
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        LinkSpan linkSpan = new LinkSpan(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        linkSpan.setClickListener(this);
        spannableStringBuilder.setSpan(linkSpan, length, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        languageText.setText(spannableStringBuilder);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Reads back the item stored by newInstance; its title later pre-fills the keyword field.
        mediaItem = getArguments().getParcelable("video");
        View inflate = layoutInflater.inflate(R.layout.video_dialog_subtitle_download, null);
        searchFromText = inflate.findViewById(R.id.subtitle_search_from);
        searchFromText.setMovementMethod(LinkMovementMethod.getInstance());
        searchFromText.setText(buildSearchFromLink());
        languageText = inflate.findViewById(R.id.subtitle_language);
        languageText.setMovementMethod(LinkMovementMethod.getInstance());
        editText = inflate.findViewById(R.id.subtitle_edit);
        // The keyword is limited to 80 characters and pre-filled from the media item's title.
        EditTextLimiter.setMaxLength(editText, 80);
        editText.setText(mediaItem.getTitle());
        inflate.findViewById(R.id.subtitle_cancel).setOnClickListener(this);
        inflate.findViewById(R.id.subtitle_confirm).setOnClickListener(this);
        // The theme is applied with this dialog as the hook, so tagged views reach applyTheme
        // above.
        ThemeManager.getInstance().applyTheme(inflate, this);
        // Fills the language line straight from the saved languages, so languages is set even if
        // no event is ever posted.
        onSubtitleLanguageChanged(new LanguageChangeEvent(SubtitleLanguages.getSavedLanguages()));
        // Registration comes last, after languageText is found, because a delivered event writes
        // to it.
        MainThreadBus.getInstance().register(this);
        return inflate;
    }

}
