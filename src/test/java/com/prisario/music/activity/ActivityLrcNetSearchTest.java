/*
 * Gives the app an active network with internet capability, opens the lyric search for a song
 * titled Song by Ann, and checks the first URL loaded into the web view. It then fakes a history
 * of the search page followed by a second page, with canGoBack forced false. When back is pressed,
 * the activity must not finish.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.webkit.WebView;

import com.ezmusicplayer.demo.R;
import com.lb.library.web.SimpleWebView;
import com.prisario.music.entity.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

/**
 * The lyric web search: it searches the web for the song's lyrics, and back does not leave the
 * screen while a page other than the first is shown, even where the page history has no back step.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLrcNetSearchTest {

    @Test
    public void backStaysWhileAFoundPageIsShown() {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Set before the activity is built, since the test expects a search to be loaded as soon
        // as the screen is created.
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), internet);
        Music music = new Music(7);
        music.setTitle("Song");
        music.setArtist("Ann");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLrcNetSearch.class)
                .putExtra("KEY_MUSIC", music).putExtra("KEY_MUSIC_NAME", "Song");
        ActivityLrcNetSearch activity = Robolectric.buildActivity(ActivityLrcNetSearch.class, intent).setup().get();
        WebView web = ((SimpleWebView) activity.findViewById(R.id.lrc_web_view)).getWebView();
        ShadowWebView shadow = shadowOf(web);
        // Title and artist are joined by a space, and Uri.encode turns that space into %20, giving
        // Song%20Ann.
        String search = "https://www.google.com/search?q=lyrics " + Uri.encode("Song Ann");
        assertEquals(search, shadow.getLastLoadedUrl());

        shadow.pushEntryToHistory(search);
        // Forced false so the WebView's own back-history check cannot be what keeps the screen
        // open.
        shadow.setCanGoBack(false);
        shadow.pushEntryToHistory("https://lyrics.example/song");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
