/*
 * Callback with no arguments, so it can only signal that something happened.
 */
package com.midero.library.feedback_module.listener;

/*******************************
 * 功能描述:用户信息获取回调
 ******************************/
public interface OnGetUserInfoListener {
    void onGetUserInfo();
}
