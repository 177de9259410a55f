/*
 * Five labels for sorting request failures by kind, such as a timeout.
 */
package com.midero.netrequest;

/*******************************
 * 功能描述:用以区分 ErrorType
 ******************************/
public enum  NetErrorCode {
    Timeout,
    InterfaceException,
    ExecutionException,
    InterruptedException,
    Unknown
}
