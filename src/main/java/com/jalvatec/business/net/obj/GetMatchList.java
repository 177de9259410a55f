/*
 * Holds a match-list reply: a NetResult, a list of NetMatch entries and an int amount, exposed
 * through plain getters and setters. toString summarizes the list by its size so that long lists
 * stay short in logs.
 */
package com.jalvatec.business.net.obj;

import java.util.List;

/**
 * 获取比赛列表结果
 */
public class GetMatchList {

    private NetResult result;

    private List<NetMatch> matchList;

    /**
     * Stays 0 until setAmount is called; nothing here ties it to the list size.
     */
    private int amount;

    public NetResult getResult() {
        return result;
    }

    public void setResult(NetResult result) {
        this.result = result;
    }

    public List<NetMatch> getMatchList() {
        return matchList;
    }

    public void setMatchList(List<NetMatch> matchList) {
        this.matchList = matchList;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Override
    public String toString() {
        // Prints the list's size, not its entries, or "null" when no list is set; for example,
        // three matches print as "matchList=3".
        return "GetMatchList{" +
                "result=" + result +
                "\n, matchList=" + (matchList == null ? null : matchList.size()) +
                "\n, amount=" + amount +
                "\n}";
    }
}
