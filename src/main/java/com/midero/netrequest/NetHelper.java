/*
 * Contract for HTTP work: plain GET and POST requests, multipart file uploads and file downloads.
 * Each comes in an async form that reports through the two listener interfaces, and a sync form
 * that returns a NetResponse.
 */
package com.midero.netrequest;

import java.io.File;

/*******************************
 * 功能描述:网络请求Helper
 ******************************/
public interface NetHelper {
    /**
     * Receives the reply as a single string when the request succeeds.
     */
    interface OnRequestListener {
        void onResponse(String response);
    }

    /**
     * Receives the failure as a Throwable, unlike the feedback module's listener, which gets a
     * String.
     */
    interface OnErrorListener {
        void onErrorResponse(Throwable throwable);
    }

    void requestGetAsync(String url, OnRequestListener onRequestListener,
                         OnErrorListener onErrorListener);

    void requestPostAsync(String url, OnRequestListener onRequestListener,
                          OnErrorListener onErrorListener);

    NetResponse requestGetSync(String url);

    NetResponse requestPostSync(String url);

    /**
     * fileParam names the form part that carries the file, and contentType describes that part.
     */
    void uploadFileGetAsync(String url, String fileParam, File file, String contentType,
                            OnRequestListener onRequestListener,
                            OnErrorListener onErrorListener);

    void uploadFilePostAsync(String url, String fileParam, File file, String contentType,
                             OnRequestListener onRequestListener,
                             OnErrorListener onErrorListener);

    NetResponse uploadFileGetSync(String url, String fileParam, File file, String contentType);

    NetResponse uploadFilePostSync(String url, String fileParam, File file, String contentType);

    void downloadFileAsync(String url, File file,
                           OnRequestListener onRequestListener,
                           OnErrorListener onErrorListener);

    NetResponse downloadFileSync(String url,File file);
}
