package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;

import app.dialog3.CommonDialog;
import app.music.MusicPreferences;
import app.music.MusicSetUtil;
import app.music.ToolbarHelper;
import data.BackgroundTask;
import data.MusicDataManager;
import scanner.MusicScanner;

import java.util.ArrayList;

/**
 * The library scan screen: reads the device's music into the library with MusicScanner and
 * shows how many songs the library holds afterwards. Leaving while a scan runs asks first; the
 * scan itself finishes in the background either way.
 */
public class ScanMusicActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_AUTO_START = "auto_start";
    private static final int REQUEST_FOLDERS = 1;

    private View progressView;
    private TextView statusText;
    private View startButton;
    private boolean scanning;

    /**
     * Opens the scan screen; with autoStart the scan starts at once.
     */
    public static void open(Activity activity, boolean autoStart) {
        Intent intent = new Intent(activity, ScanMusicActivity.class);
        intent.putExtra(EXTRA_AUTO_START, autoStart);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        Toolbar toolbar = ToolbarHelper.setupBackToolbar(this, view);
        toolbar.setTitle(R.string.rescan_library);
        ToolbarHelper.setupToolbar(toolbar);

        progressView = findViewById(R.id.scan_music_progress);
        statusText = findViewById(R.id.scan_music_status);
        startButton = findViewById(R.id.scan_music_start);
        startButton.setOnClickListener(this);
        findViewById(R.id.scan_music_folders).setOnClickListener(this);
        // After a recreate the auto-start extra is still set, so the saved state check keeps the
        // scan from starting twice.
        if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_AUTO_START, false)) {
            startScan();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scan_music_folders) {
            // The dialog gets a copy of the saved folders, not the stored list itself.
            ScanSettingActivity.start(this, new ArrayList<>(MusicPreferences.getInstance().getScanFolders()), REQUEST_FOLDERS);
            return;
        }
        startScan();
    }

    /**
     * The chosen folders limit the library from now on, and the scan runs again with them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FOLDERS && resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("selectPaths");
            // A missing result list is saved as no folders.
            MusicPreferences.getInstance().setScanFolders(paths == null ? new ArrayList<String>() : paths);
            startScan();
        }
    }

    private void startScan() {
        // A second start while scanning is ignored. The button is also disabled until the scan
        // ends.
        if (scanning) {
            return;
        }
        scanning = true;
        startButton.setEnabled(false);
        progressView.setVisibility(View.VISIBLE);
        statusText.setText(R.string.scan_scanning);
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                // Both the scan and the track count block, so they run off the UI thread.
                MusicScanner.getInstance().scanNow();
                final int count = MusicDataManager.getInstance()
                        .getMusicList(MusicSetUtil.createTracksSet(ScanMusicActivity.this)).size();
                // The views may only change on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onScanFinished(count);
                    }
                });
            }
        });
    }

    private void onScanFinished(int count) {
        // The flag clears even when the screen is gone. The views are touched only while it lives.
        scanning = false;
        if (isDestroyed()) {
            return;
        }
        progressView.setVisibility(View.INVISIBLE);
        startButton.setEnabled(true);
        statusText.setText(getString(R.string.scan_finished, count));
    }

    /**
     * Leaves the screen; the running scan goes on in the background.
     */
    public void exitScan() {
        finish();
    }

    @Override
    public void onBackPressed() {
        if (scanning) {
            // Mode 5 asks whether to stop scanning and calls exitScan on confirm.
            CommonDialog.newInstance(5).show(getSupportFragmentManager(), null);
            return;
        }
        super.onBackPressed();
    }
}
