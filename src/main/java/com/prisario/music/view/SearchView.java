/*
 * A themed search bar built from an inflated layout that holds a text field and a clear button.
 * The view listens to its own field. Every text change is forwarded to the OnQueryTextListener and
 * shows or hides the clear button, while the search or done key submits the current text. Colours
 * come from the theme that is current at construction and aren't updated later.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import com.ezmusicplayer.demo.R;

import skin.Theme;
import skin.ThemeManager;

import util.DrawableUtils;
import util.EditTextLimiter;
import util.ViewUtils;

public class SearchView extends LinearLayout implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    private EditText editText;
    private ImageView closeButton;
    private OnQueryTextListener queryListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_search_view_detail, this, true);
        closeButton = findViewById(R.id.search_close_btn);
        editText = findViewById(R.id.search_src_text);
        // Caps input at 120 characters.
        EditTextLimiter.setMaxLength(editText, 120);
        closeButton.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);

        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    private void submitQuery() {
        if (queryListener != null) {
            queryListener.onQueryTextSubmit(editText.getText().toString());
        }
    }

    private void applyTheme(Theme theme) {
        int color = theme.getTextColor();
        editText.setTextColor(color);
        // The hint uses the text colour at alpha 128 out of 255, about half.
        editText.setHintTextColor(ColorUtils.setAlphaComponent(theme.getTextColor(), 128));
        // The selection highlight uses the theme colour at alpha 77, about 30 percent.
        editText.setHighlightColor(ColorUtils.setAlphaComponent(theme.getThemeColor(), 77));
        // Only gradient themes get a tinted plate behind the field; for other themes its
        // background is removed.
        if (!theme.isGradient())
            findViewById(R.id.search_plate).setBackground(null);
        else
            ViewUtils.applyBackgroundColor(findViewById(R.id.search_plate), ColorUtils.setAlphaComponent(color, 128));
        ImageViewCompat.setImageTintList(closeButton, ColorStateList.valueOf(theme.getTextColor()));
        ViewUtils.setBackground(closeButton, DrawableUtils.createSelector(0, theme.getPressedColor()));
    }

    @Override
    public void onClick(View view) {
        // Clearing the text goes through onTextChanged, which sends an empty query to the listener
        // and hides the button.
        if (view == closeButton)
            editText.setText("");
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Null is treated as empty so that the listener always receives a non-null string.
        if (charSequence == null)
            charSequence = "";
        if (queryListener != null)
            queryListener.onQueryTextChange(charSequence.toString());
        if (charSequence.length() > 0) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space, so the field's width doesn't jump while typing.
            closeButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            submitQuery();
        }
        // Returning false lets the field's default handling of the action still run after the
        // submit.
        return false;
    }

    public EditText getEditText() {
        return editText;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryListener = listener;
    }

    /**
     * SearchView ignores the boolean results of both methods.
     */
    public interface OnQueryTextListener {

        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }
}
