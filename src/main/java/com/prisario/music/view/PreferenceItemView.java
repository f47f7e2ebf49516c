/*
 * Builds a settings row in code from its XML attributes: title, summary, key, default value and
 * checkable. The row's selected state is the switch state, because selecting a layout also selects
 * its children, and the switch drawable picks its look from that state. A checkable row starts
 * from the value stored under its key, or from the default value if it has no key or is drawn in
 * the layout editor. A tap goes to a listener set through setOnClickListener if there is one, and
 * otherwise toggles a checkable row, which stores the new state and then tells the preference
 * listener.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;

import app.music.MusicPreferences;
import util.DensityUtil;

/**
 * One row of a settings screen: a title, an optional summary, an optional tips text at the end
 * and, when android:checkable is set, a switch mark that follows the selected state.
 *
 * A checkable row toggles itself when tapped, stores the new state under android:key (if given)
 * and tells the OnPreferenceChangedListener. A row given its own OnClickListener leaves the tap
 * to that listener instead.
 */
public class PreferenceItemView extends LinearLayout {

    public interface OnPreferenceChangedListener {
        void onPreferenceChanged(PreferenceItemView view, boolean selected);
    }

    private final TextView titleView;
    private final TextView summaryView;
    private final TextView tipsView;
    private final ImageView switchView;
    /**
     * The preference key; when null the state is shown but never stored.
     */
    private final String key;
    private final boolean checkable;
    private OnClickListener clickListener;
    private OnPreferenceChangedListener preferenceListener;

    public PreferenceItemView(Context context) {
        this(context, null);
    }

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceItemView);
        CharSequence title = a.getText(R.styleable.PreferenceItemView_android_title);
        CharSequence summary = a.getText(R.styleable.PreferenceItemView_android_summary);
        key = a.getString(R.styleable.PreferenceItemView_android_key);
        boolean defaultValue = a.getBoolean(R.styleable.PreferenceItemView_android_defaultValue, false);
        checkable = a.getBoolean(R.styleable.PreferenceItemView_android_checkable, false);
        a.recycle();

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(DensityUtil.dp2px(context, 56));
        // A 16dp side padding is applied only when the XML set no padding on either side.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            int padding = DensityUtil.dp2px(context, 16);
            setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setText(title);
        texts.addView(titleView);
        summaryView = new TextView(context);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        texts.addView(summaryView);
        setText(summaryView, summary);
        // Zero width with weight 1 lets the texts take the leftover space, pushing the tips and
        // the switch to the end of the row.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        tipsView = new TextView(context);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipsView.setVisibility(GONE);
        LayoutParams tipsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipsParams.leftMargin = DensityUtil.dp2px(context, 8);
        addView(tipsView, tipsParams);

        switchView = new ImageView(context);
        switchView.setImageDrawable(createSwitchDrawable(context));
        switchView.setVisibility(checkable ? VISIBLE : GONE);
        LayoutParams switchParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchParams.leftMargin = DensityUtil.dp2px(context, 12);
        addView(switchView, switchParams);

        if (checkable) {
            // In the layout editor the stored preferences are not read, only the default value.
            boolean selected = key != null && !isInEditMode()
                    ? MusicPreferences.getInstance().getBoolean(key, defaultValue) : defaultValue;
            setSelected(selected);
        }
        // Registered on super, because the public setOnClickListener below only stores its
        // listener; this dispatcher therefore stays installed for the life of the view.
        super.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(v);
            } else if (checkable) {
                toggle();
            }
        });
    }

    /**
     * Unselected: a grey ring; selected: a filled dot in the accent grey the skin may retint.
     */
    private static StateListDrawable createSwitchDrawable(Context context) {
        int size = DensityUtil.dp2px(context, 20);
        GradientDrawable on = new GradientDrawable();
        on.setShape(GradientDrawable.OVAL);
        on.setSize(size, size);
        on.setColor(0xff4caf50);
        GradientDrawable off = new GradientDrawable();
        off.setShape(GradientDrawable.OVAL);
        off.setSize(size, size);
        off.setStroke(DensityUtil.dp2px(context, 2), 0xff9e9e9e);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, on);
        // StateListDrawable takes the first entry that matches and an empty state set matches
        // anything, so this fallback must come after the selected entry.
        drawable.addState(new int[]{}, off);
        return drawable;
    }

    private void toggle() {
        boolean selected = !isSelected();
        // The state is changed before storing and notifying, so a listener reading isSelected sees
        // the new value.
        setSelected(selected);
        if (key != null) {
            MusicPreferences.getInstance().putBoolean(key, selected);
        }
        if (preferenceListener != null) {
            preferenceListener.onPreferenceChanged(this, selected);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        preferenceListener = listener;
    }

    /**
     * Shows value as the state when no value is stored under the key yet (or there is no key).
     * The listener is not told.
     */
    public void setDefaultValue(boolean value) {
        // A value already stored under the key wins over the one given here.
        if (key == null || !MusicPreferences.getInstance().contains(key)) {
            setSelected(value);
        }
    }

    /**
     * Shows text under the title; null or empty hides the line.
     */
    public void setSummeryOn(String text) {
        setText(summaryView, text);
    }

    public void setTips(int resId) {
        setText(tipsView, getResources().getText(resId));
    }

    public TextView getTipsView() {
        return tipsView;
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        // Null or empty text hides the view, so the row does not keep blank space for it.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
