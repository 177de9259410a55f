/*
 * Searches matches by keyword one page at a time. The constructor keeps the keyword, offset and
 * count. call() posts them as form fields, waits for the reply and maps it with Gson onto
 * GetMatchList.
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

//按关键字分页搜索比赛
public class SearchMatchTask extends SafeAsyncTask<GetMatchList> {

    private String keyword;

    private int offset;

    private int count;

    public SearchMatchTask( String keyword, int offset, int count ) {
        this.keyword = keyword;
        this.offset = offset;
        this.count = count;
    }

    @Override
    public GetMatchList call() throws Exception {
        AsyncHttpPost post = new AsyncHttpPost( "http://api.sports.example/d/easySports/SearchMatch.json?" );
        Multimap content = new Multimap();
        content.add( "keyword", keyword );
        // Offset and count go as decimal text, so an offset of 20 and a count of 10 send "20" and
        // "10"; the server decides which matches that page holds.
        content.add( "offset", String.valueOf( offset ) );
        content.add( "count", String.valueOf( count ) );
        UrlEncodedFormBody body = new UrlEncodedFormBody( content );
        post.setBody( body );

        Future<String> future = AsyncHttpClient.getDefaultInstance().executeString( post, null );
        // Waits up to 100000 ms. After that, get throws TimeoutException out of call(); a failed
        // request comes out as ExecutionException.
        String value = future.get( 100000L, TimeUnit.MILLISECONDS );
        Ln.d( "SearchMatchTask : value" + value );
        GetMatchList getMatchList = new Gson().fromJson( value, GetMatchList.class );
        Ln.d( "SearchMatchTask : " + getMatchList.toString());
        return getMatchList;
    }
}
