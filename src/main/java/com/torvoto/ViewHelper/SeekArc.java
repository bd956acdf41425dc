/*
 * Custom circular seek bar. Every progress change, from code or touch, passes through
 * updateProgress, which clamps the value, notifies the listener and redraws. The arc's bounding
 * square is recomputed when the size or the thumb changes. Both onDraw and the touch-to-angle
 * mapping use that square, so touch angles match the drawn ring. Touch handling reports start and
 * stop tracking around the progress changes it marks as fromUser.
 */
package com.torvoto.ViewHelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round seek bar: progress 0..100 along an arc of 300 degrees that is open at the bottom and runs clockwise, with
 * a thumb at the progress. Touching or dragging along the ring moves the progress while the view is enabled.
 */
public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    private static final int MAX = 100;
    /**
     * In canvas coordinates y grows downward, so 120 lies below and left of the centre. The 300
     * degree sweep ends at 60, which leaves the 60 degree gap centred at the bottom.
     */
    private static final float START_ANGLE = 120, SWEEP_ANGLE = 300; // canvas degrees, 0 at three o'clock

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private Drawable mThumb;
    private int mProgress;
    private OnSeekArcChangeListener mOnSeekArcChangeListener;

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both rings are 4 dp wide, converted to pixels with the screen density.
        float lineWidth = 4 * getResources().getDisplayMetrics().density;
        for (Paint paint : new Paint[]{mArcPaint, mProgressPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        mArcPaint.setColor(Color.LTGRAY);
        mProgressPaint.setColor(Color.BLUE);
    }

    public void setArcColor(int color) {
        mArcPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public void setThumb(Drawable thumb) {
        mThumb = thumb;
        // A stateful thumb takes the current drawable state at once, not only at the next state
        // change.
        if (thumb != null && thumb.isStateful()) thumb.setState(getDrawableState());
        // The thumb's size sets the inset, so the ring is resized whenever the thumb changes.
        updateArcRect();
        invalidate();
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        mOnSeekArcChangeListener = listener;
    }

    private void updateProgress(int progress, boolean fromUser) {
        // setProgress(150) stores 100 and -5 stores 0. The listener hears the clamped value, even
        // when it equals the old one.
        mProgress = Math.max(0, Math.min(MAX, progress));
        if (mOnSeekArcChangeListener != null) {
            mOnSeekArcChangeListener.onProgressChanged(this, mProgress, fromUser);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateArcRect();
    }

    /** The ring fills the view inside its padding, leaving room for the thumb. */
    private void updateArcRect() {
        int w = getWidth(), h = getHeight();
        // The larger of the stroke width and half the thumb keeps both inside the view's bounds.
        float inset = Math.max(mArcPaint.getStrokeWidth(), thumbSize() / 2f);
        // A 200x300 view with no padding, a 4 px stroke and a 24 px thumb gets radius 100 - 12 =
        // 88.
        float radius = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 2f - inset;
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    private int thumbSize() {
        // Falls back to four stroke widths when there is no thumb or it reports no intrinsic size,
        // such as -1.
        int size = mThumb == null ? -1 : Math.max(mThumb.getIntrinsicWidth(), mThumb.getIntrinsicHeight());
        return size > 0 ? size : (int) (4 * mArcPaint.getStrokeWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Progress 50 gives a 150 degree sweep, and SWEEP_ANGLE being a float keeps the division
        // fractional.
        float progressSweep = SWEEP_ANGLE * mProgress / MAX;
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mArcPaint);
        canvas.drawArc(mArcRect, START_ANGLE, progressSweep, false, mProgressPaint);

        // The thumb's centre is the point on the ring at the end of the progress arc; progress 0
        // puts it at 120 degrees.
        double angle = Math.toRadians(START_ANGLE + progressSweep);
        int x = (int) (mArcRect.centerX() + mArcRect.width() / 2 * Math.cos(angle));
        int y = (int) (mArcRect.centerY() + mArcRect.height() / 2 * Math.sin(angle));
        int half = thumbSize() / 2;
        if (mThumb != null) {
            mThumb.setBounds(x - half, y - half, x + half, y + half);
            mThumb.draw(canvas);
        } else {
            // Without a thumb, a filled dot is drawn with the progress paint. Its style is set
            // back to STROKE so the next onDraw draws arcs again.
            mProgressPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, half, mProgressPaint);
            mProgressPaint.setStyle(Paint.Style.STROKE);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mThumb != null && mThumb.isStateful()) {
            mThumb.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // touches well inside the ring are left to the views below
                if (Math.hypot(event.getX() - mArcRect.centerX(), event.getY() - mArcRect.centerY()) < mArcRect.width() / 4) {
                    // The limit is a quarter of the ring's width from the centre, which is half
                    // the radius. Returning false for the down event also leaves the rest of the
                    // gesture to other views.
                    return false;
                }
                // Keeps parent views from intercepting the drag once it has started on the ring.
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                if (mOnSeekArcChangeListener != null) mOnSeekArcChangeListener.onStartTrackingTouch(this);
                // The down event already sets the progress, so a tap jumps straight to the touched
                // angle.
                onTouchMoved(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMoved(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift position is applied before tracking stops, while a cancel keeps the
                // last progress.
                if (event.getAction() == MotionEvent.ACTION_UP) onTouchMoved(event);
                setPressed(false);
                if (mOnSeekArcChangeListener != null) mOnSeekArcChangeListener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }

    /** The progress at the touch's angle; a touch in the gap goes to the nearer end. */
    private void onTouchMoved(MotionEvent event) {
        double degrees = Math.toDegrees(Math.atan2(event.getY() - mArcRect.centerY(), event.getX() - mArcRect.centerX()));
        // Measures the angle clockwise from the arc start and normalises it to 0..360, because %
        // keeps the sign of a negative value. A touch straight above the centre has atan2 of -90,
        // which gives ((-210 % 360) + 360) % 360 = 150 and so progress 50.
        double fromStart = ((degrees - START_ANGLE) % 360 + 360) % 360;
        // Angles past the sweep lie in the gap. The first 30 degrees of it snap to 100 and the
        // rest snap to 0, so fromStart 320 gives 100 and 350 gives 0.
        if (fromStart > SWEEP_ANGLE) fromStart = fromStart - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        int progress = (int) Math.round(fromStart / SWEEP_ANGLE * MAX);
        // Only real changes are reported, so a finger held still does not repeat callbacks.
        if (progress != mProgress) updateProgress(progress, true);
    }
}
