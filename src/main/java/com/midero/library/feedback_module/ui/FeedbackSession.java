/*
 * Holds one feedback thread for the screens, copied once from a NetFeedbackSession. The six scalar
 * fields are set only in the constructor and have no setters. The message list is the one mutable
 * part, and it is shared by reference with every caller of getMessages.
 */
package com.midero.library.feedback_module.ui;

import com.midero.library.feedback_module.net.NetFeedbackSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*******************************
 * 功能描述:一条反馈及其消息,界面使用
 ******************************/
public class FeedbackSession {
    private String feedbackSessionId;
    private String content;
    private String additional;
    private String imageUrl;
    private long createTime;
    private long updateTime;
    /**
     * Never null and growable: the detail screen appends replies to it.
     */
    private List<FeedbackMessage> messages = new ArrayList<>();

    public FeedbackSession(NetFeedbackSession netSession) {
        feedbackSessionId = netSession.getFeedbackSessionId();
        content = netSession.getContent();
        additional = netSession.getAdditional();
        imageUrl = netSession.getImageUrl();
        createTime = netSession.getCreateTime();
        updateTime = netSession.getUpdateTime();
        if (netSession.getMessages() != null) {
            // Arrays.asList gives a fixed-size view of the array, and addAll copies its elements
            // into the ArrayList, so appending replies never touches the network object's array. A
            // null array leaves the list empty.
            messages.addAll(Arrays.asList(netSession.getMessages()));
        }
    }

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

    public List<FeedbackMessage> getMessages() {
        return messages;
    }
}
