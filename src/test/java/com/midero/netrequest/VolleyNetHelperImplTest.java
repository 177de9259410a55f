package com.midero.netrequest;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J19: VolleyNetHelperImpl's requests against the stand-in server (its feedback endpoints).
 */
@RunWith(RobolectricTestRunner.class)
public class VolleyNetHelperImplTest {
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
     * Waits for an async answer, or runs a sync call on a worker thread, idling the main looper
     * that Volley delivers on.
     */
    private Object await(Callable<Object> sync) throws Exception {
        answer[0] = null;
        Thread thread = sync == null ? null : new Thread(() -> {
            try {
                answer[0] = sync.call();
            } catch (Exception e) {
                answer[0] = e;
            }
        });
        if (thread != null) {
            thread.start();
        }
        long deadline = System.currentTimeMillis() + 15000;
        while (answer[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return answer[0];
    }

    private static String body(Object response) {
        assertTrue(String.valueOf(response), ((NetResponse) response).isSuccess());
        return ((NetResponse) response).getResult();
    }

    @Test
    public void getPostUploadDownloadReachServer() throws Exception {
        VolleyNetHelperImpl net = new VolleyNetHelperImpl(RuntimeEnvironment.getApplication());
        String user = "/feedback/%s?userId=bob&token=token-bob";
        String create = TestServer.url(String.format(user, "CreateFeedbackSession.json") + "&content=");
        String list = TestServer.url(String.format(user, "GetFeedbackSessionList.json"));

        net.requestPostAsync(create + "async", onAnswer, onError);
        assertTrue((String) await(null), ((String) answer[0]).contains("\"content\":\"async\""));
        assertTrue(body(await(() -> net.requestPostSync(create + "sync"))).contains("\"content\":\"sync\""));
        net.requestGetAsync(list, onAnswer, onError);
        assertTrue(((String) await(null)).contains("\"content\":\"async\""));
        assertTrue(body(await(() -> net.requestGetSync(list))).contains("\"content\":\"sync\""));

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "j19.txt");
        Files.write(file.toPath(), "uploaded".getBytes("UTF-8"));
        String upload = TestServer.url("/feedback/UploadFile.json");
        JsonObject sync = JsonParser.parseString(body(await(() ->
                net.uploadFilePostSync(upload, "fileData", file, "text/plain")))).getAsJsonObject();
        net.uploadFilePostAsync(upload, "fileData", file, "text/plain", onAnswer, onError);
        JsonObject async = JsonParser.parseString((String) await(null)).getAsJsonObject();

        File target = new File(file.getParentFile(), "down/j19.txt");
        assertEquals(target.getPath(), body(await(() -> net.downloadFileSync(sync.get("aliyunUrl").getAsString(), target))));
        assertArrayEquals("uploaded".getBytes("UTF-8"), Files.readAllBytes(target.toPath()));
        net.downloadFileAsync(async.get("aliyunUrl").getAsString(), target, onAnswer, onError);
        assertEquals(target.getPath(), await(null));
        assertArrayEquals("uploaded".getBytes("UTF-8"), Files.readAllBytes(target.toPath()));

        NetResponse bad = (NetResponse) await(() -> net.requestGetSync(TestServer.url("/no/such/path")));
        assertFalse(bad.isSuccess());
        assertEquals(null, bad.getResult());
    }
}
