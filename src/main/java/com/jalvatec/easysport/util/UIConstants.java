/*
 * Holds one shared string constant naming an MP3 file.
 */
package com.jalvatec.easysport.util;

public class UIConstants {

    //闹钟界面的，闹钟响铃的铃声文件
    public static final String RING_URL_WAKE_UP = "army_wake_up.mp3";

}
