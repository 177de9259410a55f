/*
 * Holds a user's reminder-list reply: a NetResult plus a list of NetReminder entries, with plain
 * getters and setters. toString prints the result and the full list through each reminder's
 * toString.
 */
package com.jalvatec.business.net.obj;

import java.util.List;

/**
 * 获取用户提醒列表结果
 */
public class GetUserReminderList {

    //Result
    private NetResult result;

    //用户比赛提醒设置
    private List<NetReminder> reminderList;

    public NetResult getResult() {
        return result;
    }

    public void setResult(NetResult result) {
        this.result = result;
    }

    public List<NetReminder> getReminderList() {
        return reminderList;
    }

    public void setReminderList(List<NetReminder> reminderList) {
        this.reminderList = reminderList;
    }

    @Override
    public String toString() {
        return "GetUserReminderList{" +
                "result=" + result +
                ", reminderList=" + reminderList +
                '}';
    }
}
