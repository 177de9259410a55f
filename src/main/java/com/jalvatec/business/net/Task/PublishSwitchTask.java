/*
 * Posts the app version as a form-encoded field to a remote endpoint and parses the JSON reply
 * into a NetResult, which call returns to the SafeAsyncTask that runs it.
 */
package com.jalvatec.business.net.Task;

import com.google.gson.Gson;
import com.velnozo.base_task.SafeAsyncTask;
import com.velnozo.ln.Ln;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.jalvatec.business.net.obj.NetResult;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

//发布开关
public class PublishSwitchTask extends SafeAsyncTask<NetResult> {

    /**
     * Sent as the only form field, under the key "version"; set once by the constructor.
     */
    private String version;

    public PublishSwitchTask(String version) {
        this.version = version;
    }

    @Override
    public NetResult call() throws Exception {
        AsyncHttpPost post = new AsyncHttpPost("http://m.sportsapp.example/d/easySports/proofreadAppVersionForAndroid.json?");
        Multimap paraMap = new Multimap();
        paraMap.add("version", version);
        UrlEncodedFormBody body = new UrlEncodedFormBody(paraMap);
        post.setBody(body);

        Future<String> future = AsyncHttpClient.getDefaultInstance().executeString(post, null);
        // Blocks this task's thread for up to 100000 ms (100 s); on timeout, get throws
        // TimeoutException, which call passes on.
        String value = future.get(100000L, TimeUnit.MILLISECONDS);
        Ln.d("PublishSwitchTask : value" + value);

        // Gson maps the reply's JSON fields onto NetResult by name.
        NetResult netResult = new Gson().fromJson(value, NetResult.class);
        Ln.d("PublishSwitchTask : " + netResult.toString());
        return netResult;
    }
}
