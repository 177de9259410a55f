/*
 * The status part of every answer; FeedbackModule treats anything other than result true as a
 * failure.
 */
package com.midero.library.feedback_module.net;

import com.google.gson.annotations.Expose;

/*******************************
 * 功能描述:服务器返回的结果(是否成功,失败原因)
 ******************************/
public class NetResult {
    @Expose
    private boolean result;
    @Expose
    private String reason;

    public boolean isResult() {
        return result;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        // Used in getFeedbackList's log line when the list is refused.
        return "NetResult{" +
                "result=" + result +
                ", reason='" + reason + '\'' +
                '}';
    }
}
