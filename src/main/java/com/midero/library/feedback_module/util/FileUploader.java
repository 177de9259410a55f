/*
 * Uploads one local file with a token as a multipart POST and reports the outcome to a
 * FileUploadListener. The constructor checks that the path exists, and upload() then builds the
 * form, posts it with a blocking client, parses the reply into NetUploadFile and passes on the
 * URL, the server's reason or the transport error. Progress callbacks reach the same listener
 * while the post runs.
 */
package com.midero.library.feedback_module.util;

import com.google.gson.Gson;
import com.velnozo.ln.Ln;
import com.midero.library.feedback_module.net.NetUploadFile;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

/*******************************
 * 功能描述:上传文件
 ******************************/
public class FileUploader {

    public static final String ERROR_FILE_NOT_EXIST = "ERROR_FILE_NOT_EXIST";
    private FileUploadListener mListener;
    private File mFile;
    private String mUrl;
    private String mToken;

    public FileUploader(FileUploadListener listener, String url, String token, String file) {
        mFile = new File(file);
        mUrl = url;
        mToken = token;
        mListener = listener;
        // A missing path is reported at once, but the object is still built and upload() can still
        // be called.
        if (!mFile.exists()) {
            listener.uploadException(ERROR_FILE_NOT_EXIST);
        }
    }

    public void upload() {
        Gson gson = new Gson();
        // SyncHttpClient runs the request on the calling thread, so upload() returns only after
        // the handler's callbacks have run.
        SyncHttpClient client = new SyncHttpClient();
        RequestParams params = new RequestParams();
        try {
            params.put("token", mToken);
            // When the file cannot be opened the listener is told and nothing is posted.
            params.put("fileData", mFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mListener.uploadException(ERROR_FILE_NOT_EXIST);
            return;
        }
        client.post(mUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                Ln.d("FileUploader:onSuccess:" + result);
                NetUploadFile netUploadFile = gson.fromJson(result, NetUploadFile.class);
                Ln.d("FileUploader:netUploadFile:" + result);
                // A reply whose result flag is false counts as a failure, and its reason is passed
                // on instead of a URL.
                if (netUploadFile.getResult().isResult()) {
                    mListener.uploadSuccess(netUploadFile.getAliYunUrl());
                } else {
                    mListener.uploadException(netUploadFile.getResult().getReason());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Ln.e("FileUploader:onFailure:" + error);
                mListener.uploadException(error.getMessage());
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                Ln.d("FileUploader:onProgress");
                mListener.uploadProgress(bytesWritten, totalSize);
            }
        });
    }

    public interface FileUploadListener {
        void uploadSuccess(String aliYunUrl);

        void uploadProgress(int writeCount, int totalCount);

        void uploadException(String error);
    }
}
