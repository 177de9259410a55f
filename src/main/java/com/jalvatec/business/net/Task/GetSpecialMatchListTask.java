/*
 * Fetches the matches whose ids are given, returning the reply parsed by Gson into GetMatchList.
 * The whole id list is sent as one JSON string in a form POST. The constructor only stores the
 * list; call() makes the request and blocks for the reply.
 */
package com.jalvatec.business.net.Task;

import com.google.gson.Gson;
import com.velnozo.base_task.SafeAsyncTask;
import com.velnozo.ln.Ln;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.jalvatec.business.net.obj.GetMatchList;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

//按比赛ID列表获取比赛
public class GetSpecialMatchListTask extends SafeAsyncTask<GetMatchList> {

    private List<String> matchIdList;

    public GetSpecialMatchListTask( List<String> matchIdList ) {
        this.matchIdList = matchIdList;
    }

    @Override
    public GetMatchList call() throws Exception {
        AsyncHttpPost post = new AsyncHttpPost( "http://api.sports.example/d/easySports/GetSpecialMatchList.json?" );
        Gson gson = new Gson();
        // For ids a and b, Gson writes ["a","b"], which the form encoding then escapes; an empty
        // list is sent as [].
        String matchIdsStr = gson.toJson( matchIdList );
        Ln.d( "GetSpecialMatchListTask : matchIdList" + matchIdsStr );
        Multimap content = new Multimap();
        content.add( "matchIdList", matchIdsStr );
        UrlEncodedFormBody body = new UrlEncodedFormBody( content );
        post.setBody( body );

        Future<String> future = AsyncHttpClient.getDefaultInstance().executeString( post, null );
        // Waits up to 100000 ms, after which get throws TimeoutException out of call().
        String value = future.get( 100000L, TimeUnit.MILLISECONDS );
        Ln.d( "GetSpecialMatchListTask : value" + value );
        GetMatchList getMatchList = new Gson().fromJson( value, GetMatchList.class );
        Ln.d( "GetSpecialMatchListTask : " + getMatchList.toString());
        return getMatchList;
    }
}
