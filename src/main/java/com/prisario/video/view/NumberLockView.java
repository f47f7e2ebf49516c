package com.prisario.video.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import skin.ThemeManager;
import util.DensityUtil;

/**
 * A keypad for a four-digit password: digits 1-9 and 0 and a delete key, in four rows. Each key
 * press reports the new input length; the first digit reports the start and the fourth the
 * password, after which further digits are ignored until {@link #clearInput()}.
 */
public class NumberLockView extends LinearLayout implements View.OnClickListener {

    /** Digits of a password. */
    public static final int PASSWORD_LENGTH = 4;

    /** Text of the delete key. */
    private static final String DELETE = "\u232B";

    /**
     * Told what is typed on the keypad.
     */
    public interface NumberLockListener {

        /** The number of digits typed changed. */
        void onInputCountChanged(int count);

        /** All the digits of a password were typed. */
        void onComplete(String password);

        /** The first digit of a new password was typed. */
        void onInputStart();
    }

    private final StringBuilder input = new StringBuilder(PASSWORD_LENGTH);
    private NumberLockListener listener;
    private boolean canClick = true;

    public NumberLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int textColor = ThemeManager.getInstance().getCurrentTheme().getTextColor();
        // The empty key is a blank cell that keeps 0 under 8. It gets no tag or listener, so it
        // never reaches onClick.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};
        int margin = DensityUtil.dp2px(context, 8);
        for (int row = 0; row < 4; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(HORIZONTAL);
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            for (int col = 0; col < 3; col++) {
                String key = keys[row * 3 + col];
                TextView keyView = new TextView(context);
                keyView.setGravity(Gravity.CENTER);
                keyView.setTextColor(textColor);
                keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                keyView.setText(key);
                LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                params.setMargins(margin, margin, margin, margin);
                rowLayout.addView(keyView, params);
                if (!key.isEmpty()) {
                    keyView.setTag(key);
                    keyView.setBackground(createKeyBackground(textColor));
                    keyView.setOnClickListener(this);
                }
            }
        }
    }

    private StateListDrawable createKeyBackground(int color) {
        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.OVAL);
        // This keeps the RGB of the text colour and replaces its alpha: 0x40 for the outline, 0x33
        // for the pressed fill.
        normal.setStroke(DensityUtil.dp2px(getContext(), 1), (color & 0x00ffffff) | 0x40000000);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.OVAL);
        pressed.setColor((color & 0x00ffffff) | 0x33000000);
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first matching state and the empty set matches every state,
        // so the pressed state must be added first.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[0], normal);
        return drawable;
    }

    public void setOnCompleteListener(NumberLockListener listener) {
        this.listener = listener;
    }

    /** Forgets the digits typed; the listener is not told. */
    public void clearInput() {
        input.setLength(0);
    }

    /** While false, key presses are ignored. */
    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    @Override
    public void onClick(View v) {
        if (!canClick) {
            return;
        }
        // Only keys with a tag get this listener, so key is a digit or DELETE and never null.
        String key = (String) v.getTag();
        if (DELETE.equals(key)) {
            // Deleting from empty input reports nothing.
            if (input.length() == 0) {
                return;
            }
            input.setLength(input.length() - 1);
            if (listener != null) {
                listener.onInputCountChanged(input.length());
            }
            return;
        }
        // Once four digits are typed, further digits are dropped until clearInput; DELETE still
        // works.
        if (input.length() >= PASSWORD_LENGTH) {
            return;
        }
        input.append(key);
        if (listener != null) {
            // The listener is called in this order: onInputStart on the first digit, then the
            // count, then onComplete once the count reaches 4.
            if (input.length() == 1) {
                listener.onInputStart();
            }
            listener.onInputCountChanged(input.length());
            if (input.length() == PASSWORD_LENGTH) {
                listener.onComplete(input.toString());
            }
        }
    }
}
