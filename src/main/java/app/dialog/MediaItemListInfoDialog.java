/*
 * Shows the count and the combined size of a list of media items passed in the arguments.
 * onCreateView reads the list under the key that newInstance wrote, fills two text views, and
 * wires the confirm button to dismiss.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ezmusicplayer.demo.R;

import common.ImageUtil;
import helper.TimeFormatter;

import app.dialog2.BaseActivityDialog;

import java.util.ArrayList;

/**
 * 获取视频列表详情的Dialog
 */
public class MediaItemListInfoDialog extends BaseActivityDialog implements View.OnClickListener {

    /**
     * A raw list read back from the arguments. ImageUtil.getTotalSize sums it for the size line,
     * which shows both the formatted size and the raw total.
     */
    private ArrayList videos;

    /**
     * 创建视频列表详情的新实例
     *
     * @param mediaSets 媒体文件集合
     * @return 视频列表详情的新实例
     */
    public static MediaItemListInfoDialog newInstance(ArrayList mediaSets) {
        MediaItemListInfoDialog dialog = new MediaItemListInfoDialog();
        Bundle bundle = new Bundle();
        // The key "videos" must match the one read in onCreateView.
        bundle.putParcelableArrayList("videos", mediaSets);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The confirm button is the only view wired to this listener.
        dismiss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_dialog_videos_details, container, false);
        view.findViewById(R.id.video_info_confirm).setOnClickListener(this);
        TextView tvVideoCount = view.findViewById(R.id.tv_videos_count2);
        TextView tvVideoSize = view.findViewById(R.id.tv_videos_size2);
        // Without arguments, the two text views keep whatever the layout gives them.
        if (getArguments() != null) {
            // 获取参数中的媒体集合
            videos = getArguments().getParcelableArrayList("videos");
            // 设置媒体文件的数量
            tvVideoCount.setText(getString(R.string.video_list_videos_count, "" + videos.size()));
            // 设置媒体文件的大小
            tvVideoSize.setText(getString(R.string.videos_details_size, TimeFormatter.formatSize(tvVideoSize.getContext(), ImageUtil.getTotalSize(videos)), "" + ImageUtil.getTotalSize(videos)));
        }
        return view;
    }
}
