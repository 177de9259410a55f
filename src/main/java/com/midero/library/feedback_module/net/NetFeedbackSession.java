/*
 * Gson fills these fields by name from a session object in the server's JSON. FeedbackModule reads
 * them only through the getters and wraps each one in a FeedbackSession. Fields missing from the
 * JSON stay null or 0.
 */
package com.midero.library.feedback_module.net;

import com.google.gson.annotations.Expose;
import com.midero.library.feedback_module.ui.FeedbackMessage;

/*******************************
 * 功能描述:一条反馈(网络返回结构),时间为毫秒
 ******************************/
public class NetFeedbackSession {
    @Expose
    private String feedbackSessionId;
    @Expose
    private String content;
    @Expose
    private String additional;
    @Expose
    private String imageUrl;
    @Expose
    private long createTime;
    @Expose
    private long updateTime;
    /**
     * This is null when the answer has no messages array.
     */
    @Expose
    private FeedbackMessage[] messages;

    public String getFeedbackSessionId() {
        return feedbackSessionId;
    }

    public String getContent() {
        return content;
    }

    public String getAdditional() {
        return additional;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public FeedbackMessage[] getMessages() {
        return messages;
    }
}
