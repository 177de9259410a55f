/*
 * Callback through which a PaintView hands each handled touch point to whoever records it.
 */
package com.midero.feedbacklib.views.paint;

/**
 * Told of each touch point a PaintView draws while it records: the point in pixels, the
 * MotionEvent action, and whether it paints (else erases).
 */
public interface OnPathListener {
    void addNodeToPath(float x, float y, int touchEvent, boolean isPaint);
}
