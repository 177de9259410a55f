/*
 * Opens FeedbackDetailActivity for sessions on the test server and checks how it lists a session's
 * messages, posts replies and previews a screenshot. The open helper starts the activity with the
 * session id as ARG_FEEDBACK_ID. The reply helper types into the content field and clicks the send
 * button, found by its text. Expected values are read back through FeedbackTesting.api, so the
 * screen is compared with what the server holds, and Host.until waits for each background load and
 * send to finish.
 */
package com.midero.feedbacklib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvatec.easysport.Host;
import com.jalvatec.easysport.Singletons;
import com.jalvatec.easysport.TestServer;
import com.midero.library.feedback_module.FeedbackModule;
import com.midero.library.feedback_module.util.FileUploader;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.midero.feedbacklib.FeedbackTesting.api;
import static com.midero.feedbacklib.FeedbackTesting.clickText;
import static com.midero.feedbacklib.FeedbackTesting.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A session's detail and a reply; its screenshot opens the image preview.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackDetailTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class; the offline check below stops the server and starts it
        // again.
        TestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    private static FeedbackDetailActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackDetailActivity.class)
                .putExtra(FeedbackDetailActivity.ARG_FEEDBACK_ID, id);
        return Robolectric.buildActivity(FeedbackDetailActivity.class, intent).setup().get();
    }

    private static void reply(FeedbackDetailActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.content)).setText(text);
        // The send button is searched for by its text across the whole window.
        clickText(activity.getWindow().getDecorView(), "发送");
    }

    @Test
    public void showsSessionWithAnswersAndStoresReply() throws Exception {
        // The data file gives alice a session answered by the staff.
        signIn("alice");
        // The first session in alice's list supplies the id, the messages and the texts the screen
        // must show.
        JsonObject session = api("alice", "GetFeedbackSessionList.json").getAsJsonArray("list").get(0).getAsJsonObject();
        String id = session.get("feedbackSessionId").getAsString();
        JsonArray messages = session.getAsJsonArray("messages");
        FeedbackDetailActivity activity = open(id);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list is filled once the detail has loaded, with one row per message.
        Host.until(() -> list.getAdapter().getItemCount() == messages.size());
        assertEquals(session.get("content").getAsString(),
                ((TextView) activity.findViewById(R.id.textViewContent)).getText().toString());
        LinearLayout tags = activity.findViewById(R.id.layout_container);
        // The additional string is split on commas, giving one tag view per part.
        String[] additional = session.get("additional").getAsString().split(",");
        assertEquals(additional.length, tags.getChildCount());
        assertEquals(additional[0], ((TextView) tags.getChildAt(0)).getText().toString());
        // Tall enough to bind every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < messages.size(); i++) {
            JsonObject message = messages.get(i).getAsJsonObject();
            // findViewHolderForAdapterPosition finds only rows that have been laid out, which is
            // why the list was laid out 4000 pixels high.
            TextView jobTitle = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textViewJobtitle);
            // A message whose from value is 1 is a staff answer and shows its jobTitle; a message
            // from any other sender hides that field with GONE.
            boolean staff = message.get("from").getAsInt() == 1;
            assertEquals(staff ? View.VISIBLE : View.GONE, jobTitle.getVisibility());
            if (staff) {
                assertEquals(message.get("jobTitle").getAsString(), jobTitle.getText().toString());
            }
        }

        reply(activity, "是昨晚的比赛");
        // A reply adds one row, clears the input, and is stored on the server as the session's
        // last message.
        Host.until(() -> list.getAdapter().getItemCount() == messages.size() + 1);
        assertEquals("", ((EditText) activity.findViewById(R.id.content)).getText().toString());
        JsonArray stored = api("alice", "GetFeedbackSession.json", "feedbackSessionId", id)
                .getAsJsonObject("feedbackSession").getAsJsonArray("messages");
        JsonElement last = stored.get(stored.size() - 1);
        assertEquals("是昨晚的比赛", last.getAsJsonObject().get("content").getAsString());

        // Replying in a session the server does not know ends in the failure toast.
        FeedbackDetailActivity unknown = open("no-such-session");
        reply(unknown, "还在吗");
        Host.until(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));

        // the detail could not be loaded: a reply is listed all the same
        TestServer.stop();
        FeedbackDetailActivity offline = open(id);
        // The failed detail load is recognised by its log line under the tag Ln, which starts with
        // FeedbackModule:getFeedbackDetail:.
        Host.until(() -> ShadowLog.getLogsForTag("Ln").stream().anyMatch(log -> log.msg.startsWith("FeedbackModule:getFeedbackDetail:")));
        // The server is back before the reply is sent, so only the load has failed.
        TestServer.start();
        reply(offline, "在吗");
        RecyclerView replies = offline.findViewById(R.id.recyclerView);
        // With no messages loaded, the reply is the only row.
        Host.until(() -> replies.getAdapter().getItemCount() == 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotOpensPreviewThatLoadsImage() throws Exception {
        String user = signIn("bob");
        // A 60 by 40 PNG, whose width is checked in the preview at the end.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "j17.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String[] url = new String[1];
        // The upload is started directly through FeedbackModule. The callback stores the URL in
        // the holder array for the poll below, and progress and errors are ignored.
        FeedbackModule.getInstance().uploadImage(png.getPath(), new FileUploader.FileUploadListener() {
            @Override
            public void uploadSuccess(String aliYunUrl) {
                url[0] = aliYunUrl;
            }

            @Override
            public void uploadProgress(int writeCount, int totalCount) {
            }

            @Override
            public void uploadException(String error) {
            }
        });
        Host.until(() -> url[0] != null);
        // The session is created through the API with the uploaded URL as its imageUrl, so the
        // detail screen has a screenshot to load.
        String id = api(user, "CreateFeedbackSession.json", "content", "看图", "imageUrl", url[0])
                .getAsJsonObject("feedbackSession").get("feedbackSessionId").getAsString();
        FeedbackDetailActivity detail = open(id);
        ImageView screenshot = detail.findViewById(R.id.iv_screenshot);
        // The screenshot must finish loading before it is clicked.
        Host.until(() -> screenshot.getDrawable() != null);
        screenshot.performClick();
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(url[0], preview.getStringExtra(ImagePreviewActivity.IMAGE_URL));

        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        ImageView image = activity.findViewById(R.id.iv_preview_image);
        Host.until(() -> image.getDrawable() != null);
        // The preview loads the image from the URL and shows it at the width it was created with,
        // 60.
        assertEquals(60, image.getDrawable().getIntrinsicWidth());
    }
}
