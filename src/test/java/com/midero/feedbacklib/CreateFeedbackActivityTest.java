/*
 * Creates feedback through CreateFeedbackActivity against the test server, signing users in with
 * FeedbackTesting.signIn and reading their stored sessions back through api. The send helper fills
 * the content field and clicks the submit button, found by its text. Tests wait with Host.until on
 * toasts, dialogs and finishing, because requests run in the background. An image can come from a
 * file path in the intent, from the gallery picker or from the camera. It is uploaded behind a
 * ProgressDialog before the feedback is sent, and the stored session then carries the image URL.
 */
package com.midero.feedbacklib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvatec.easysport.Host;
import com.jalvatec.easysport.Singletons;
import com.jalvatec.easysport.TestServer;
import com.midero.feedbacklib.service.SensorService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import static com.midero.feedbacklib.FeedbackTesting.api;
import static com.midero.feedbacklib.FeedbackTesting.clickText;
import static com.midero.feedbacklib.FeedbackTesting.get;
import static com.midero.feedbacklib.FeedbackTesting.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new feedback from CreateFeedbackActivity, with its tags and an optional image.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateFeedbackActivityTest {
    /**
     * Application context shared by the intents and file paths in each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        // The server is started once for the class, while Singletons is reset after every test.
        TestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    private static JsonArray sessions(String user) throws Exception {
        // The user's sessions as the server lists them, under the list key.
        return api(user, "GetFeedbackSessionList.json").getAsJsonArray("list");
    }

    private static void send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.content)).setText(text);
        // The submit button is searched for by its text across the whole window.
        clickText(activity.getWindow().getDecorView(), "提交");
    }

    @Test
    public void sendsTextWithTagsAndFinishes() throws Exception {
        Intent intent = new Intent(app, CreateFeedbackActivity.class)
                .putExtra(CreateFeedbackActivity.ARG_ADDITIONAL, "轻松体育:");
        CreateFeedbackActivity activity = Robolectric.buildActivity(CreateFeedbackActivity.class, intent).setup().get();
        LinearLayout tags = activity.findViewById(R.id.layout_container);
        String[] expected = {"轻松体育:", "版本:0.5.0", activity.getDeviceName(), "系统版本:" + Build.VERSION.SDK_INT};
        assertEquals(expected.length, tags.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) tags.getChildAt(i)).getText().toString());
        }

        // Signed out, the server refuses it and the screen stays.
        send(activity, "比分不更新");
        Host.until(() -> "提交错误".equals(ShadowToast.getTextOfLatestToast()));
        // The same screen is reused after signing in, so the failed attempt must leave the field
        // editable and the activity open.
        assertTrue(activity.findViewById(R.id.content).isEnabled());
        assertFalse(activity.isFinishing());

        String user = signIn("bob");
        // Blank text is not sent: no dialog is left showing, and the server still holds no session
        // for bob.
        send(activity, "   ");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, sessions(user).size());

        send(activity, "比分不更新");
        // A successful send finishes the activity with RESULT_OK.
        Host.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonArray sessions = sessions(user);
        assertEquals(1, sessions.size());
        JsonObject session = sessions.get(0).getAsJsonObject();
        assertEquals("比分不更新", session.get("content").getAsString());
        // The tags are stored joined with commas, in the order shown on screen.
        assertEquals(String.join(",", expected), session.get("additional").getAsString());
    }

    @Test
    public void screenshotPathIsUploadedFirstAndItsUrlSent() throws Exception {
        String user = signIn("alice");
        File shot = new File(app.getCacheDir(), "shot.png");
        // The file holds arbitrary bytes rather than an image, and the URL later returns them
        // unchanged, so a file passed by path is uploaded as it is.
        byte[] bytes = "png bytes".getBytes("UTF-8");
        Files.write(shot.toPath(), bytes);
        // The path extra makes the upload start as soon as the activity is created.
        Intent intent = new Intent(app, CreateFeedbackActivity.class).putExtra(SensorService.FILE_PATH, shot.getPath());
        CreateFeedbackActivity activity = Robolectric.buildActivity(CreateFeedbackActivity.class, intent).setup().get();
        // The upload dialog shows (only shown dialogs are tracked) and goes when the upload ends.
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The local file is deleted once it has been uploaded.
        Host.until(() -> !shot.exists() && !ShadowDialog.getLatestDialog().isShowing());

        // Once uploaded, the image row opens the preview of the uploaded file.
        activity.findViewById(R.id.rl_image_preview).performClick();
        // The preview's IMAGE_URL is the uploaded file's URL, and the later send stores this same
        // URL as the session's imageUrl.
        String url = shadowOf(activity).getNextStartedActivity().getStringExtra(ImagePreviewActivity.IMAGE_URL);
        assertArrayEquals(bytes, get(url));
        send(activity, "截图里的比分错了");
        Host.until(activity::isFinishing);
        assertEquals(url, sessions(user).get(0).getAsJsonObject().get("imageUrl").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryImageIsCutDownAndUploadedCancelUploadsNothing() throws Exception {
        signIn("alice");
        File big = new File(app.getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(big)) {
            // The image is 3000 by 1500 pixels, larger than the size of the upload checked below.
            Bitmap.createBitmap(3000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CreateFeedbackActivity activity = Robolectric.buildActivity(CreateFeedbackActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        clickText(activity.getWindow().getDecorView(), "添加图片");
        // Item 1 of the picker dialog is the gallery, which starts an ACTION_GET_CONTENT request.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled pick starts no upload, so no progress dialog appears.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        clickText(activity.getWindow().getDecorView(), "添加图片");
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With an image attached, the same button now opens the preview instead of the picker.
        clickText(activity.getWindow().getDecorView(), "添加图片");
        String url = shadow.getNextStartedActivity().getStringExtra(ImagePreviewActivity.IMAGE_URL);
        byte[] uploaded = get(url);
        Bitmap cut = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // The image is cut down with its 2:1 ratio kept: 3000 by 1500 becomes 1280 wide and 1500 ×
        // 1280 / 3000 = 640 high.
        assertEquals(1280, cut.getWidth());
        assertEquals(640, cut.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPictureIsUploadedAndSent() throws Exception {
        String user = signIn("bob");
        CreateFeedbackActivity activity = Robolectric.buildActivity(CreateFeedbackActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        clickText(activity.getWindow().getDecorView(), "添加图片");
        // Item 0 is the camera, and its request carries the EXTRA_OUTPUT URI that the picture must
        // be written to.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app's part: it writes the picture to the output it is given
        try (OutputStream out = app.getContentResolver().openOutputStream(
                (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera returns no data intent, so the activity reads the picture from the output URI
        // it handed out.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        send(activity, "拍下的比分牌");
        Host.until(activity::isFinishing);
        JsonObject session = sessions(user).get(0).getAsJsonObject();
        assertEquals("拍下的比分牌", session.get("content").getAsString());
        byte[] uploaded = get(session.get("imageUrl").getAsString());
        // The 400-pixel-wide picture is uploaded at its own width.
        assertEquals(400, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
    }
}
