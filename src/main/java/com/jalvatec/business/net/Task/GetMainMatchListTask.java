/*
 * Loads the match list for a range bounded by a start value, an end value and a status code. The
 * constructor stores the three numbers. call() sends them as decimal form fields, waits for the
 * reply and maps it with Gson onto GetMatchList. Unlike the other tasks here, it sets a timeout on
 * the request itself and a much shorter wait on the Future.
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

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

//比赛列表(GetMatchList):需要传开始节点和结束节点时间
public class GetMainMatchListTask extends SafeAsyncTask<GetMatchList> {

    private long startTime;

    private long endTime;

    private int matchStatus;

    public GetMainMatchListTask( long startTime, long endTime, int matchStatus ) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.matchStatus = matchStatus;
    }

    @Override
    public GetMatchList call() throws Exception {
        AsyncHttpPost post = new AsyncHttpPost( "http://api.sports.example/d/easySports/GetMainMatchList.json?" );
        Multimap content = new Multimap();
        Ln.d( "GetMainMatchListTask : startTime " + startTime + " ,endTime : " + endTime + " ,matchStatus : " + matchStatus );
        // String.valueOf gives plain decimal text, so a startTime of 1500 is sent as the field
        // value "1500".
        content.add( "startTime", String.valueOf( startTime ) );
        content.add( "endTime", String.valueOf( endTime ) );
        content.add( "matchStatus", String.valueOf( matchStatus ) );
        UrlEncodedFormBody body = new UrlEncodedFormBody( content );
        post.setBody( body );
        // The request is limited to 5000 ms and the wait below to 10000 ms, so call() blocks for
        // at most 10 s before get throws.
        post.setTimeout( 5000 );
        Future<String> future = AsyncHttpClient.getDefaultInstance().executeString( post, null );
        String value = future.get( 10000, TimeUnit.MILLISECONDS );
        Ln.d( "CoreModule:getMatchesCoreModule:getMatches " + value );
        GetMatchList getMatchList = new Gson().fromJson( value, GetMatchList.class );
        Ln.d( "GetMainMatchListTask : " + getMatchList.toString());
        return getMatchList;
    }
}
