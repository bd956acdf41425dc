/*
 * Stand-in for SwagPoints (com.dualcores.swagpoints), a circular dial no registry serves: draws its ring,
 * the arc up to the current points and a thumb there; a touch sets the points from its angle (clockwise
 * from the top, min..max over the full circle). Only the members the app calls.
 */
package com.dualcores.swagpoints;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SwagPoints extends View {

    public interface OnSwagPointsChangeListener {
        void onPointsChanged(SwagPoints swagPoints, int points, boolean fromUser);

        void onStartTrackingTouch(SwagPoints swagPoints);

        void onStopTrackingTouch(SwagPoints swagPoints);
    }

    private int mMin = 0, mMax = 100, mPoints = 0;
    private OnSwagPointsChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mStroke;

    public SwagPoints(Context context, AttributeSet attrs) {
        // Here attrs reach only View. The SwagPoints library also reads its own XML attributes,
        // such as points, min and max, so this stub ignores any values a layout sets for them and
        // the dial starts at 0 on 0 to 100.
        super(context, attrs);
        mStroke = 8 * context.getResources().getDisplayMetrics().density;
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnSwagPointsChangeListener(OnSwagPointsChangeListener listener) {
        mListener = listener;
    }

    public void setMax(int max) {
        mMax = max;
        mPoints = clamp(mPoints);
        invalidate();
    }

    public void setMin(int min) {
        mMin = min;
        mPoints = clamp(mPoints);
        invalidate();
    }

    public int getPoints() {
        return mPoints;
    }

    public void setPoints(int points) {
        update(points, false);
    }

    private int clamp(int points) {
        return Math.max(mMin, Math.min(mMax, points));
    }

    private void update(int points, boolean fromUser) {
        mPoints = clamp(points);
        invalidate();
        if (mListener != null) mListener.onPointsChanged(this, mPoints, fromUser);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) mListener.onStartTrackingTouch(this);
                updateOnTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) mListener.onStopTrackingTouch(this);
                return true;
        }
        return false;
    }

    private void updateOnTouch(MotionEvent event) {
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        if (angle < 0) angle += 360;
        update(mMin + (int) Math.round(angle / 360 * (mMax - mMin)), true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) - 4 * mStroke;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mRect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        float sweep = mMax == mMin ? 0 : 360f * (mPoints - mMin) / (mMax - mMin);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStroke);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(0xFFFF8C00);
        canvas.drawArc(mRect, -90, sweep, false, mPaint);
        double thumb = Math.toRadians(sweep - 90);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx + (float) (size / 2 * Math.cos(thumb)), cy + (float) (size / 2 * Math.sin(thumb)),
                1.5f * mStroke, mPaint);
    }
}
