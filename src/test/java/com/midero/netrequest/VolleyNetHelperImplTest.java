/*
 * Calls each sync and async method of VolleyNetHelperImpl against the feedback routes of the
 * server that TestServer starts: a POST and a GET on the session calls, multipart uploads by POST
 * and by GET, downloads of the uploaded file, and a GET that fails. Async answers land in one
 * shared slot through the two listeners and are awaited with Host.until. Sync calls are wrapped in
 * Host.offMain.
 */
package com.midero.netrequest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvatec.easysport.Host;
import com.jalvatec.easysport.Singletons;
import com.jalvatec.easysport.TestServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static com.jalvatec.easysport.Host.offMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * VolleyNetHelperImpl's requests against the stand-in server (its feedback endpoints).
 */
@RunWith(RobolectricTestRunner.class)
public class VolleyNetHelperImplTest {
    /**
     * Both listeners write the same slot, so an error object can arrive where a string is
     * expected. The String casts below then fail the test.
     */
    private final Object[] answer = new Object[1];
    private final NetHelper.OnRequestListener onAnswer = (s) -> answer[0] = s;
    private final NetHelper.OnErrorListener onError = (e) -> answer[0] = e;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    /**
     * The answer to the async call just made, which Volley delivers on the main looper: it cannot
     * have come before the looper is idled here.
     */
    private Object await() throws InterruptedException {
        // Clearing the slot keeps the previous call's answer from ending this wait.
        answer[0] = null;
        Host.until(() -> answer[0] != null);
        return answer[0];
    }

    private static String body(NetResponse response) {
        // On failure the message shows the whole response.
        assertTrue(String.valueOf(response), response.isSuccess());
        return response.getResult();
    }

    @Test
    public void getPostUploadDownloadReachServer() throws Exception {
        VolleyNetHelperImpl net = new VolleyNetHelperImpl(RuntimeEnvironment.getApplication());
        // The same user and token form as FeedbackTesting.signIn. bob's list grows as the steps
        // below add sessions.
        String user = "/feedback/%s?userId=bob&token=token-bob";
        // The content value is left open: appending "async" or "sync" makes that word the session
        // content.
        String create = TestServer.url(String.format(user, "CreateFeedbackSession.json") + "&content=");
        String list = TestServer.url(String.format(user, "GetFeedbackSessionList.json"));

        net.requestPostAsync(create + "async", onAnswer, onError);
        assertTrue((String) await(), ((String) answer[0]).contains("\"content\":\"async\""));
        assertTrue(body(offMain(() -> net.requestPostSync(create + "sync"))).contains("\"content\":\"sync\""));
        net.requestGetAsync(list, onAnswer, onError);
        // The list must hold the session made by the async post, and the next line the one made by
        // the sync post.
        assertTrue(((String) await()).contains("\"content\":\"async\""));
        assertTrue(body(offMain(() -> net.requestGetSync(list))).contains("\"content\":\"sync\""));

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "j19.txt");
        Files.write(file.toPath(), "uploaded".getBytes("UTF-8"));
        String upload = TestServer.url("/feedback/UploadFile.json");
        // The sync upload's aliyunUrl is kept to download the file back below.
        JsonObject sync = JsonParser.parseString(body(offMain(() ->
                net.uploadFilePostSync(upload, "fileData", file, "text/plain")))).getAsJsonObject();
        net.uploadFilePostAsync(upload, "fileData", file, "text/plain", onAnswer, onError);
        JsonObject async = JsonParser.parseString((String) await()).getAsJsonObject();
        // the GET uploads send their file too
        assertTrue(body(offMain(() -> net.uploadFileGetSync(upload, "fileData", file, "text/plain"))).contains("aliyunUrl"));
        net.uploadFileGetAsync(upload, "fileData", file, "text/plain", onAnswer, onError);
        assertTrue(((String) await()).contains("aliyunUrl"));

        // No code here creates the "down" folder, so the download has to write into a folder that
        // did not exist.
        File target = new File(file.getParentFile(), "down/j19.txt");
        assertEquals(target.getPath(), body(offMain(() -> net.downloadFileSync(sync.get("aliyunUrl").getAsString(), target))));
        assertArrayEquals("uploaded".getBytes("UTF-8"), Files.readAllBytes(target.toPath()));
        // The async download overwrites the same target. The check after it holds because both
        // uploads sent "uploaded".
        net.downloadFileAsync(async.get("aliyunUrl").getAsString(), target, onAnswer, onError);
        assertEquals(target.getPath(), await());
        assertArrayEquals("uploaded".getBytes("UTF-8"), Files.readAllBytes(target.toPath()));

        // No route serves this path. The sync call reports failure with a null result rather than
        // throwing.
        NetResponse bad = offMain(() -> net.requestGetSync(TestServer.url("/no/such/path")));
        assertFalse(bad.isSuccess());
        assertEquals(null, bad.getResult());
    }
}
