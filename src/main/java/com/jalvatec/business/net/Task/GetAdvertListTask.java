/*
 * Fetches the advert list with a form POST that carries no fields and returns the reply parsed by
 * Gson into GetAdvertList; call() blocks its thread until the reply text arrives.
 */
package com.jalvatec.business.net.Task;

import com.google.gson.Gson;
import com.velnozo.base_task.SafeAsyncTask;
import com.velnozo.ln.Ln;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.jalvatec.business.net.obj.GetAdvertList;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 广告
 */
public class GetAdvertListTask extends SafeAsyncTask<GetAdvertList> {

    @Override
    public GetAdvertList call() throws Exception {
        AsyncHttpPost post = new AsyncHttpPost( "http://api.sports.example/d/easySports/GetAdvertList.json?" );
        // Left empty, so the endpoint receives no parameters, yet a form body is still attached to
        // the POST.
        Multimap content = new Multimap();
        UrlEncodedFormBody body = new UrlEncodedFormBody( content );
        post.setBody( body );

        Future<String> future = AsyncHttpClient.getDefaultInstance().executeString( post, null );
        // Waits up to 100000 ms, after which get throws TimeoutException out of call().
        String value = future.get( 100000L, TimeUnit.MILLISECONDS );
        Ln.d( "GetAdvertListTask : value" + value );
        GetAdvertList advertList = new Gson().fromJson( value, GetAdvertList.class );
        Ln.d( "GetAdvertListTask : " + advertList.toString());
        return advertList;
    }
}
