/*
 * Runs FeedbackActivity under Robolectric against the server that TestServer starts, and checks
 * the empty tip, paging of the session list in steps of 50, opening a row's detail, and the reload
 * that follows a result from CreateFeedbackActivity. Sessions are created directly through
 * FeedbackTesting.api, so the screen's own loads find them. Host.until waits for the asynchronous
 * loads, and Singletons.reset runs after each test.
 */
package com.midero.feedbacklib;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.jalvatec.easysport.Host;
import com.jalvatec.easysport.Singletons;
import com.jalvatec.easysport.TestServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.midero.feedbacklib.FeedbackTesting.api;
import static com.midero.feedbacklib.FeedbackTesting.clickText;
import static com.midero.feedbacklib.FeedbackTesting.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feedback list, its pages of 50, the empty tip, opening one, reloading after a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackListTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    @Test
    public void listsPagesOpensReloadsAndPagesOn() throws Exception {
        // bob starts with no sessions, so the first screen has nothing to list and must show the
        // empty tip.
        String user = signIn("bob");
        FeedbackActivity empty = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // A set adapter marks the first load as done; checking the tip before that would read the
        // visibility the load has not yet decided.
        Host.until(() -> ((RecyclerView) empty.findViewById(R.id.recyclerView)).getAdapter() != null);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_tip).getVisibility());

        // i runs from 0 to 50 inclusive, which creates 51 sessions: one full page of 50, and
        // exactly one left for the second page.
        for (int i = 0; i <= 50; i++) {
            api(user, "CreateFeedbackSession.json", "content", "反馈" + i);
        }
        // A fresh activity is built, because the first one loaded before these sessions existed.
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Host.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 50);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_tip).getVisibility());

        // Scrolling to the end loads the next page from offset 50.
        list.smoothScrollToPosition(49);
        Host.until(() -> list.getAdapter().getItemCount() != 50);
        assertEquals(51, list.getAdapter().getItemCount());

        // count 60 reads all 51 sessions in the server's latest-first order. "反馈50" is at 0 and
        // "反馈1" is at 49, which is why row 49 must read "反馈1".
        JsonArray sessions = api(user, "GetFeedbackSessionList.json", "offset", "0", "count", "60").getAsJsonArray("list");
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(49);
        assertEquals("反馈1", ((TextView) row.itemView.findViewById(R.id.textViewHeader)).getText().toString());
        row.itemView.findViewById(R.id.layout_click).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(FeedbackDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(sessions.get(49).getAsJsonObject().get("feedbackSessionId").getAsString(),
                detail.getStringExtra(FeedbackDetailActivity.ARG_FEEDBACK_ID));

        // A new feedback sent from the create screen reloads the first page.
        clickText(activity.getWindow().getDecorView(), "我要反馈");
        Intent create = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CreateFeedbackActivity.class.getName(), create.getComponent().getClassName());
        // Waiting a few milliseconds gives "最新" a later time than every earlier session, so it
        // sorts first.
        Thread.sleep(5);
        // The session is created through the API, and the create screen is only answered with
        // RESULT_OK. That result alone is what makes the list reload.
        api(user, "CreateFeedbackSession.json", "content", "最新");
        shadow.receiveResult(create, Activity.RESULT_OK, null);
        // There are now 52 sessions, but a reload shows only the first page of 50.
        Host.until(() -> list.getAdapter().getItemCount() == 50);
        list.scrollToPosition(0);
        // Idling the main looper lets the scroll lay out row 0 before its view holder is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textViewHeader);
        assertEquals("最新", first.getText().toString());

        // Paging goes on from the reloaded list.
        list.smoothScrollToPosition(49);
        Host.until(() -> list.getAdapter().getItemCount() != 50);
        // 50 loaded plus the 2 left over of the 52 gives 52.
        assertEquals(52, list.getAdapter().getItemCount());
    }
}
