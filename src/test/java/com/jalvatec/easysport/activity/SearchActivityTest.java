/*
 * Runs searches in SearchActivity against TestServer and reads both the count line and the
 * SectionAdapter behind the result list. search() clears the count line before submitting, so its
 * wait can tell a new answer from the old one. The test also checks that a failed request reads as
 * no hits and that destroying the activity leaves no connectivity receiver registered.
 */
package com.jalvatec.easysport.activity;

import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.jalvatec.easysport.Host;
import com.jalvatec.easysport.R;
import com.jalvatec.easysport.Singletons;
import com.jalvatec.easysport.TestServer;
import com.jalvatec.easysport.adapter.SectionAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity activity;

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    /** Submits the keyword and waits for the count line. */
    private String search(String keyword) throws InterruptedException {
        final TextView count = (TextView) activity.findViewById(R.id.search_count);
        // Cleared so that a repeat search with the same answer still changes the text the wait
        // looks for.
        count.setText("");
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery(keyword, true);
        Host.until(() -> count.length() > 0);
        return count.getText().toString();
    }

    private SectionAdapter results() {
        return (SectionAdapter) ((RecyclerView) activity.findViewById(R.id.search_result_list)).getAdapter();
    }

    @Test
    public void listsTheHitsByDayOrSaysThereAreNone() throws Exception {
        TestServer.start();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        activity = controller.get();
        // 江城青龙 plays on five days
        assertEquals("5个相关结果", search("青龙"));
        assertEquals(5, results().getSectionCount());
        // Five day headers plus five hit rows: one match per day, so the item count is sections
        // plus hits.
        assertEquals(5 + 5, results().getItemCount());

        assertEquals("对不起,没有相关搜索结果", search("冰球"));
        assertEquals(0, results().getItemCount());

        // A successful search first, so the empty answer that follows can only come from the
        // stopped server.
        search("青龙");
        TestServer.stop();
        assertEquals("对不起,没有相关搜索结果", search("青龙"));
        assertEquals(0, results().getItemCount());

        controller.pause().stop().destroy();
        // Checked after destroy, so the activity must have unregistered its receiver by then.
        shadowOf(activity.getApplication()).assertNoBroadcastListenersOfActionRegistered(activity,
                ConnectivityManager.CONNECTIVITY_ACTION);
    }
}
