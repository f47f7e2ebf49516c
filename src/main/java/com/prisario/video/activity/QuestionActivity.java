/*
 * Sets or checks the security question and answer that guard the private-video lock, with the mode
 * chosen by the operation type passed to start. In mode 0 the user picks a question from a
 * dropdown popup or types their own, and submitAnswer stores the question and answer in
 * VideoPreferences. In mode 1 the stored question is shown read-only, and submitAnswer compares
 * the typed answer with the stored one. Success returns RESULT_OK to the caller, while a failure
 * only shows a toast.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ezmusicplayer.demo.R;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.AndroidUtil;

import util.ToastUtil;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ColorUtils;
import util.KeyboardUtils;

import app.music.ToolbarHelper;

import app.storage.VideoPreferences;

import skin.Theme;

public class QuestionActivity extends VideoBaseActivity implements View.OnClickListener {

    private EditText questionEdit;
    private EditText answerEdit;
    private String[] questions;
    /**
     * 0 sets a question and answer and 1 checks the stored answer; read from the intent extra in
     * initViews, defaulting to 0.
     */
    private int operationType = 0;
    private ArrayAdapter questionAdapter;
    /**
     * Created on the first dropdown tap and reused afterwards.
     */
    private PopupWindow questionPopup;

    /**
     * The result comes back to the caller's onActivityResult under requestCode.
     */
    public static void start(Activity activity, int operationType, int requestCode) {
        Intent intent = new Intent(activity, QuestionActivity.class);
        intent.putExtra("key_operation_type", operationType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The keyboard is hidden first so it does not cover the popup; the popup width is taken from
     * questionEdit's measured width when the popup is first built.
     */
    private void showQuestionPopup() {
        KeyboardUtils.hideKeyboard(questionEdit, this);
        if (questionPopup == null) {
            ListView listView = new ListView(this);
            questionAdapter = new ArrayAdapter(this, R.layout.video_activity_question_item, questions);
            listView.setAdapter(questionAdapter);
            listView.setDividerHeight(0);
            // Passing true as focusable lets the popup take focus, so back dismisses it; the
            // background and outside-touchable settings let a touch outside close it too.
            questionPopup = new PopupWindow(listView, questionEdit.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            questionPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            questionPopup.setTouchable(true);
            questionPopup.setOutsideTouchable(true);
            questionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the 0.8 dimming set before showing, however the popup is closed.
                    setWindowAlpha(1.0f);
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    questionPopup.dismiss();
                    // Every entry but the last fills the question field; the last entry instead
                    // clears it and opens the keyboard so the user can type their own question.
                    if (position != questionAdapter.getCount() - 1) {
                        questionEdit.setText((String) questionAdapter.getItem(position));
                    } else {
                        questionEdit.setText("");
                        questionEdit.requestFocus();
                        KeyboardUtils.showKeyboard(questionEdit, QuestionActivity.this);
                    }
                }
            });
        }
        setWindowAlpha(0.8f);
        questionPopup.showAsDropDown(questionEdit);
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(QuestionActivity.this);
            }
        });
        ToolbarHelper.setupToolbar(toolbar);
        if (getIntent() != null) {
            operationType = getIntent().getIntExtra("key_operation_type", 0);
        }
        questions = getResources().getStringArray(R.array.video_secrecy_question_array);
        FrameLayout questionMore = findViewById(R.id.question_more);
        questionMore.setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
        TextView secrecyTip = findViewById(R.id.secrecy_text);
        questionEdit = findViewById(R.id.question_edit);
        answerEdit = findViewById(R.id.answer_edit);

        if (operationType == 1) {
            toolbar.setTitle(R.string.video_secrecy_verify);
            secrecyTip.setText(R.string.video_secrecy_tip_1);
            // In verify mode the stored question is fixed: the field is disabled and unfocusable,
            // and the dropdown button is hidden.
            questionEdit.setText(VideoPreferences.getInstance().getSecurityQuestion());
            questionEdit.setEnabled(false);
            questionEdit.setFocusable(false);
            questionMore.setVisibility(View.GONE);
        } else {
            toolbar.setTitle(R.string.video_secrecy_setting);
            // Setup mode prefills a default question, which the user can keep, replace from the
            // dropdown or overwrite.
            questionEdit.setText(R.string.video_secrecy_0);
            secrecyTip.setText(R.string.video_secrecy_tip_0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_question;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Handles only the view tagged buttonConfirm. Its background combines a ripple in the
        // theme color with a rounded shape whose translucent tint depends on a light or dark
        // theme, and the 1000 radius gives it rounded ends. Its text switches between opaque and
        // half-transparent white. Returning true marks the tag handled, and other tags go to the
        // base class.
        if ("buttonConfirm".equals(tag)) {
            view.setBackground(ColorUtils.createStateDrawable(DrawableUtils.createRippleDrawable(theme.getThemeColor(), 0x33ffffff, 1000f), null, DrawableUtils.createRoundedDrawable(1000f, theme.isLightTheme() ? 0x26000000 : 0x33ffffff)));
            ((TextView) view).setTextColor(ColorUtils.createColorStateList(0xffffffff, 0x80ffffff));
            return true;
        } else {
            return super.applyTheme(theme, tag, view);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.question_more) {
            showQuestionPopup();
        } else if (id == R.id.btnOk) {
            submitAnswer();
        }
    }

    public void submitAnswer() {
        // Both fields are trimmed, so whitespace-only input counts as empty and a saved answer
        // never keeps surrounding spaces.
        String question = questionEdit.getText().toString().trim();
        String answer = answerEdit.getText().toString().trim();
        // Modes other than 1 and 0 reach neither branch, so the button then does nothing.
        if (operationType == 1) {
            // Holds the stored answer, not the question; the typed answer must equal it exactly,
            // including case.
            String preQuestion = VideoPreferences.getInstance().getSecurityAnswer();
            if (TextUtils.isEmpty(answer)) {
                ToastUtil.show(this, R.string.video_input_error);
            } else if (answer.equals(preQuestion)) {
                setResult(RESULT_OK);
                AndroidUtil.end(this);
            } else {
                ToastUtil.show(this, R.string.video_secrecy_failed);
            }
        } else if (operationType == 0) {
            // An empty question and an empty answer show the same error toast; nothing is saved
            // unless both are present.
            if (TextUtils.isEmpty(question)) {
                ToastUtil.show(this, R.string.video_input_error);
            } else if (TextUtils.isEmpty(answer)) {
                ToastUtil.show(this, R.string.video_input_error);
            } else {
                ToastUtil.show(this, R.string.video_secrecy_successed);
                VideoPreferences.getInstance().setSecurityQuestion(question);
                VideoPreferences.getInstance().setSecurityAnswer(answer);
                setResult(RESULT_OK);
                AndroidUtil.end(this);
            }
        }
    }

    /**
     * Sets the alpha of the whole activity window: 0.8 dims it behind the popup and 1.0 restores
     * it.
     */
    public void setWindowAlpha(float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = alpha;
        window.setAttributes(layoutParams);
    }
}
