/*
 * Starts MatchDescActivity with a description URL and switches the network through Host:
 * connected, the WebView loads that URL and is shown while the offline image is INVISIBLE;
 * offline, the two swap visibility.
 */
package com.jalvatec.easysport.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.jalvatec.easysport.Host;
import com.jalvatec.easysport.R;
import com.jalvatec.easysport.Singletons;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchDescActivityTest {

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    @Test
    public void loadsTheUrlWhenConnectedAndShowsTheOfflineImageWhenNot() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDescActivity.class)
                .putExtra("matchDetailUrl", "http://m.sportsapp.example/cup.html");
        MatchDescActivity activity = Robolectric.buildActivity(MatchDescActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webView);
        View offline = activity.findViewById(R.id.net_disconnect);

        // The network is set explicitly before the first checks so they do not rest on the
        // emulated default state.
        Host.network(true);
        assertEquals("http://m.sportsapp.example/cup.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, offline.getVisibility());

        Host.network(false);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());
    }
}
