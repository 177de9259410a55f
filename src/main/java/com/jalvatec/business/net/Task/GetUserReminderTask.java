/*
 * Reads the stored reminders of one user. The constructor keeps the token and user id. call()
 * posts them as form fields, blocks for the reply and maps it with Gson onto GetUserReminderList,
 * the same type that the create and delete tasks return.
 */
package com.jalvatec.business.net.Task;

import com.google.gson.Gson;
import com.velnozo.base_task.SafeAsyncTask;
import com.velnozo.ln.Ln;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.jalvatec.business.net.obj.GetUserReminderList;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class GetUserReminderTask extends SafeAsyncTask<GetUserReminderList> {

    private String token;

    private String userId;

    public GetUserReminderTask( String token, String userId ) {
        this.token = token;
        this.userId = userId;
    }

    @Override
    public GetUserReminderList call() throws Exception {
        AsyncHttpPost post = new AsyncHttpPost( "https://api.sports.example/d/easySports/GetUserReminderList.json?" );
        Ln.d( "GetUserReminderList : value : userId" + userId );
        Multimap content = new Multimap();
        // Only these two fields are sent; unlike the create and delete tasks, no reminder list
        // goes with them.
        content.add( "userId", userId );
        content.add( "token", token );
        UrlEncodedFormBody body = new UrlEncodedFormBody( content );
        post.setBody( body );

        Future<String> future = AsyncHttpClient.getDefaultInstance().executeString( post, null );
        // Blocks for up to 100000 ms; a late reply makes get throw TimeoutException and a failed
        // one ExecutionException.
        String value = future.get( 100000L, TimeUnit.MILLISECONDS );
        Ln.d( "GetUserReminderList : value" + value );
        GetUserReminderList getUserReminderList = new Gson().fromJson( value, GetUserReminderList.class );
        Ln.d( "GetUserReminderList : " + getUserReminderList.toString());
        return getUserReminderList;
    }
}
