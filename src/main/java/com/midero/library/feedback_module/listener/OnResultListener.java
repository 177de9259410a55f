/*
 * Generic callback that hands one result value of type T to its implementer.
 */
package com.midero.library.feedback_module.listener;

/*******************************
 * 功能描述:返回结果监听
 ******************************/
public interface OnResultListener<T> {
    void onResult(T t);
}
