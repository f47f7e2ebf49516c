/*
 * Lets the user choose an accent color from a grid of preset swatches or from a free color picker,
 * and hands it to ThemeManager only when OK is pressed. onCreateView reads the current theme,
 * wires the flipper, picker, grid and default row, and seeds selectedColor from the theme's color.
 * The grid callback, the picker callback and the default row each rewrite selectedColor and keep
 * the default row's selected flag in step with it. The flipper shows the grid as child 0 and the
 * picker as child 1; onCustomColorClick moves forward and the previous button moves back. Cancel
 * closes without applying anything.
 */
package app.dialog3;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.view.ColorPickerView;
import decoration.GridSpacingDecoration;

import util.ColorUtils;
import util.DensityUtil;
import util.ScreenUtil;

import app.dialog2.BaseActivityDialog;

import app.list.AccentColorAdapter;

import skin.Theme;

import app.theme.ThemeManager;

public class AccentColorPickerDialog extends BaseActivityDialog implements AccentColorAdapter.AccentColorListener, View.OnClickListener, ColorPickerView.OnColorChangedListener {
    private AccentColorAdapter colorAdapter;
    /**
     * Both default-row views always receive the same selected flag, so their color state lists
     * from applyTheme switch together.
     */
    private View defaultSelectView;
    private View defaultTextView;
    private ViewFlipper flipper;
    private ColorPickerView colorPicker;
    private View previousButton;
    private View pickerTitle;
    /**
     * Pending choice, written by every selection path and committed to ThemeManager only by the OK
     * button.
     */
    private int selectedColor;
    private RecyclerView colorRecycler;
    private Theme theme;

    /**
     * Sync colorPicker height with the flipper after layout is stable.
     */
    private void updateColorPickerHeight() {
        if (colorPicker != null) {
            // Posting waits until the pending layout pass has run, so flipper.getHeight() is a
            // measured value rather than zero, and the picker page matches the grid page's height;
            // onStart and onConfigurationChanged both call this.
            colorPicker.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = colorPicker.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = flipper.getHeight();
                        colorPicker.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    @Override
    protected int getDialogWidth(Configuration orientation) {
        // A landscape screen narrower than 500dp gets 90% of the screen width, e.g. 1280px wide
        // gives (int)(0.9 * 1280) = 1152px; any other screen uses the base width.
        if (ScreenUtil.isLandscape(orientation) && ScreenUtil.getScreenWidthDp(context) < 500) {
            return (int) (0.9f * ((float) ScreenUtil.getScreenWidth(context)));
        }
        return super.getDialogWidth(orientation);
    }

    @Override
    public void onAccentSelected(int color) {
        boolean isDefault;
        selectedColor = color;
        // The default row counts as selected exactly when the chosen swatch equals the preset
        // color; a swatch tap does not move colorPicker.
        boolean z = color == theme.getEffectivePresetColor();
        defaultSelectView.setSelected(z);
        View view = defaultTextView;
        isDefault = color == theme.getEffectivePresetColor();
        view.setSelected(isDefault);
    }

    @Override
    public void onColorSelected(int color) {
        boolean isDefault;
        selectedColor = color;
        boolean z = color == theme.getEffectivePresetColor();
        defaultSelectView.setSelected(z);
        View view = defaultTextView;
        isDefault = color == theme.getEffectivePresetColor();
        view.setSelected(isDefault);
        // Unlike onAccentSelected, this also pushes the color back into colorPicker so the picker
        // page shows it.
        colorPicker.setColor(color);
    }

    @Override
    public boolean applyTheme(Theme theme, Object view, View viewGroup) {
        // Returning true means the view was styled here; unknown tags fall through to the base
        // class.
        if ("dialogSelectBox".equals(view)) {
            // The tint mixes a translucent overlay with the preset's own accent. The overlay is
            // chosen by whether the dialog is light.
            ImageViewCompat.setImageTintList((ImageView) viewGroup, ColorUtils.createColorStateList(theme.isLightDialog() ? 1711276032 : -2130706433, theme.getEffectivePresetColor()));
            return true;
        } else if (!"dialogSelectMessage".equals(view)) {
            return super.applyTheme(theme, view, viewGroup);
        } else {
            ((TextView) viewGroup).setTextColor(ColorUtils.createColorStateList(theme.getDialogSecondaryTextColor(), theme.getEffectivePresetColor()));
            return true;
        }
    }

    public void onClick(View viewGroup) {
        // OK dismisses and then commits selectedColor; until then every change lives only in this
        // dialog.
        if (viewGroup.getId() == R.id.dialog_button_ok) {
            dismiss();
            ThemeManager.getInstance().setThemeColor(selectedColor);
        } else if (viewGroup.getId() == R.id.dialog_button_cancel) {
            dismiss();
        } else if (viewGroup.getId() == R.id.dialog_button_previous) {
            previousButton.setVisibility(View.GONE);
            pickerTitle.setVisibility(View.VISIBLE);
            flipper.setDisplayedChild(0);
        } else if (!defaultSelectView.isSelected()) {
            selectedColor = theme.getEffectivePresetColor();
            colorPicker.setColor(selectedColor);
            colorAdapter.setSelectedColor(selectedColor);
            defaultSelectView.setSelected(true);
            defaultTextView.setSelected(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateColorPickerHeight();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.dialog_accent_color_picker, null);
        // theme must be set before the listeners fire, because the selection callbacks read
        // theme.getEffectivePresetColor().
        theme = ThemeManager.getInstance().getCurrentTheme();
        flipper = view.findViewById(R.id.accent_color_flipper);
        // Both directions fade over 150ms, so switching between grid and picker cross-fades.
        AlphaAnimation inAlpha = new AlphaAnimation(0f, 1f);
        inAlpha.setDuration(150);
        flipper.setInAnimation(inAlpha);
        AlphaAnimation outAlpha = new AlphaAnimation(1f, 0f);
        outAlpha.setDuration(150);
        flipper.setOutAnimation(outAlpha);
        colorPicker = view.findViewById(R.id.accent_color_picker);
        colorPicker.setOnColorChangedListener(this);
        colorRecycler = view.findViewById(R.id.accent_color_recycler);
        colorRecycler.addItemDecoration(new GridSpacingDecoration(DensityUtil.dp2px(context, 8)));
        // Swatches sit in a four-column grid with 8dp spacing.
        colorAdapter = new AccentColorAdapter(inflater, ThemeManager.accentColors);
        colorAdapter.setListener(this);
        colorRecycler.setLayoutManager(new GridLayoutManager(context, 4));
        colorRecycler.setAdapter(colorAdapter);
        defaultSelectView = view.findViewById(R.id.accent_color_default_select);
        defaultTextView = view.findViewById(R.id.accent_color_default_text);
        defaultSelectView.setOnClickListener(this);
        defaultTextView.setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        previousButton = view.findViewById(R.id.dialog_button_previous);
        previousButton.setOnClickListener(this);
        previousButton.setVisibility(View.GONE);
        pickerTitle = view.findViewById(R.id.dialog_picker_title);
        pickerTitle.setVisibility(View.VISIBLE);
        // The dialog opens on theme.y() as the current choice. The default row is marked selected
        // when that equals theme.getEffectivePresetColor().
        selectedColor = theme.getThemeColor();
        boolean isDefaultColor = theme.getThemeColor() == theme.getEffectivePresetColor();
        defaultSelectView.setSelected(isDefaultColor);
        defaultTextView.setSelected(isDefaultColor);
        colorPicker.setColor(selectedColor);
        // The grid highlights the theme's current color, matching selectedColor.
        colorAdapter.setSelectedColor(theme.getThemeColor());
        return view;
    }

    public void onStart() {
        super.onStart();
        updateColorPickerHeight();
    }

    @Override
    public void onCustomColorClick() {
        // Child 1 is the picker page; the title is hidden and the previous button shown, which the
        // previous-button branch of onClick reverses.
        flipper.setDisplayedChild(1);
        previousButton.setVisibility(View.VISIBLE);
        pickerTitle.setVisibility(View.GONE);
    }
}
