/*
 * Fills the texts and colors of a permission-explanation dialog whose layout and call order come
 * from BaseDialogContent. Each override receives one or more views, or the builder, and styles
 * them from the current theme. configureBuilder calls super first and then sets the background, so
 * the theme's dialog background replaces whatever the base set. The cancel button's base color is
 * a faint black on light themes and a faint white otherwise, with the theme's pressed color on
 * touch.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;

import cache.BaseDialog;
import skin.Theme;
import skin.ThemeManager;
import guide.BaseDialogContent;
import util.DrawableUtils;

/**
 * 权限说明的Dialog
 */
public class VisualPermissionDialog extends BaseDialogContent {

    /**
     * Captured once at construction, so every hook uses the same theme even if the app's theme
     * changes while the dialog is open.
     */
    private final Theme theme = ThemeManager.getInstance().getCurrentTheme();

    /**
     * 设置取消按钮的样式
     *
     * @param btnCancel 取消按钮
     */
    @Override
    protected void bindCancelButton(TextView btnCancel) {
        // 设置取消按钮的名称
        btnCancel.setText(R.string.cancel);
        // 设置取消按钮的背景
        btnCancel.setBackground(DrawableUtils
                .createRoundSelector(theme.isLightTheme() ? 0x0d000000 : 0x0dffffff, theme.getPressedColor(), 1000.0F));
        // 设置取消按钮的字体色
        btnCancel.setTextColor(theme.getTextColor());
    }

    /**
     * 配置Dialog的参数
     *
     * @param activity 活动
     * @param builder  Dialog的参数
     */
    @Override
    protected void configureBuilder(Activity activity, BaseDialog.BaseDialogBuilder builder) {
        // 设置Dialog的参数
        super.configureBuilder(activity, builder);

        // 设置Dialog的背景
        builder.background = theme.getDialogBackground();
    }

    /**
     * 设置打开按钮的样式
     *
     * @param btnOpen 打开按钮
     */
    @Override
    protected void bindOpenButton(TextView btnOpen) {
        // 设置打开按钮的名称
        btnOpen.setText(R.string.video_visual_dialog_open);
        // 设置打开按钮的背景
        btnOpen.setBackground(DrawableUtils
                .createRoundSelector(theme.getThemeColor(), 0x33ffffff, 1000.0F));
    }

    /**
     * 设置提示文字的样式
     *
     * @param tip1 提示语1
     * @param tip2 提示语2
     * @param tip3 提示语3
     * @param tip4 提示语4
     */
    @Override
    protected void bindTips(TextView tip1, TextView tip2, TextView tip3, TextView tip4) {
        // The four tips get fixed strings and the theme's text color; no other styling is applied
        // here.
        tip1.setText(R.string.video_visual_dialog_tip_1);
        tip2.setText(R.string.video_visual_dialog_tip_2);
        tip3.setText(R.string.video_visual_dialog_tip_3);
        tip4.setText(R.string.video_visual_dialog_tip_4);
        // 设置提示语的字体色
        tip1.setTextColor(theme.getTextColor());
        tip2.setTextColor(theme.getTextColor());
        tip3.setTextColor(theme.getTextColor());
        tip4.setTextColor(theme.getTextColor());
    }

    /**
     * 设置标题的样式
     *
     * @param title 标题
     */
    @Override
    protected void bindTitle(TextView title) {
        title.setText(R.string.video_visual_dialog_title);
        title.setTextColor(theme.getTextColor());
    }

    /**
     * 设置提示文字的样式
     *
     * @param message 提示文字
     */
    @Override
    protected void bindMessage(TextView message) {
        // The message is a template with the permission key string inserted as its format
        // argument, both read through the view's own context.
        Context context = message.getContext();
        // 设置提示文字
        String string = context.getString(R.string.video_visual_permission_tip,
                context.getString(R.string.video_visual_permission_key));
        message.setText(string);
        // 设置提示文字的字体色
        message.setTextColor(theme.getTextColor());
    }
}
