/*
 * One message of a session, filled by Gson from the messages array of NetFeedbackSession. It has
 * only getters, so nothing here changes after parsing; fields missing from the JSON stay null or
 * 0.
 */
package com.midero.library.feedback_module.ui;

import com.google.gson.annotations.Expose;

/*******************************
 * 功能描述:反馈里的一条消息。from 为 1 是客服的回答(带职位),其余是用户的提问
 ******************************/
public class FeedbackMessage {
    @Expose
    private String content;
    @Expose
    private int from;
    @Expose
    private String jobTitle;
    @Expose
    private long createTime;

    public String getContent() {
        return content;
    }

    public int getFrom() {
        return from;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public long getCreateTime() {
        return createTime;
    }
}
