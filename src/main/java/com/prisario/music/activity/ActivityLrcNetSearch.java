/*
 * Shows a web search for the song's lyrics in an embedded web view and watches the clipboard, so
 * text the user copies from a page can be saved as the song's lyric file. Each copied text opens a
 * save dialog. saveLyric hands text to SaveLyricTask on a background executor, which reads music
 * and returnResult from this activity. The toolbar back item and the system back key step back
 * through page history before closing. Theme hooks restyle the web view's progress bar, its
 * containers and the tip view.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.lb.library.web.SimpleWebView;

import listener.StackChangedListener;

import app.clipboard.ClipboardWatcher;
import app.dialog3.LrcNetSaveDialog;

import executor.BackgroundExecutor;

import app.glide.ImageUtils;

import app.music.ToolbarHelper;

import skin.Theme;
import skin.ThemeManager;

import util.ClickGuard;
import util.ContextUtil;
import util.DensityUtil;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ViewUtils;

import app.common.WidgetUiHelper;

public class ActivityLrcNetSearch extends BaseActivity implements ClipboardWatcher.ClipboardListener {

    private SimpleWebView webView;
    private String musicName;
    private View tipLayout;
    private MenuItem backItem;
    private ClipboardWatcher lyricSearcher;
    /**
     * Package-private so SaveLyricTask can read them. returnResult comes from KEY_RESULT, which
     * start never sets, so it is false when launched through start.
     */
    Music music;
    boolean returnResult;

    public static void start(Context context, Music music, String musicName) {
        Intent intent = new Intent(context, ActivityLrcNetSearch.class);
        intent.putExtra("KEY_MUSIC", music);
        intent.putExtra("KEY_MUSIC_NAME", musicName);
        ContextUtil.startActivity(context, intent);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search_lyrics);
        toolbar.setNavigationIcon(R.drawable.vector_lyric_net_close);
        toolbar.setNavigationOnClickListener(v -> finish());
        ToolbarHelper.setupToolbar(toolbar);

        toolbar.inflateMenu(R.menu.menu_activity_lyric_net_search);
        // The back item steps back only while the page has history; returning false leaves the
        // click unconsumed.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_lyric_back && webView.canGoBack()) {
                    webView.goBack();
                }
                return false;
            }
        });

        // Cached so onStackChanged can show it only while the web view can go back.
        backItem = toolbar.getMenu().findItem(R.id.menu_lyric_back);
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        MenuItemCompat.setIconTintList(backItem, ColorStateList.valueOf(theme.getTextColor()));

        // Listening starts here and stops in onDestroy; each copied text reaches onTextCopied.
        lyricSearcher = new ClipboardWatcher(this);
        lyricSearcher.setListener(this);
        lyricSearcher.startListening();

        webView = rootView.findViewById(R.id.lrc_web_view);
        ImageUtils.setCornerRadius(webView, DensityUtil.dp2px(this, 16.0F));
        webView.setOnStackChangedListener(new StackChangedListener() {
            @Override
            public void onStackChanged(boolean canGoBack, boolean canGoForward) {
                if (backItem != null) {
                    backItem.setVisible(canGoBack);
                }
            }
        });
        // Song name and artist are joined, skipping empty parts, and the query is URL-encoded
        // before it is added to the search URL.
        String query = WidgetUiHelper.joinNonEmpty(musicName, music.getArtist());
        webView.loadUrl("https://www.google.com/search?q=lyrics " + Uri.encode(query));
        tipLayout = rootView.findViewById(R.id.lrc_tip_layout);
        // The OK button only hides the tip for this screen; nothing is stored, so it shows again
        // on the next launch.
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(v -> tipLayout.setVisibility(View.GONE));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_net_search;
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            musicName = intent.getStringExtra("KEY_MUSIC_NAME");
            music =  intent.getParcelableExtra("KEY_MUSIC");
            returnResult = intent.getBooleanExtra("KEY_RESULT", false);
        }
        if (TextUtils.isEmpty(musicName)) {
            musicName = (music != null ? music.getTitle() : "unknown");
        }
        return super.parseIntent(savedInstanceState);
    }

    @Override
    protected int getStatusBarColor(Theme theme) {
        // The status bar is white for every theme; isDarkStatusBar picks dark icons only for light
        // themes.
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarEnabled(Theme theme) {
        return true;
    }

    @Override
    protected boolean isDarkStatusBar(Theme theme) {
        return theme.isLightTheme();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean applyTheme(Theme theme, Object attr, View view) {
        if ("simpleWebProgressBar".equals(attr)) {
            // The progress bar gets its own drawable and 20dp side margins; the margins are
            // applied only when the view has layout params.
            Drawable drawable = DrawableUtils.createProgressDrawable(0x1A000000, 0xFFEE980D, 16);
            ((ProgressBar) view).setProgressDrawable(drawable);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.leftMargin = layoutParams.rightMargin = DensityUtil.dp2px(this, 20.0F);
                view.setLayoutParams(layoutParams);
            }
            return true;
        }
        // The web view and its containers get a transparent background, so what lies behind them
        // shows through.
        if ("simpleWebView".equals(attr) || "simpleWebViewContainer".equals(attr) || "simpleWebErrorContainer".equals(attr)) {
            view.setBackgroundColor(Color.TRANSPARENT);
            return true;
        }
        if ("lyricTipView".equals(attr)) {
            ViewUtils.setBackground(view, DrawableUtils.createRoundedDrawable(DensityUtil.dp2px(this, 12.0F), 0xFFEE980D));
            return true;
        }
        // Returning true on a dark, non-transparent theme skips the base title background.
        if ("titleBackgroundColor".equals(attr) && !theme.isLightTheme() && !theme.isTransparent()) {
            return true;
        }
        return super.applyTheme(theme, attr, view);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lyricSearcher != null) {
            lyricSearcher.stopListening();
        }
        if (webView != null) {
            webView.destroyWebView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.pauseWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.resumeWebView();
    }

    @Override
    public void onTextCopied(String text) {
        if (!ClickGuard.isAllowed()) {
            return;
        }
        LrcNetSaveDialog.newInstance(text).show(getSupportFragmentManager(), null);
    }


    /**
     * Writing the file runs off the UI thread; SaveLyricTask posts the outcome back.
     */
    public void saveLyric(String content) {
        BackgroundExecutor.getExecutor().execute(new ActivityLrcNetSearch$SaveLyricTask(this, content));
    }

}
