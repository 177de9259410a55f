/*
 * A process-wide singleton that the host must init before any other call, since the network
 * helper, preferences and main-thread handler are made there. Every endpoint URL comes from url,
 * which first asks the host for the user and then adds userId and token from the fields set by
 * setUserInfo. A host that answers later leaves the previous values in this URL. request sends GET
 * or POST through NetHelper and parses the JSON with Gson; requestSession turns the answer into a
 * FeedbackSession or an error. Uploads run on their own thread and post their callbacks to the
 * main looper.
 */
package com.midero.library.feedback_module;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.midero.feedbacklib.R;
import com.midero.library.feedback_module.listener.OnErrorListener;
import com.midero.library.feedback_module.listener.OnGetUserInfoListener;
import com.midero.library.feedback_module.listener.OnResultListener;
import com.midero.library.feedback_module.net.NetFeedbackSession;
import com.midero.library.feedback_module.net.NetGetFeedbackSessionList;
import com.midero.library.feedback_module.net.NetSendNewFeedback;
import com.midero.library.feedback_module.ui.FeedbackSession;
import com.midero.library.feedback_module.util.FileUploader;
import com.midero.netrequest.NetHelper;
import com.midero.netrequest.VolleyNetHelperImpl;
import com.velnozo.ln.Ln;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*******************************
 * 功能描述:反馈模块入口
 * 请求经 NetHelper 发出,图片经 FileUploader 在后台线程上传;结果和错误都在主线程回调。
 * 服务器地址和用户信息来源由宿主在 init 时给出。
 ******************************/
public class FeedbackModule {
    private static final String PREFS = "feedback_module";
    private static final String KEY_SHAKE = "shake_switch";
    /**
     * Created on the first call to getInstance and kept for the life of the process.
     */
    private static FeedbackModule sInstance;

    private String mServerUrl;
    private OnGetUserInfoListener mOnGetUserInfoListener;
    private NetHelper mNetHelper;
    private SharedPreferences mPrefs;
    private Handler mMainHandler;
    private int mThemeColor;
    /**
     * Set only by setUserInfo; when either is null, url leaves that parameter out.
     */
    private String mUserId;
    private String mToken;
    private final Gson mGson = new Gson();

    public static FeedbackModule getInstance() {
        if (sInstance == null) {
            sInstance = new FeedbackModule();
        }
        return sInstance;
    }

    /**
     * serverUrl is the feedback server's address, without a trailing slash. The listener is asked
     * for the signed-in user before each request and answers through setUserInfo.
     */
    public void init(Context context, String serverUrl, OnGetUserInfoListener listener) {
        // The application context is kept, so this long-lived object holds no activity.
        Context appContext = context.getApplicationContext();
        mServerUrl = serverUrl;
        mOnGetUserInfoListener = listener;
        mNetHelper = new VolleyNetHelperImpl(appContext);
        mPrefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mMainHandler = new Handler(Looper.getMainLooper());
        // The colour is resolved once here, so getThemeColor returns it only after init.
        mThemeColor = ContextCompat.getColor(appContext, R.color.feedback_actionbar_color);
    }

    /**
     * Asks the host for the current user; the host answers with setUserInfo.
     */
    public void getUserInfo() {
        if (mOnGetUserInfoListener != null) {
            // With no listener, the user fields keep whatever setUserInfo last set.
            mOnGetUserInfoListener.onGetUserInfo();
        }
    }

    /**
     * The host's answer to getUserInfo: the user's id and token, or nulls when signed out.
     */
    public void setUserInfo(String userId, String token) {
        mUserId = userId;
        mToken = token;
    }

    public int getThemeColor() {
        return mThemeColor;
    }

    /**
     * 摇一摇反馈开关,保存在本地,默认关闭。
     */
    public boolean getShakeSwitchState() {
        // mPrefs exists only after init, so this check, which SensorService makes on every
        // reading, needs init to have run.
        return mPrefs.getBoolean(KEY_SHAKE, false);
    }

    public void setShakeSwitchState(boolean on) {
        // apply writes to disk in the background, but the next getShakeSwitchState already sees
        // the new value.
        mPrefs.edit().putBoolean(KEY_SHAKE, on).apply();
    }

    /**
     * The user's sessions from offset, at most count, newest first. A failure gives an empty list.
     */
    public void getFeedbackList(final OnResultListener<List<FeedbackSession>> listener, int offset, int count) {
        // Offset 20 and count 10 give
        // …/feedback/GetFeedbackSessionList.json?userId=…&token=…&offset=20&count=10.
        String url = url("GetFeedbackSessionList.json", "offset", String.valueOf(offset), "count", String.valueOf(count));
        request(false, url, NetGetFeedbackSessionList.class, new OnResultListener<NetGetFeedbackSessionList>() {
            @Override
            public void onResult(NetGetFeedbackSessionList net) {
                List<FeedbackSession> sessions = new ArrayList<>();
                // A refusal from the server, or a missing list, gives the same empty list as a
                // network error, so the listener cannot tell either apart from having no sessions.
                if (net.getResult() != null && net.getResult().isResult() && net.getList() != null) {
                    for (NetFeedbackSession netSession : net.getList()) {
                        sessions.add(new FeedbackSession(netSession));
                    }
                } else {
                    Ln.e("FeedbackModule:getFeedbackList:" + net.getResult());
                }
                listener.onResult(sessions);
            }
        }, new OnErrorListener() {
            @Override
            public void onError(String error) {
                // The error text is dropped here.
                listener.onResult(new ArrayList<FeedbackSession>());
            }
        });
    }

    /**
     * One session with its messages. A failure is only logged.
     */
    public void getFeedbackDetail(OnResultListener<FeedbackSession> listener, String feedbackSessionId) {
        // Failures are only logged, so on failure the result listener is never called at all.
        requestSession(false, url("GetFeedbackSession.json", "feedbackSessionId", feedbackSessionId),
                listener, new OnErrorListener() {
                    @Override
                    public void onError(String error) {
                        Ln.e("FeedbackModule:getFeedbackDetail:" + error);
                    }
                });
    }

    /**
     * Starts a session. additional is the comma-joined tag list; imageUrl may be null.
     */
    public void sendNewFeedback(OnResultListener<FeedbackSession> listener, OnErrorListener errorListener,
                                String content, String additional, String imageUrl) {
        // The values go in the query string, not the body, even for this POST; url leaves out a
        // null imageUrl.
        requestSession(true, url("CreateFeedbackSession.json", "content", content, "additional", additional,
                "imageUrl", imageUrl), listener, errorListener);
    }

    /**
     * Adds the user's reply; the answer is the session with the reply as its last message.
     */
    public void replyFeedback(OnResultListener<FeedbackSession> listener, OnErrorListener errorListener,
                              String content, String feedbackSessionId) {
        requestSession(true, url("ReplyFeedbackSession.json", "feedbackSessionId", feedbackSessionId,
                "content", content), listener, errorListener);
    }

    /**
     * Uploads the file on a worker thread; the listener's calls arrive on the main thread, and
     * uploadSuccess carries the file's URL.
     */
    public void uploadImage(final String filePath, final FileUploader.FileUploadListener listener) {
        // Called here only to refresh mToken before the thread reads it; the user id is not sent
        // with uploads.
        getUserInfo();
        // Built without url, so no query parameters are added; the token goes to FileUploader
        // instead.
        final String url = mServerUrl + "/feedback/UploadFile.json";
        // Each callback is reposted to the main looper, so FileUploader may call it from the
        // worker thread.
        final FileUploader.FileUploadListener mainThreadListener = new FileUploader.FileUploadListener() {
            @Override
            public void uploadSuccess(final String aliYunUrl) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.uploadSuccess(aliYunUrl);
                    }
                });
            }

            @Override
            public void uploadProgress(final int writeCount, final int totalCount) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.uploadProgress(writeCount, totalCount);
                    }
                });
            }

            @Override
            public void uploadException(final String error) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.uploadException(error);
                    }
                });
            }
        };
        // Each upload gets a fresh thread, and several can run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The constructor already reports a missing file, so there is nothing to send.
                FileUploader uploader = new FileUploader(mainThreadListener, url, mToken, filePath);
                if (new File(filePath).exists()) {
                    uploader.upload();
                }
            }
        }).start();
    }

    private void requestSession(boolean post, String url, final OnResultListener<FeedbackSession> listener,
                                final OnErrorListener errorListener) {
        request(post, url, NetSendNewFeedback.class, new OnResultListener<NetSendNewFeedback>() {
            @Override
            public void onResult(NetSendNewFeedback net) {
                // Success needs result true and a session. Otherwise errorListener gets the
                // server's reason, or "no result" when the answer has no result object.
                if (net.getResult() != null && net.getResult().isResult() && net.getFeedbackSession() != null) {
                    listener.onResult(new FeedbackSession(net.getFeedbackSession()));
                } else {
                    errorListener.onError(net.getResult() == null ? "no result" : net.getResult().getReason());
                }
            }
        }, errorListener);
    }

    /**
     * Volley answers on the main thread; an answer that is not the expected JSON is an error.
     */
    private <T> void request(boolean post, String url, final Class<T> type, final OnResultListener<T> listener,
                             final OnErrorListener errorListener) {
        NetHelper.OnRequestListener onResponse = new NetHelper.OnRequestListener() {
            @Override
            public void onResponse(String response) {
                T net;
                try {
                    // Unknown JSON fields are ignored and missing ones keep their defaults; only
                    // malformed JSON or a type clash throws.
                    net = mGson.fromJson(response, type);
                } catch (JsonParseException e) {
                    errorListener.onError(e.toString());
                    return;
                }
                // Gson returns null for an empty body.
                if (net == null) {
                    errorListener.onError("empty answer");
                } else {
                    listener.onResult(net);
                }
            }
        };
        NetHelper.OnErrorListener onError = new NetHelper.OnErrorListener() {
            @Override
            public void onErrorResponse(Throwable throwable) {
                // The error text is the throwable's toString, or "null" when there is none.
                errorListener.onError(String.valueOf(throwable));
            }
        };
        if (post) {
            mNetHelper.requestPostAsync(url, onResponse, onError);
        } else {
            mNetHelper.requestGetAsync(url, onResponse, onError);
        }
    }

    /**
     * The endpoint's URL with the current user and the given name/value pairs; null values are
     * left out.
     */
    private String url(String api, String... params) {
        // Called for every URL so the host can refresh the user before each request.
        getUserInfo();
        // mServerUrl must have no trailing slash, or the path gets a double slash.
        Uri.Builder builder = Uri.parse(mServerUrl + "/feedback/" + api).buildUpon();
        if (mUserId != null) {
            builder.appendQueryParameter("userId", mUserId);
        }
        if (mToken != null) {
            builder.appendQueryParameter("token", mToken);
        }
        // Pairs are read two at a time, and a last name with no value is skipped by the i + 1
        // bound. ("offset", "20", "count", null) adds only offset=20.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                builder.appendQueryParameter(params[i], params[i + 1]);
            }
        }
        // Values are percent-encoded, so spaces or & in content do not split the query.
        return builder.build().toString();
    }
}
