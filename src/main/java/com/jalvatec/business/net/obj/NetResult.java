/*
 * Two read-only fields filled from JSON; a missing result stays false, so it reads as failure.
 */
package com.jalvatec.business.net.obj;

/**
 * The outcome the server gives with every answer: whether the call worked, and why not.
 */
public class NetResult {

    private boolean result;

    private String reason;

    public boolean isResult() {
        return result;
    }

    /**
     * May be null when the server sends no reason.
     */
    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "NetResult{" +
                "result=" + result +
                ", reason='" + reason + '\'' +
                '}';
    }
}
