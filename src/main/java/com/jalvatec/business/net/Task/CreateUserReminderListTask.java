/*
 * Posts a user's reminders to the server as one form request and returns the parsed reply. The
 * constructor only stores the token, user id and list. call() does all the work when the task
 * runs: it builds the form, sends it, blocks until the reply text arrives and maps it with Gson
 * onto GetUserReminderList.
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
import com.jalvatec.business.net.obj.NetReminder;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * @ClassName CreateUserReminderListTask
 * @Description 添加多个提醒
 */
public class CreateUserReminderListTask extends SafeAsyncTask<GetUserReminderList> {

    private String token;

    private String userId;

    private List<NetReminder> reminderList;

    public CreateUserReminderListTask( String token, String userId, List<NetReminder> reminderList ) {
        this.token = token;
        this.userId = userId;
        this.reminderList = reminderList;
    }

    @Override
    public GetUserReminderList call() throws Exception {
        AsyncHttpPost post = new AsyncHttpPost( "https://api.sports.example/d/easySports/CreateUserReminderList.json?" );
        Gson gson = new Gson();
        // Gson writes the whole list as one JSON array string, so all reminders travel in a single
        // form field; a null list is sent as the text null.
        String reminderListStr = gson.toJson( reminderList );
        Ln.d( "CreateUserReminderListTask : userId : " + userId );
        Multimap content = new Multimap();
        content.add( "token", token );
        content.add( "userId", userId );
        content.add( "reminderList", reminderListStr );
        UrlEncodedFormBody body = new UrlEncodedFormBody( content );
        post.setBody( body );

        // No callback is passed, so the result is read only through the returned Future.
        Future<String> future = AsyncHttpClient.getDefaultInstance().executeString( post, null );
        // Waits at most 100000 ms (100 s). After that, get throws TimeoutException out of call();
        // a failed request comes out as ExecutionException.
        String value = future.get( 100000L, TimeUnit.MILLISECONDS );
        Ln.d( "CreateUserReminderListTask : value" + value );
        GetUserReminderList getUserReminderList = new Gson().fromJson( value, GetUserReminderList.class );
        Ln.d( "CreateUserReminderListTask : " + getUserReminderList.toString());
        return getUserReminderList;
    }
}
