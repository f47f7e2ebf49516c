/*
 * Static helpers that build and show the video screens' alert and list dialogs; the class is
 * abstract, declares only static methods and holds no state. Each confirmation dialog (delete,
 * hide, unhide) fills a builder from DialogFactory and acts only from its positive button, handing
 * the items to HiddenMediaHelper. The rename dialogs read an EditText, reject an empty name or one
 * already taken on disk, then pass the old and new paths to HiddenMediaHelper. The settings list
 * dialogs preselect the stored index from SettingsManager, save the clicked position back, and ask
 * VideoSettingsActivity to refresh its label.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.video.activity.VideoSettingsActivity;

import app.playback.MediaItemUtils;
import app.storage.HiddenMediaHelper;
import app.storage.VideoFileHelper;
import app.ui.ThemeApplier;
import cache.AlertDialog;
import cache.AlertDialogWrapper;
import cache.ListDialog;
import common.ImageUtil;
import settings.SettingsManager;
import app.music.DialogFactory;
import skin.ThemeManager;
import permission.PermissionRequester;
import permission.PermissionUtils;
import util.DensityUtil;
import util.DrawableUtils;
import util.EditTextLimiter;
import util.FileUtils;
import util.KeyboardUtils;
import util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频相关的各种Dialog
 */
public abstract class MediaRenameDialog {

    /**
     * 创建删除重复文件的Dialog
     */
    public static void showDeleteDuplicatesDialog(Activity activity, List items) {
        // Only the positive listener calls deleteMedia, so Cancel deletes nothing; the fixed
        // arguments are the same as in showDeleteVideoDialog.
        AlertDialog.AlertDialogBuilder builder = DialogFactory.createAlertBuilder(activity);
        builder.title = activity.getString(R.string.video_delete_duplicate_files_dialog_title);
        builder.message = activity.getString(R.string.video_delete_duplicate_mul_dialog_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HiddenMediaHelper.deleteMedia(activity, items, 1, false, true);
                dialog.dismiss();
            }
        };
        AlertDialog.show(activity, builder);
    }

    /**
     * 创建删除视频的Dialog
     */
    public static void showDeleteVideoDialog(Activity activity, List items) {
        // Same flow and the same delete call as showDeleteDuplicatesDialog; only the message text
        // differs.
        AlertDialog.AlertDialogBuilder builder = DialogFactory.createAlertBuilder(activity);
        builder.title = activity.getString(R.string.video_delete_duplicate_files_dialog_title);
        builder.message = activity.getString(R.string.video_delete_video);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HiddenMediaHelper.deleteMedia(activity, items, 1, false, true);
                dialog.dismiss();
            }
        };
        AlertDialog.show(activity, builder);
    }

    /**
     * 创建取消隐藏某些媒体的Dialog
     */
    public static void showUnhideMediaDialog(Activity activity, ArrayList mediaSets, int isPrivate) {
        // isPrivate is forwarded unchanged to HiddenMediaHelper.unhideMedia when OK is pressed.
        AlertDialog.AlertDialogBuilder builder = DialogFactory.createAlertBuilder(activity);
        builder.title = activity.getString(R.string.video_unhide_media_dialog_title);
        builder.message = activity.getString(R.string.video_unhide_media_dialog_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HiddenMediaHelper.unhideMedia(activity, mediaSets, isPrivate);
                dialog.dismiss();
            }
        };
        AlertDialog.show(activity, builder);
    }

    /**
     * 创建隐藏某些媒体的Dialog
     */
    public static void showHideMediaDialog(Activity activity, ArrayList mediaSets, int isPrivate) {
        // On OK the whole list is hidden; the trailing false fills the slot where
        // showHideVideoDialog passes its hideName flag.
        AlertDialog.AlertDialogBuilder builder = DialogFactory.createAlertBuilder(activity);
        builder.title = activity.getString(R.string.video_hide_media_dialog_title);
        builder.message = activity.getString(R.string.video_hide_media_dialog_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HiddenMediaHelper.hideMedia(activity, mediaSets, isPrivate, false);
                dialog.dismiss();
            }
        };
        AlertDialog.show(activity, builder);
    }

    /**
     * 创建无法播放视频的Dialog
     *
     * @param activity 活动
     */
    public static void showPlayFailedDialog(BaseActivity activity) {
        // Styled with fixed light-on-dark colors instead of the theme. Back-press and outside
        // touches are disabled through the builder flags, so the user must pick a button; the back
        // key itself is handled by keyListener below.
        AlertDialog.AlertDialogBuilder builder = DialogFactory.createAlertBuilder(activity);
        // 设置标题文字颜色
        builder.titleColor = Color.WHITE;
        // 设置内容文字颜色
        builder.messageColor = 0xccffffff;
        // 设置是否可以点击后退键关闭Dialog
        builder.cancelable = false;
        // 设置是否可以触摸Dialog外部关闭Dialog
        builder.canceledOnTouchOutside = false;
        // 设置标题文字尺寸
        builder.titleSize = DensityUtil.sp2px(activity, 16.0F);
        // 设置内容文字尺寸
        builder.messageSize = DensityUtil.sp2px(activity, 14.0F);
        // 设置Dialog背景样式
        builder.background = DrawableUtils.createRoundedDrawable(DensityUtil.dp2px(activity, 16.0F), 0xff262626);
        // 设置按钮颜色
        builder.buttonColor = 0xccffffff;
        // 设置按钮的背景
        builder.buttonBackground = DrawableUtils
                .createRoundSelector(0x0dffffff, 0x33ffffff, 1000.0F);
        builder.title = activity.getString(R.string.video_play_failed);
        builder.message = activity.getString(R.string.video_play_failed_msg);
        builder.positiveText = activity.getString(R.string.settings);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            // The video permission group is requested only when some of it is missing. The
            // answer returns to the activity's onRequestPermissionsResult with request code 12302.
            // The dialog closes but the activity stays open.
            String[] permissions = PermissionUtils.getPermissions(PermissionUtils.GROUP_VIDEO);
            if (!PermissionRequester.hasPermissions(activity, permissions)) {
                ActivityCompat.requestPermissions(activity, permissions, 12302);
            }
            dialog.dismiss();
        };
        // Cancel ends the activity as well as the dialog, unlike the settings button, which leaves
        // the activity open.
        builder.negativeListener = (dialog, which) -> {
            dialog.dismiss();
            activity.finish();
        };
        // Back is consumed and behaves like Cancel; returning false for any other key leaves it to
        // the default handling.
        builder.keyListener = (dialog, which, event) -> {
            if (which == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss();
                activity.finish();
                return true;
            }
            return false;
        };
        AlertDialog.show(activity, builder);
    }

    /**
     * 创建重新命名文件夹的Dialog
     *
     * @param activity 活动
     * @param mediaSet 媒体集合
     */
    public static void showRenameFolderDialog(Activity activity, MediaSet mediaSet) {
        // Inflated without a parent because the builder installs it as the content view.
        View view = LayoutInflater.from(activity).inflate(R.layout.video_layout_rename_folder, null);
        AlertDialog.AlertDialogBuilder builder = DialogFactory.createAlertBuilder(activity);
        builder.contentView = view;
        builder.title = activity.getString(R.string.rename);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.inputType = 37;

        AppCompatEditText editText = view.findViewById(R.id.create_folder_et);
        // The field starts with the set's cover path, and select-all on focus lets the first
        // keystroke replace it.
        editText.setText(mediaSet.getCoverPath());
        ThemeManager.getInstance().addStyler(editText, ThemeApplier.INSTANCE, "TAG_DIALOG_EDIT_TEXT");
        ImageUtil.prepareEditText(editText, activity);
        editText.setSelectAllOnFocus(true);
        KeyboardUtils.showKeyboard(editText, activity);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty input shows a toast and returns without dismissing.
                String name = EditTextLimiter.getText(editText, false);
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(activity, R.string.video_folder_name_null);
                    return;
                }
                String name1 = mediaSet.getName();
                // The set's name is used as the folder path, and its parent joined with the typed
                // name gives the target. For example, /sdcard/Movies/Old with "New" typed becomes
                // /sdcard/Movies/New.
                String name2 = new File(name1).getParent() + File.separator + name;
                // If a file or folder already exists at the target, the method shows a toast and
                // returns, so the existing entry is not overwritten.
                if (new File(name2).exists()) {
                    ToastUtil.show(activity, R.string.name_exist);
                    return;
                }
                HiddenMediaHelper.renameFolderMedia(activity, name1, name2);
                dialog.dismiss();
            }
        };
        AlertDialog.show(activity, builder);
    }

    /**
     * 创建恢复播放设置的Dialog
     *
     * @param activity 视频设置活动
     */
    public static void showResumePlayDialog(VideoSettingsActivity activity) {
        // 创建一个列表类型的Dialog
        ListDialog.Builder builder = DialogFactory.createListBuilder(activity);
        // 设置标题
        builder.title = activity.getString(R.string.video_setting_resume_play);
        // 创建含有数据的列表
        List<String> list = new ArrayList<>(3);
        // Order matters here: the clicked position is stored as the resume mode, and the stored
        // mode becomes checkedIndex, so row i must mean mode i.
        list.add(activity.getString(R.string.video_setting_resume_play_sub1));
        list.add(activity.getString(R.string.video_setting_resume_play_sub2));
        list.add(activity.getString(R.string.video_setting_resume_play_sub3));
        // 设置选中哪个
        builder.checkedIndex = SettingsManager.getInstance().getResumePlayMode();
        // 加入数据
        builder.items = list;
        // All dialogs are dismissed before the setting is saved, and the activity label is
        // refreshed after the new value is stored.
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // 关闭Dialog
                AlertDialogWrapper.dismissAll();
                // 设置恢复播放模式
                SettingsManager.getInstance().setResumePlayMode(position);
                // 更新选项的文本
                activity.updateResumePlayText();
            }
        };
        // 显示列表Dialog
        ListDialog.show(activity, builder);
    }

    /**
     * 创建窗口方向的Dialog
     *
     * @param activity 视频设置活动
     */
    public static void showScreenOrientationDialog(VideoSettingsActivity activity) {
        // 创建一个列表类型的Dialog
        ListDialog.Builder builder = DialogFactory.createListBuilder(activity);
        // 设置标题
        builder.title = activity.getString(R.string.video_settings_screen_orientation);
        // 创建含有数据的列表
        List<String> list = new ArrayList<>(3);
        // As with resume play, rows 0–2 are stored directly as the orientation value, so the row
        // order must match it.
        list.add(activity.getString(R.string.video_settings_screen_orientation_case1));
        list.add(activity.getString(R.string.video_settings_screen_orientation_case2));
        list.add(activity.getString(R.string.video_settings_screen_orientation_case3));
        // 设置选中哪个
        builder.checkedIndex = SettingsManager.getInstance().getScreenOrientation();
        // 加入数据
        builder.items = list;
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // 关闭Dialog
                AlertDialogWrapper.dismissAll();
                // 保存修改的窗口方向
                SettingsManager.getInstance().setScreenOrientation(position);
                // 更新显示的文字
                activity.updateScreenOrientationText();
            }
        };
        // 显示列表Dialog
        ListDialog.show(activity, builder);
    }

    /**
     * 创建视频尺寸的Dialog
     *
     * @param activity 视频设置活动
     */
    public static void showVideoSizeDialog(VideoSettingsActivity activity) {
        // 创建一个列表类型的Dialog
        ListDialog.Builder builder = DialogFactory.createListBuilder(activity);
        // 设置标题
        builder.title = activity.getString(R.string.video_settings_video_size);
        // 创建含有数据的列表
        List<String> list = new ArrayList<>(5);
        // Five size options. The stored index 0–4 preselects the row, and on click the same index
        // picks the toast below.
        list.add(activity.getString(R.string.video_settings_video_size_case1));
        list.add(activity.getString(R.string.video_settings_video_size_case2));
        list.add(activity.getString(R.string.video_settings_video_size_case3));
        list.add(activity.getString(R.string.video_settings_video_size_case4));
        list.add(activity.getString(R.string.video_settings_video_size_case5));
        // 设置选中哪个
        builder.checkedIndex = SettingsManager.getInstance().getVideoSize();
        // 加入数据
        builder.items = list;
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // 关闭Dialog
                AlertDialogWrapper.dismissAll();
                // 设置视频最大值
                SettingsManager.getInstance().setVideoSize(position);
                // 更新显示的文字
                activity.updateVideoSizeText(false);
                // Position 0 has its own toast; positions 1–4 fill one template with 5M, 10M, 20M
                // and 30M, so reordering the rows needs the same change here.
                if (position == 0) {
                    ToastUtil.show(activity, R.string.video_settings_video_size_toast0);
                } else if (position == 1) {
                    ToastUtil.show(activity, activity.getString(R.string.video_settings_video_size_toast1, "5M"));
                } else if (position == 2) {
                    ToastUtil.show(activity, activity.getString(R.string.video_settings_video_size_toast1, "10M"));
                } else if (position == 3) {
                    ToastUtil.show(activity, activity.getString(R.string.video_settings_video_size_toast1, "20M"));
                } else if (position == 4) {
                    ToastUtil.show(activity, activity.getString(R.string.video_settings_video_size_toast1, "30M"));
                }
            }
        };
        // 显示列表Dialog
        ListDialog.show(activity, builder);
    }

    /**
     * 创建隐藏的Dialog
     *
     * @param activity 活动
     * @param item     媒体文件
     * @param position 位置
     * @param hideName 是否隐藏文件名
     */
    public static void showHideVideoDialog(Activity activity, MediaItem item, int position, boolean hideName) {
        // The single item is wrapped in a list so it takes the same HiddenMediaHelper.hideMedia
        // path as showHideMediaDialog. Here position fills the argument that showHideMediaDialog
        // fills with isPrivate, and hideName is forwarded as is.
        AlertDialog.AlertDialogBuilder builder = DialogFactory.createAlertBuilder(activity);
        builder.title = activity.getString(R.string.video_hide_media_dialog_title);
        builder.message = activity.getString(R.string.video_hide_media_dialog_msg);
        // 设置确定文本
        builder.positiveText = activity.getString(R.string.ok);
        // 设置取消文本
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HiddenMediaHelper.hideMedia(activity, MediaItemUtils.singletonList(item), position, hideName);
                dialog.dismiss();
            }
        };
        AlertDialog.show(activity, builder);
    }

    /**
     * 创建重命名视频文件的Dialog
     *
     * @param activity  活动
     * @param mediaItem 媒体文件信息
     */
    public static void showRenameVideoDialog(Activity activity, MediaItem mediaItem) {
        AlertDialog.AlertDialogBuilder builder = DialogFactory.createAlertBuilder(activity);
        // 设置标题
        builder.title = activity.getString(R.string.video_rename);
        // 加载对话框要填充的视图
        View view = LayoutInflater.from(activity).inflate(R.layout.video_dialog_video_rename, null);
        // 根据视图获取编辑框（用于输入新的名字）
        EditText editText = view.findViewById(R.id.video_rename_edit);
        ThemeManager.getInstance().addStyler(editText, ThemeApplier.INSTANCE, "TAG_DIALOG_EDIT_TEXT");
        // 设置要在对话框中显示的视图
        builder.contentView = view;
        editText.setSelectAllOnFocus(true);
        KeyboardUtils.showKeyboard(editText, activity);
        // The parent folder, bare title and extension are read once when the dialog opens, and the
        // listener rebuilds the target from them.
        String path = mediaItem.getPath();
        // 获取文件夹路径
        String parentPath = new File(path).getParent();
        // 从路径中获取文件名（不要后缀）
        String fileName = FileUtils.getTitleFromPath(path);
        // 获取文件后缀
        String extension = FileUtils.getExtension(path, true);
        // 编辑框加上原来的名字
        editText.setText(fileName);
        // 添加重命名文件的限制
        VideoFileHelper.setupRenameFilter(editText, activity);
        builder.positiveText = activity.getString(R.string.confirm);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.inputType = 37;
        // 设置确定监听
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 获取输入值
                String newName = EditTextLimiter.getText(editText, false);
                // Empty input shows an error toast and returns without dismissing.
                if (TextUtils.isEmpty(newName)) {
                    ToastUtil.show(activity, R.string.video_input_error);
                    return;
                }
                // 新文件的路径
                String newPath = parentPath + File.separator + newName + extension;
                // 名字未改变时直接关闭
                if (fileName.equals(newName)) {
                    // The unchanged-name check runs before the existence test, because the
                    // unchanged path is the file itself and would otherwise be reported as taken;
                    // it reports success without touching the file.
                    KeyboardUtils.hideKeyboard(editText, activity);
                    ToastUtil.show(activity, R.string.video_rename_success);
                    dialog.dismiss();
                    return;
                }
                // For example, renaming clip to trip in /sdcard/Movies stops here when trip with
                // the same extension already exists in that folder.
                if (new File(newPath).exists()) {
                    ToastUtil.show(activity, R.string.video_name_exist);
                    return;
                }
                // Both branches that dismiss the dialog close the keyboard first; here that
                // happens before renameMedia runs.
                KeyboardUtils.hideKeyboard(editText, activity);
                // 重命名媒体文件
                HiddenMediaHelper.renameMedia(activity, mediaItem, newPath);
                dialog.dismiss();
            }
        };
        // 显示AlertDialog
        AlertDialog.show(activity, builder);
    }
}
