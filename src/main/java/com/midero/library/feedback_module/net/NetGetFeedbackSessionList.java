/*
 * Response body for the feedback history request: an array of sessions plus a result object. Both
 * fields carry @Expose, which only a Gson built to exclude unannotated fields takes into account.
 */
package com.midero.library.feedback_module.net;

import com.google.gson.annotations.Expose;

/*******************************
 * 功能描述:获取反馈历史消息（网络返回结构）
 ******************************/
public class NetGetFeedbackSessionList {
    @Expose
    private NetFeedbackSession[] list;
    @Expose
    private NetResult result;

    public NetFeedbackSession[] getList() {
        return list;
    }

    public void setList(NetFeedbackSession[] list) {
        this.list = list;
    }

    public NetResult getResult() {
        return result;
    }

    public void setResult(NetResult result) {
        this.result = result;
    }
}
