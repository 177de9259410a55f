package com.android.volley.request;

import com.android.volley.Response;

/**
 * Stand-in for the StringRequest of the Volley fork the code was written for (no registry serves
 * that fork): the same request as com.android.volley:volley's toolbox.StringRequest.
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
