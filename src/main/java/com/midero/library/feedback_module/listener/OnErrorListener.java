/*
 * Callback that receives a failure described only as a text message.
 */
package com.midero.library.feedback_module.listener;

/*******************************
 * 功能描述:错误回调接口
 ******************************/
public interface OnErrorListener {
    void onError(String error);
}
