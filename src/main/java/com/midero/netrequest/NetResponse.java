/*
 * Holds the outcome of a synchronous request. The one-argument constructor records a body and
 * always marks success. The two-argument one takes the flag from the caller and leaves result
 * null.
 */
package com.midero.netrequest;

/*******************************
 * 功能描述:同步请求的结果
 ******************************/
public class NetResponse {
    private boolean success;
    private String result;
    private String errorMessage;

    public NetResponse(String result) {
        this.success = true;
        this.result = result;
    }

    public NetResponse(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The response body; null when the request failed.
     */
    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        // errorMessage has no getter, so this string is the only place the class exposes it.
        return "NetResponse{" +
                "success=" + success +
                ", result='" + result + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
