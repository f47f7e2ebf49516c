/*
 * Formats timestamps, restricts what can be typed into a rename field, and shares one video file
 * through an ACTION_SEND intent. Rename setup installs a length filter, a forbidden-character
 * filter and a text watcher on the same EditText; the length filter and the watcher share the
 * 120-character limit. Sharing uses a file-provider content URI on Android N and later and a file
 * URI otherwise. Any failure while sharing is logged and shown as a toast.
 */
package app.storage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.ezmusicplayer.demo.R;

import util.Logger;
import util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public abstract class VideoFileHelper {

    public static String formatDateTime(long millis) {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe; it uses
        // the default locale and time zone, so 0 millis prints as 1970-01-01 00:00:00 only in UTC.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(millis));
    }

    public static void setupRenameFilter(EditText editText, Context context) {
        // The filters run in array order on every insertion: the first caps the text at 120
        // characters and the second rejects reserved characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(120), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only the inserted range is checked; returning "" drops the whole insertion, so
                // pasting "a.b" inserts nothing, while returning null accepts the text unchanged.
                if (Pattern.compile("[\\\\/:*?\"\\.<>|]").matcher(source.subSequence(start, end).toString()).find()) {
                    ToastUtil.show(context, String.format(context.getString(R.string.video_rename_input_fliter), "[\\\\/:*?\"\\.<>|]"));
                    return "";
                }
                return null;
            }
        }});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires after any change that leaves the text at 120 characters or more, so the
                // toast can repeat while the field stays full.
                if (s.length() >= 120) {
                    ToastUtil.show(context, R.string.video_input_so_long_tips);
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    public static void shareVideo(Context activity, String path) {
        try {
            File videoFile = new File(path);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            // NEW_TASK is required when the context passed in is not an Activity.
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri videoUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                videoUri = FileProvider.getUriForFile(activity,
                        activity.getString(R.string.file_provider_name), videoFile);
                // Lets the receiving app open the content URI that the provider hands out.
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // Before N, or if the provider returned null, a plain file URI is used instead.
            if (videoUri == null) {
                videoUri = Uri.fromFile(videoFile);
            }
            sharingIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            sharingIntent.setType("video/*");
            activity.startActivity(sharingIntent);
        } catch (Exception e) {
            Logger.error("Share", e);
            ToastUtil.show(activity, R.string.video_share_failed, 0);
        }
    }

}
