/*
 * Response body for sending a new feedback message, holding the created session and a result
 * object. The fields are package-private, so classes in this package can reach them without the
 * getters.
 */
package com.midero.library.feedback_module.net;

import com.google.gson.annotations.Expose;

/*******************************
 * 功能描述:发送新消息返回
 ******************************/
public class NetSendNewFeedback {
    @Expose
    NetFeedbackSession feedbackSession;
    @Expose
    NetResult result;

    public NetFeedbackSession getFeedbackSession() {
        return feedbackSession;
    }

    public void setFeedbackSession(NetFeedbackSession feedbackSession) {
        this.feedbackSession = feedbackSession;
    }

    public NetResult getResult() {
        return result;
    }

    public void setResult(NetResult result) {
        this.result = result;
    }
}
