/*
 * Shows a dialog with the details of one media item: title, duration, size, resolution,
 * modification time, path, and one line each for the video and audio streams. newInstance packs
 * the item and a hidden flag into the arguments, and onCreateView reads them back before it fills
 * any view, so the dialog is meant to be created through newInstance. The stream lines come from
 * fillStreamInfo, which probes the file with MediaMetadataRetriever and MediaExtractor and writes
 * into a two-slot array, slot 0 for video and slot 1 for audio. buildVideoInfo and buildAudioInfo
 * turn codec names and numbers into comma-separated strings, and the confirm button dismisses the
 * dialog.
 */
package app.dialog;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.AESUtil;

import app.storage.VideoFileHelper;
import common.MediaSourceHelper;
import helper.TimeFormatter;
import skin.ThemeManager;
import util.Logger;
import util.ViewUtils;

import com.prisario.base.activity.BaseDialogFragment;

import java.io.File;
import java.io.IOException;

public class MediaItemInfoDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Set from the arguments in onCreateView; every later step reads it, fillStreamInfo included.
     */
    private MediaItem mediaItem;
    /**
     * When true, the path line shows the file name after AESUtil.decrypt rather than the stored
     * path.
     */
    private boolean hideVideo;

    /**
     * 创建视频信息窗口的新实例
     *
     * @param video 视频信息
     * @return 视频信息窗口的新实例
     */
    public static MediaItemInfoDialog newInstance(MediaItem video, boolean isHideVideo) {
        MediaItemInfoDialog fragment = new MediaItemInfoDialog();
        Bundle bundle = new Bundle();

        // These keys must match the ones read back in onCreateView, or the fields stay at their
        // defaults.
        bundle.putParcelable("video", video);
        bundle.putBoolean("isHideVideo", isHideVideo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fields are filled only when arguments exist; every read of mediaItem below depends
        // on newInstance having supplied one.
        if (getArguments() != null) {
            mediaItem = getArguments().getParcelable("video");
            hideVideo = getArguments().getBoolean("isHideVideo");
        }

        View root = inflater.inflate(R.layout.video_dialog_video_info, container, false);

        TextView tvName = root.findViewById(R.id.tv_video_info_name);
        TextView tvDuration = root.findViewById(R.id.tv_video_info_duration);
        TextView tvSize = root.findViewById(R.id.tv_video_info_size);
        TextView tvResolution = root.findViewById(R.id.tv_video_info_resolution);
        TextView tvModify = root.findViewById(R.id.tv_video_info_modify);
        TextView tvPath = root.findViewById(R.id.tv_video_info_path);

        TextView btnConfirm = root.findViewById(R.id.confirm);
        LinearLayout llVideoStream = root.findViewById(R.id.ll_stream1);
        LinearLayout llAudioStream = root.findViewById(R.id.ll_stream2);
        TextView tvVideoStream = root.findViewById(R.id.tv_video_info_stream1);
        TextView tvAudioStream = root.findViewById(R.id.tv_video_info_stream2);

        ViewUtils.setBackground(btnConfirm, context.getResources().getDrawable(R.drawable.video_selector_item_bg));
        btnConfirm.setOnClickListener(this);
        // An empty or null title shows the unknown text instead.
        if (TextUtils.isEmpty(mediaItem.getTitle())) {
            tvName.setText(R.string.video_unknown);
        } else {
            tvName.setText(mediaItem.getTitle());
        }
        // The duration is formatted as a time. 0 counts as unknown.
        if (mediaItem.getDuration() == 0) {
            tvDuration.setText(R.string.video_unknown);
        } else {
            tvDuration.setText(TimeFormatter.formatTime(mediaItem.getDuration()));
        }
        // A size of 0 falls back to the length of the file on disk. File.length reports 0
        // when the file is missing.
        if (mediaItem.getSize() == 0) {
            tvSize.setText(TimeFormatter.formatSize(context, (new File(mediaItem.getPath())).length()));
        } else {
            tvSize.setText(TimeFormatter.formatSize(context, mediaItem.getSize()));
        }
        // The text is unknown only when both sides are 0, so an item with width 1920 and height 0
        // still prints "1920 x 0".
        if (mediaItem.getWidth() == 0 && mediaItem.getHeight() == 0) {
            tvResolution.setText(R.string.video_unknown);
        } else {
            tvResolution.setText("" + mediaItem.getWidth() + " x " + mediaItem.getHeight());
        }
        // The modification time is read from the file on disk, not from the item;
        // File.lastModified gives 0 for a missing file.
        tvModify.setText(VideoFileHelper.formatDateTime((new File(mediaItem.getPath())).lastModified()));
        // For hidden items, the file name shown is passed through AESUtil.decrypt and rejoined to
        // the real parent folder. Otherwise the stored path is shown as is.
        if (hideVideo) {
            File file = new File(mediaItem.getPath());
            String name = AESUtil.decrypt(file.getName());
            tvPath.setText(file.getParent() + File.separator + name);
        } else {
            tvPath.setText(mediaItem.getPath());
        }

        // Both slots start null, and any slot that fillStreamInfo leaves null hides its row, so a
        // failed probe hides both stream rows.
        String[] streamInfo = new String[]{null, null};
        fillStreamInfo(streamInfo);
        if (streamInfo[0] == null) {
            llVideoStream.setVisibility(View.GONE);
        } else {
            tvVideoStream.setText(streamInfo[0]);
        }
        if (streamInfo[1] == null) {
            llAudioStream.setVisibility(View.GONE);
        } else {
            tvAudioStream.setText(streamInfo[1]);
        }
        // The theme is applied last, after every text and visibility change, so it reaches the
        // finished view tree.
        ThemeManager.getInstance().applyTheme(root);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered with this listener. dismissAllowingStateLoss also
        // closes the dialog after the host has saved its state.
        dismissAllowingStateLoss();
    }

    /**
     * Reads the container's total bitrate from the retriever and the per-track formats from the
     * extractor, then writes a video description to info[0] and an audio one to info[1]. Any
     * exception ends in the catch and leaves the unfilled slots null; causes include zero tracks,
     * a format key that is absent, or a bitrate that parseInt rejects. Both readers are released
     * in finally, whether or not probing succeeded.
     */
    private void fillStreamInfo(String[] info) {
        MediaExtractor mediaExtractor = new MediaExtractor();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            MediaSourceHelper.setDataSource(retriever, mediaItem);
            String totalBitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            MediaSourceHelper.setDataSource(mediaExtractor, mediaItem);
            // With two or more tracks, only tracks 0 and 1 are inspected, video expected first and
            // audio second; if track 0 is not video or track 1 is not audio, that slot stays null.
            if (mediaExtractor.getTrackCount() > 1) {
                MediaFormat format0 = mediaExtractor.getTrackFormat(0);
                MediaFormat format1 = mediaExtractor.getTrackFormat(1);
                String firstMime = format0.getString(MediaFormat.KEY_MIME);
                String secondMime = format1.getString(MediaFormat.KEY_MIME);

                // This is read before the mime checks, so if the second track has no bit-rate key
                // it throws here and neither slot is filled.
                int secondBitrate = format1.getInteger(MediaFormat.KEY_BIT_RATE);
                if (firstMime != null && firstMime.contains("video")) {
                    String codec = videoCodecName(firstMime);
                    int frameRate = format0.getInteger(MediaFormat.KEY_FRAME_RATE);
                    // The video bitrate is what remains after taking the second track's bitrate
                    // from the container total. For example, 2,128,000 − 128,000 = 2,000,000 b/s,
                    // shown as 2000 kb/s after the division below.
                    int videoBitrate = Integer.parseInt(totalBitrate) - secondBitrate;

                    info[0] = buildVideoInfo(codec, videoBitrate / 1000, format0.getInteger(MediaFormat.KEY_WIDTH) + "x" + format0.getInteger(MediaFormat.KEY_HEIGHT), frameRate);
                }
                if (secondMime != null && secondMime.contains("audio")) {
                    info[1] = buildAudioInfo(audioCodecName(secondMime), secondBitrate, format1.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                }
            } else {
                // A single track may be either video or audio; a file that reports zero tracks
                // throws on getTrackFormat(0) and ends in the catch.
                MediaFormat format0 = mediaExtractor.getTrackFormat(0);
                String mime = format0.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.contains("video")) {
                    String codec = videoCodecName(mime);
                    int frameRate = format0.getInteger(MediaFormat.KEY_FRAME_RATE);

                    // With one track, the whole container bitrate is credited to the video stream
                    // because nothing else shares it.
                    info[0] = buildVideoInfo(codec, Integer.parseInt(totalBitrate) / 1000, format0.getInteger(MediaFormat.KEY_WIDTH) + "x" + format0.getInteger(MediaFormat.KEY_HEIGHT), frameRate);
                } else if (mime != null && mime.contains("audio")) {
                    info[1] = buildAudioInfo(audioCodecName(mime), format0.getInteger(MediaFormat.KEY_BIT_RATE), format0.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                }
            }
        } catch (Exception e) {
            if (Logger.enabled)
                e.printStackTrace();
        } finally {
            mediaExtractor.release();
            try {
                retriever.release();
            } catch (IOException e) {
                Logger.error("DialogVideoInfo", e);
            }
        }
    }

    /**
     * Maps known video mime types to short codec names. Any other mime, even one containing
     * "video", falls back to "h264".
     */
    private String videoCodecName(String mime) {
        switch (mime) {
            case MediaFormat.MIMETYPE_VIDEO_AVC:
                return "h264";
            case MediaFormat.MIMETYPE_VIDEO_HEVC:
                return "h265";
            case MediaFormat.MIMETYPE_VIDEO_MPEG2:
                return "mpeg2";
            case MediaFormat.MIMETYPE_VIDEO_H263:
                return "h263";
            case MediaFormat.MIMETYPE_VIDEO_MPEG4:
                return "mpeg4";
            case MediaFormat.MIMETYPE_VIDEO_VP8:
                return "vp8";
            case MediaFormat.MIMETYPE_VIDEO_VP9:
                return "vp9";
            case MediaFormat.MIMETYPE_VIDEO_AV1:
                return "av1";
        }
        return "h264";
    }

    /**
     * Maps audio mime types to short names. Both G.711 variants share one name, and so do both
     * E-AC-3 variants; AMR narrowband shows as "3gp", and unlisted types fall back to "aac".
     */
    private String audioCodecName(String mime) {
        switch (mime) {
            case MediaFormat.MIMETYPE_AUDIO_AAC:
                return "aac";
            case MediaFormat.MIMETYPE_AUDIO_VORBIS:
                return "vorbis";
            case MediaFormat.MIMETYPE_AUDIO_OPUS:
                return "opus";
            case MediaFormat.MIMETYPE_AUDIO_RAW:
                return "raw";
            case MediaFormat.MIMETYPE_AUDIO_FLAC:
                return "flac";
            case MediaFormat.MIMETYPE_AUDIO_MSGSM:
                return "gsm";
            case MediaFormat.MIMETYPE_AUDIO_MPEG:
                return "mpeg";
            case MediaFormat.MIMETYPE_AUDIO_G711_ALAW:
            case MediaFormat.MIMETYPE_AUDIO_G711_MLAW:
                return "g711";
            case MediaFormat.MIMETYPE_AUDIO_AC3:
                return "ac3";
            case MediaFormat.MIMETYPE_AUDIO_EAC3_JOC:
            case MediaFormat.MIMETYPE_AUDIO_EAC3:
                return "eac3";
            case MediaFormat.MIMETYPE_AUDIO_AMR_WB:
                return "amr";
            case MediaFormat.MIMETYPE_AUDIO_AC4:
                return "ac4";
            case MediaFormat.MIMETYPE_AUDIO_QCELP:
                return "qcelp";
            case MediaFormat.MIMETYPE_AUDIO_SCRAMBLED:
                return "scrambled";
            case MediaFormat.MIMETYPE_AUDIO_AMR_NB:
                return "3gp";
            case MediaFormat.MIMETYPE_VIDEO_H263:
                return "h263";
        }
        return "aac";
    }

    /**
     * The bitrate must already be in kb/s because fillStreamInfo divides by 1000 before calling.
     * Example output: "VIDEO,h264,2000kb/s,1920x1080,30fps".
     */
    private String buildVideoInfo(String codec, int bitrate, String resolution, int frameRate) {
        return "VIDEO" + "," +
                codec + "," +
                bitrate + "kb/s" + "," +
                resolution + "," +
                frameRate + "fps";
    }

    /**
     * Takes the bitrate in b/s and divides it here, so 128000 becomes "AUDIO,aac,128kb/s,44100Hz";
     * integer division drops any remainder below 1000.
     */
    private String buildAudioInfo(String codec, int bitrate, int sampleRate) {
        return "AUDIO" + "," +
                codec + "," +
                bitrate / 1000 + "kb/s" + "," +
                sampleRate + "Hz";
    }
}
