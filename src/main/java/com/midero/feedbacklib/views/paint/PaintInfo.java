/*
 * Shared mutable statics: PaintView reads them, and its setColor writes PaintColor.
 */
package com.midero.feedbacklib.views.paint;

/**
 * The pen that PaintView draws with and the recorded nodes note: colour, and widths in dip.
 */
public class PaintInfo {
    public static int PaintColor = 0xFFEC3A38;
    public static int PaintWidth = 4;
    public static int EraserWidth = 20;
}
