/*
 * onTouchEvent builds the current Path from touch events. When the finger lifts, the path is drawn
 * into the buffer and appended to mReUnList with a copy of the paint. onDraw paints the buffer
 * first and the live path over it. onSizeChanged makes a fresh buffer and replays the list. clean
 * erases only the buffer, while clearReUnList alone empties the list, so a resize redraws whatever
 * the list still holds. getDrawBitmap lays the buffer over a screenshot.
 */
package com.midero.feedbacklib.views.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent view drawn on with a finger in the pen of PaintInfo. Finished strokes go into a
 * buffer bitmap of the view's size and are kept in the redo/undo list, from which the buffer is
 * redrawn when the size changes.
 */
public class PaintView extends View {

    /**
     * A finished stroke with the paint it was drawn in, which is enough to draw it again on a new
     * buffer.
     */
    private static class DrawPath {
        final Path path;
        final Paint paint;

        DrawPath(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    /**
     * The pen for new strokes; the constructor converts its width from PaintWidth dip to pixels.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Finished strokes in drawing order, replayed into each new buffer; it grows until
     * clearReUnList is called.
     */
    private final List<DrawPath> mReUnList = new ArrayList<>();
    /**
     * Stays null until the view first gets a positive size.
     */
    private Bitmap mBufferBitmap;
    private Canvas mBufferCanvas;
    /**
     * The stroke under the finger; null between strokes.
     */
    private Path mPath;
    /**
     * The previous touch point, used as the control point of the next curve segment.
     */
    private float mLastX;
    private float mLastY;
    private boolean mIsRecordPath;
    private OnPathListener mOnPathListener;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(PaintInfo.PaintColor);
        // 4 dip at density 2.0 gives an 8 px stroke. Changing PaintWidth later does not affect a
        // view that already exists.
        mPaint.setStrokeWidth(PaintInfo.PaintWidth * getResources().getDisplayMetrics().density);
    }

    /**
     * While recording, each touch point goes to the OnPathListener, which keeps it in pathNode.
     */
    public void setIsRecordPath(boolean isRecordPath, PathNode pathNode) {
        mIsRecordPath = isRecordPath;
    }

    public void setOnPathListener(OnPathListener listener) {
        mOnPathListener = listener;
    }

    public void setColor(int color) {
        // The colour is also written to the shared PaintInfo, so views made later start with it.
        // Finished strokes keep their old colour through their own Paint copies.
        PaintInfo.PaintColor = color;
        mPaint.setColor(color);
    }

    /**
     * Reverses the constructor's conversion: 8 px at density 2.0 is 4 dip.
     */
    public float px2dip(float px) {
        return px / getResources().getDisplayMetrics().density;
    }

    /**
     * True while a stroke is being drawn.
     */
    public boolean isShowing() {
        return mPath != null;
    }

    /**
     * Wipes the drawing off the view.
     */
    public void clean() {
        if (mBufferBitmap != null) {
            // Only the buffer is erased; mReUnList still holds the strokes, so the next
            // onSizeChanged draws them again.
            mBufferBitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    public void clearReUnList() {
        mReUnList.clear();
    }

    /**
     * A copy of background with the drawing laid over it, stretched to the background's size.
     */
    public Bitmap getDrawBitmap(Bitmap background) {
        // A mutable copy is made so the canvas can draw into it; background itself is left as it
        // is.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        if (mBufferBitmap != null) {
            // A null source rect means the whole buffer, scaled to the result's size. If the view
            // and the background differ in aspect ratio, the drawing is stretched.
            new Canvas(result).drawBitmap(mBufferBitmap, null,
                    new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // createBitmap needs positive sizes, so a zero-size layout keeps the old buffer.
        if (w <= 0 || h <= 0) {
            return;
        }
        // Strokes are replayed at their original pixel coordinates, so a smaller view clips them
        // rather than scaling them.
        mBufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mBufferCanvas = new Canvas(mBufferBitmap);
        for (DrawPath drawPath : mReUnList) {
            mBufferCanvas.drawPath(drawPath.path, drawPath.paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBufferBitmap != null) {
            canvas.drawBitmap(mBufferBitmap, 0, 0, null);
        }
        if (mPath != null) {
            canvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each down starts a new stroke and drops any stroke left unfinished.
                mPath = new Path();
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move or up with no stroke open, such as one after an up, is consumed but not
                // drawn.
                if (mPath == null) {
                    return true;
                }
                // The last point is the control point and the midpoint is the end, which smooths
                // the line. With the last point at (10,10) and the new one at (20,30), the segment
                // bends toward (10,10) and ends at (15,20).
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                if (mPath == null) {
                    return true;
                }
                // This line reaches the exact lift point, which the midpoint segments stop short
                // of.
                mPath.lineTo(x, y);
                if (mBufferCanvas != null) {
                    mBufferCanvas.drawPath(mPath, mPaint);
                }
                // The paint is copied so that a later setColor does not change this stroke when it
                // is replayed.
                mReUnList.add(new DrawPath(mPath, new Paint(mPaint)));
                mPath = null;
                break;
            default:
                // Other actions, such as cancel, are not handled and leave mPath as it is.
                return false;
        }
        mLastX = x;
        mLastY = y;
        if (mIsRecordPath && mOnPathListener != null) {
            // isPaint is always true here, because this view only paints.
            mOnPathListener.addNodeToPath(x, y, event.getAction(), true);
        }
        invalidate();
        // Returning true claims the gesture, so the following move and up events come to this
        // view.
        return true;
    }
}
