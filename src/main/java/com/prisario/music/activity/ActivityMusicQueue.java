/*
 * Shows the play queue by hosting QueueFragment in the main container.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;

import app.ui.fragment.QueueFragment;

public class ActivityMusicQueue extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityMusicQueue.class));
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Added only on a fresh start; commitAllowingStateLoss lets the commit go through even
        // after state has been saved.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, QueueFragment.newInstance(), QueueFragment.class.getName())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_queue;
    }
}
