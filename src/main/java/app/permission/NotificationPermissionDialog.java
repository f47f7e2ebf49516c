/*
 * Themed sheet asking the user to allow notifications. applyTheme styles two tags itself and
 * passes every other tag to a ThemeViewApplier. createContentView wires the cancel button to
 * dismiss. It wires the allow button to dismiss and then hand the notification permission state to
 * PermissionRequester. The dialog icon shows the resource returned by
 * WidgetUiHelper.getAppIconResId.
 */
package app.permission;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ezmusicplayer.demo.R;

import app.dialog2.ThemedDialogSheet;
import app.common.WidgetUiHelper;

import permission.PermissionRequester;

import util.DensityUtil;

import skin.Theme;

public class NotificationPermissionDialog extends ThemedDialogSheet {
    /**
     * One delegate, reused for every tag this class does not handle itself.
     */
    private final ThemeViewApplier themeApplier = new ThemeViewApplier();

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        // "dialogPlay" gets the same theme-coloured oval that ThemeViewApplier draws for
        // "themeOval".
        if ("dialogPlay".equals(obj)) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setColor(theme.getThemeColor());
            view.setBackground(gradientDrawable);
            return true;
        } else if ("dialogNotification".equals(obj)) {
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            // 10 dp rounded corners. The fill is a fixed colour chosen by whether the theme is
            // light.
            gradientDrawable2.setCornerRadius(DensityUtil.dp2px(view.getContext(), 10.0f));
            gradientDrawable2.setColor(theme.isLightTheme() ? 218103808 : 234881023);
            view.setBackground(gradientDrawable2);
            return true;
        } else {
            return themeApplier.applyTheme(theme, obj, view);
        }
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.dialog_notification_permission, null);
        inflate.findViewById(R.id.permission_cancel).setOnClickListener(view -> dismiss());
        // The sheet is dismissed before the request so the system prompt is not shown behind it.
        inflate.findViewById(R.id.permission_allow).setOnClickListener(view -> {
            dismiss();
            PermissionRequester requester = PermissionRequester.getInstance();
            // The state from checkState is passed straight to request, which decides what to ask
            // for.
            requester.request(activity, requester.checkState(activity, PermissionRequester.TYPE_NOTIFICATION));
        });
        ((ImageView) inflate.findViewById(R.id.dialog_icon)).setImageResource(WidgetUiHelper.getAppIconResId());
        return inflate;
    }

    public static NotificationPermissionDialog newInstance() {
        return new NotificationPermissionDialog();
    }
}
