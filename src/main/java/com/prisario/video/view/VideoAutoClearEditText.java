/*
 * Puts the clear drawable in the end compound slot only while the field is focused and holds text.
 * The check runs at construction, after every text change and on every focus change. An ACTION_UP
 * inside the end compound area counts as a tap on the mark and empties the field. That change runs
 * the watcher again, which removes the mark. All other touches go to the normal EditText handling.
 */
package com.prisario.video.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;

import com.ezmusicplayer.demo.R;

/**
 * An EditText with a clear mark at its end, shown while it has focus and text; tapping the mark
 * empties the field.
 */
public class VideoAutoClearEditText extends AppCompatEditText {

    /**
     * Sized once to the text size at construction. It is null when the resource cannot be loaded,
     * and then no mark is ever shown.
     */
    private final Drawable clearDrawable;

    public VideoAutoClearEditText(Context context) {
        this(context, null);
    }

    public VideoAutoClearEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle as the default style keeps the usual EditText look when inflated
        // from XML.
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public VideoAutoClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.ic_edit_clear);
        // A text size of 40 px gives a 48 px square mark.
        int size = Math.round(getTextSize() * 1.2f);
        if (drawable != null) {
            drawable.setBounds(0, 0, size, size);
        }
        clearDrawable = drawable;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearMark();
            }
        });
        // A field built with text but without focus starts with no mark.
        updateClearMark();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearMark();
    }

    private void updateClearMark() {
        if (clearDrawable == null) {
            return;
        }
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawablesRelative();
        Drawable end = show ? clearDrawable : null;
        // Only changes the slot when the mark should appear or go, which avoids a relayout on each
        // keystroke. The start, top and bottom drawables are passed back unchanged.
        if (drawables[2] != end) {
            setCompoundDrawablesRelative(drawables[0], drawables[1], end, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The slot itself tells whether the mark is showing, so a tap only clears while it is
        // visible.
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The end mark sits on the left in right-to-left layouts.
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float x = event.getX();
            // The compound padding covers the drawable plus the padding beside it. For example,
            // with a width of 500 and a right compound padding of 70, taps at x 430 or more hit
            // the mark.
            boolean onMark = rtl ? x <= getCompoundPaddingLeft() : x >= getWidth() - getCompoundPaddingRight();
            if (onMark) {
                setText("");
                // Returning before super keeps this release from also being handled as an ordinary
                // tap on the text.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
