/*
 * Implements NetHelper on Volley with one request queue per instance, which every call adds its
 * request to. Four public workers, requestAsync, requestSync, uploadFileAsync and uploadFileSync,
 * do the work, and the interface methods only choose the HTTP method for them; the two downloads
 * have their own bodies. Async forms wrap the two listeners in lambdas. Sync forms pass a
 * RequestFuture as both success and error listener and block on it, turning interruption or a
 * request error into a NetResponse instead of throwing. Every request turns caching off.
 */
package com.midero.netrequest;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.request.DownloadRequest;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.velnozo.ln.Ln;

import java.io.File;
import java.util.concurrent.ExecutionException;

/*******************************
 * 功能描述:网络请求帮助
 ******************************/
public class VolleyNetHelperImpl implements NetHelper {
    /**
     * Created once in the constructor and shared by every request this helper sends.
     */
    private RequestQueue mRequestQueue;

    /**
     * The application context is used so the queue does not keep the caller's Activity or Service
     * alive.
     */
    public VolleyNetHelperImpl(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    //Get Post
    public void requestAsync(int requestMethod, String url,
                              final OnRequestListener onRequestListener, final OnErrorListener onErrorListener) {
        Ln.v("RequestAsync:" + url);
        StringRequest stringRequest = new StringRequest(requestMethod, url, (s) -> {
            onRequestListener.onResponse(s);
            Ln.v("RequestAsyncResult:" + s);
        }, (e) -> {
            onErrorListener.onErrorResponse(e);
            e.printStackTrace();
        });
        // With caching off, every call reaches the network instead of being answered from Volley's
        // disk cache.
        stringRequest.setShouldCache(false);
        mRequestQueue.add(stringRequest);
    }

    public NetResponse requestSync(int requestMethod, String url) {
        NetResponse netResponse;
        Ln.v("RequestSync:" + url);
        RequestFuture<String> future = RequestFuture.newFuture();
        // The future serves as both listener and error listener, so get() returns the body or
        // throws ExecutionException wrapping the Volley error.
        StringRequest stringRequest = new StringRequest(requestMethod, url, future, future);
        stringRequest.setShouldCache(false);
        mRequestQueue.add(stringRequest);
        try {
            // get() waits with no time limit, and Volley delivers results through the main thread
            // by default, so these sync methods must be called from another thread.
            String result = future.get();
            Ln.v("RequestSyncResult:" + result);
            netResponse = new NetResponse(result);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // A failure becomes a NetResponse built from false and the exception message, so
            // callers inspect the response rather than catching anything.
            netResponse = new NetResponse(false, e.getMessage());
        } catch (ExecutionException e) {
            e.printStackTrace();
            netResponse = new NetResponse(false, e.getMessage());
        }
        return netResponse;
    }

    public void uploadFileAsync(int requestMethod, String url, String fileParam, File file,
                                String contentType, final OnRequestListener onRequestListener, final OnErrorListener onErrorListener) {
        Ln.v("UploadFileAsync:" + url);
        SimpleMultiPartRequest request = new SimpleMultiPartRequest(requestMethod, url, (s) -> {
            onRequestListener.onResponse(s);
            Ln.v("UploadFileAsyncResult:" + s);
        }, (e) -> {
            onErrorListener.onErrorResponse(e);
            e.printStackTrace();
        });
        request.setShouldCache(false);
        // The same fileParam name is used twice: once for a multipart param made from contentType
        // and the path string, and once for the file read from that path.
        request.addMultipartParam(fileParam, contentType, file.getPath());
        request.addFile(fileParam, file.getPath());
        mRequestQueue.add(request);
    }

    /**
     * Same steps as uploadFileAsync, but it blocks on a future and returns the reply or the error
     * as a NetResponse, as requestSync does.
     */
    public NetResponse uploadFileSync(int requestMethod, String url, String fileParam, File file, String contentType) {
        Ln.v("UploadFileSync:" + url + ",FileParam:" + fileParam + ",File:" + file.getPath() + ",ContentType:" + contentType);
        NetResponse netResponse;
        RequestFuture<String> future = RequestFuture.newFuture();
        SimpleMultiPartRequest request = new SimpleMultiPartRequest(requestMethod, url, future, future);
        request.setShouldCache(false);
        request.addMultipartParam(fileParam, contentType, file.getPath());
        request.addFile(fileParam, file.getPath());
        mRequestQueue.add(request);
        try {
            String result = future.get();
            Ln.v("UploadFileSyncResult:" + result);
            netResponse = new NetResponse(result);
        } catch (InterruptedException e) {
            e.printStackTrace();
            netResponse = new NetResponse(false, e.getMessage());
        } catch (ExecutionException e) {
            e.printStackTrace();
            netResponse = new NetResponse(false, e.getMessage());
        }
        return netResponse;
    }

    @Override
    public void downloadFileAsync(String url, File file, final OnRequestListener onRequestListener, final OnErrorListener onErrorListener) {
        Ln.v("DownloadFileAsync:" + url + ",File:" + file.getPath());
        // Any existing file at the target path is removed first, so the download writes a fresh
        // file.
        if (file.exists()) {
            file.delete();
        }
        // DownloadRequest is given only the path, and its success string is handed to
        // onRequestListener unchanged.
        DownloadRequest downloadRequest = new DownloadRequest(url, file.getPath(), (s) -> {
            onRequestListener.onResponse(s);
            Ln.v("DownloadFileAsyncResult:" + s);
        }, (e) -> {
            onErrorListener.onErrorResponse(e);
            e.printStackTrace();
        });
        downloadRequest.setShouldCache(false);
        mRequestQueue.add(downloadRequest);
    }

    @Override
    public NetResponse downloadFileSync(String url, File file) {
        Ln.v("DownloadFileSync:" + url);
        NetResponse netResponse;
        RequestFuture<String> future = RequestFuture.newFuture();
        if (file.exists()) {
            file.delete();
        }
        DownloadRequest downloadRequest = new DownloadRequest(url, file.getPath(), future, future);
        downloadRequest.setShouldCache(false);
        mRequestQueue.add(downloadRequest);
        try {
            String result = future.get();
            Ln.v("DownloadFileSyncResult:" + result);
            netResponse = new NetResponse(result);
        } catch (InterruptedException e) {
            e.printStackTrace();
            netResponse = new NetResponse(false, e.getMessage());
        } catch (ExecutionException e) {
            e.printStackTrace();
            netResponse = new NetResponse(false, e.getMessage());
        }
        return netResponse;
    }

    /**
     * The request overrides only choose GET or POST and hand everything else to the shared
     * workers.
     */
    @Override
    public void requestGetAsync(String url, OnRequestListener onRequestListener, OnErrorListener onErrorListener) {
        requestAsync(Request.Method.GET, url, onRequestListener, onErrorListener);
    }

    @Override
    public void requestPostAsync(String url, OnRequestListener onRequestListener, OnErrorListener onErrorListener) {
        requestAsync(Request.Method.POST, url, onRequestListener, onErrorListener);
    }

    @Override
    public NetResponse requestGetSync(String url) {
        return requestSync(Request.Method.GET, url);
    }

    @Override
    public NetResponse requestPostSync(String url) {
        return requestSync(Request.Method.POST, url);
    }

    /**
     * A GET carries no body in Volley's stack, so the GET uploads send their file by POST.
     */
    @Override
    public void uploadFileGetAsync(String url, String fileParam, File file, String contentType, OnRequestListener onRequestListener, OnErrorListener onErrorListener) {
        uploadFileAsync(Request.Method.POST, url, fileParam, file, contentType, onRequestListener, onErrorListener);
    }

    @Override
    public void uploadFilePostAsync(String url, String fileParam, File file, String contentType, OnRequestListener onRequestListener, OnErrorListener onErrorListener) {
        uploadFileAsync(Request.Method.POST, url, fileParam, file, contentType, onRequestListener, onErrorListener);
    }

    @Override
    public NetResponse uploadFileGetSync(String url, String fileParam, File file, String contentType) {
        return uploadFileSync(Request.Method.POST, url, fileParam, file, contentType);
    }

    @Override
    public NetResponse uploadFilePostSync(String url, String fileParam, File file, String contentType) {
        return uploadFileSync(Request.Method.POST, url, fileParam, file, contentType);
    }
}
