/*
 * Empty class with no fields; instances carry only their type.
 */
package com.jalvatec.easysport.util;

public class RefreshMyMatchMessage {

    public RefreshMyMatchMessage() {
    }
}
