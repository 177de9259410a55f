/*
 * Writes the whole response body, which Volley already holds in memory, to downloadPath after
 * creating its parent folders, and answers that path together with the response's cache headers. A
 * failed write becomes a ParseError for the error listener. Volley runs parseNetworkResponse on
 * its network thread and deliverResponse on the main thread, so the listener gets the path only
 * once the file is complete.
 */
package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the DownloadRequest of the Volley fork the code was written for (no registry serves
 * that fork), on top of com.android.volley:volley: a GET whose body is written to the given path;
 * the answer is that path.
 */
public class DownloadRequest extends Request<String> {
    private final String downloadPath;
    private final Response.Listener<String> listener;

    public DownloadRequest(String url, String downloadPath, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.downloadPath = downloadPath;
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        File file = new File(downloadPath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(response.data);
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }
        return Response.success(downloadPath, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
