/*
 * Full-screen, touch-consuming overlay that previews a captured video frame and offers close, save
 * and share. showCapture rejects a null bitmap with a toast. Otherwise it shows the overlay, which
 * records whether playback was running and pauses it, then displays the bitmap. Saving writes a
 * PNG on a background executor and hides the overlay on the main thread after success. Sharing
 * inserts the image into MediaStore and opens a chooser. hide clears the image and resumes
 * playback if it was playing at show time, and the bottom bar's margin follows the orientation.
 */
package app.video.overlay;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.playback.VideoController;

import com.ezmusicplayer.demo.R;
import com.prisario.video.activity.VideoPlayActivity;

import manager.MediaEventBus;
import common.NavBarUtil;

import executor.BackgroundExecutor;

import skin.Theme;

import util.DateFormatUtils;
import util.DensityUtil;
import util.FileUtils;
import util.IoUtils;
import util.Logger;
import util.MainHandler;
import util.ToastUtil;

import java.io.FileOutputStream;

public class CaptureOverlay extends BaseOverlay implements View.OnClickListener {

    private ImageView imageView;
    private Bitmap bitmap;
    private LinearLayout bottomLayout;

    private boolean wasPlaying = false;


    public CaptureOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    private void saveScreenshot(final Bitmap bitmap) {
        // The prefix string is read here on the calling thread, before the work moves to the
        // executor.
        final String saveTo = activity.getString(R.string.video_save_to);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                FileOutputStream fos = null;
                try {
                    // The name is the current time to the second, so two saves within one second
                    // produce the same path.
                    String fileName = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd_HH-mm-ss") + ".png";
                    String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Screenshots/" + fileName;

                    FileUtils.createFile(fullPath, true);
                    fos = new FileOutputStream(fullPath);

                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                    // The event is sent only after the PNG has been written to the stream.
                    MediaEventBus.getInstance().notifyAdded(fullPath);

                    ToastUtil.show(activity, saveTo + fullPath);

                    // hide changes views and resumes playback, so it is posted to the main thread
                    // instead of running on the executor thread.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            hide();
                        }
                    });


                } catch (Exception e) {
                    Logger.error("CaptureOverlay", e);
                    // On failure the overlay stays open, so the user can retry or share.
                    ToastUtil.show(activity, R.string.video_screenshot_failed);
                } finally {
                    // Closes the stream whether or not writing succeeded; it is still null if the
                    // failure came before it was opened.
                    IoUtils.closeQuietly(fos);
                }


            }
        });
    }

    private void shareScreenshot(final Bitmap bitmap) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // insertImage returns the new image's content URI as a string, and that URI is
                    // attached as the shared stream.
                    Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null));
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent = Intent.createChooser(shareIntent, activity.getString(R.string.share));
                    activity.startActivity(shareIntent);
                } catch (Exception e) {
                    Logger.error("CaptureOverlay", e);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // 把播放状态记下来
        wasPlaying = VideoController.getInstance().isPlaying();
        // 如果正在播放就暂停
        if (wasPlaying) {
            VideoController.getInstance().stopPlayback();
        }
    }

    @Override
    protected View createView() {

        View view = activity.getLayoutInflater().inflate(R.layout.video_overlay_capture, null);
        imageView = view.findViewById(R.id.video_capture_image);
        bottomLayout = view.findViewById(R.id.layout_capture_bottom);
        // Close, share and save all go to onClick, which picks the action by view id.
        view.findViewById(R.id.video_capture_close).setOnClickListener(this);

        view.findViewById(R.id.video_capture_share).setOnClickListener(this);
        view.findViewById(R.id.video_capture_save).setOnClickListener(this);
        updateBottomMargin(bottomLayout);
        return view;
    }

    public void hide() {
        super.hide();
        // Only the overlay's reference is dropped; a save or share already started keeps its own
        // reference through the argument.
        bitmap = null;
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
        // 恢复播放
        if (wasPlaying) {
            VideoController.getInstance().playOrToggle();
        }
    }


    protected boolean shouldInterceptTouch() {
        return true;
    }


    @Override
    public boolean applyTheme(Theme theme, Object item, View view) {
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_capture_close:
                hide();
                break;
            case R.id.video_capture_save:
                // Uses the bitmap from the last showCapture; after hide it is null.
                saveScreenshot(bitmap);
                break;
            case R.id.video_capture_share:
                shareScreenshot(bitmap);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bottomLayout != null) {
            updateBottomMargin(bottomLayout);
        }
    }

    public void showCapture(Bitmap bitmap) {

        // A null bitmap leaves the overlay hidden and playback untouched.
        if (bitmap == null) {
            ToastUtil.show(activity, R.string.video_cut_error);
            return;
        }
        // show comes first so imageView exists before the bitmap is set.
        show();
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    public void updateBottomMargin(LinearLayout bottomLayout) {

        boolean isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The cast requires the bottom bar's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
        // 竖屏：取底部导航栏高度 + 24dp, 横屏：仅保留 24dp
        params.bottomMargin = isPortrait ? NavBarUtil.getNavBarHeight(activity) + DensityUtil.dp2px(activity, 24) : DensityUtil.dp2px(activity, 24);
        bottomLayout.setLayoutParams(params);
    }

}
