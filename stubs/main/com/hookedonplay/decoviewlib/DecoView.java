/*
 * Stand-in for DecoView of the DecoView library (com.hookedonplay.decoviewlib), which no registry serves.
 * A View that draws arc series and runs the events added to it on the UI thread: an event waits its delay,
 * then moves a series to a new position over its duration (or changes its colour), calling its listener's
 * onEventStart and onEventEnd. Only the members the app calls.
 */
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {
    private static final long DEFAULT_DURATION = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Arc> mArcs = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mTotalAngle = 360;
    private int mRotateAngle = 0;

    /** One series and its animation: position goes from 'from' to 'to' between start and start + duration. */
    private static class Arc {
        final SeriesItem item;
        int color;
        float from, to;
        long start, duration;

        Arc(SeriesItem item) {
            this.item = item;
            color = item.getColor();
            from = to = item.getInitialValue();
        }

        float position(long now) {
            if (now >= start + duration) return to;
            return from + (to - from) * (now - start) / (float) duration;
        }
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** totalAngle is the sweep of a full series; its gap is centred at the bottom, turned by rotateAngle. */
    public void configureAngles(int totalAngle, int rotateAngle) {
        mTotalAngle = totalAngle;
        mRotateAngle = rotateAngle;
        invalidate();
    }

    /** Returns the index that events use to name this series. */
    public int addSeries(SeriesItem item) {
        mArcs.add(new Arc(item));
        invalidate();
        return mArcs.size() - 1;
    }

    public void addEvent(final DecoEvent event) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                execute(event);
            }
        }, Math.max(0, event.getDelay()));
    }

    /** Removes every series and every pending event. */
    public void deleteAll() {
        mHandler.removeCallbacksAndMessages(null);
        mArcs.clear();
        invalidate();
    }

    private void execute(final DecoEvent event) {
        if (event.getIndex() < 0 || event.getIndex() >= mArcs.size()) return;
        Arc arc = mArcs.get(event.getIndex());
        long duration = event.getDuration() < 0 ? DEFAULT_DURATION : event.getDuration();
        if (event.getListener() != null) event.getListener().onEventStart(event);
        if (event.getEventType() == DecoEvent.EventType.EVENT_COLOR_CHANGE) {
            arc.color = event.getColor();
        } else {
            long now = SystemClock.uptimeMillis();
            arc.from = arc.position(now);
            arc.to = event.getEndPosition();
            arc.start = now;
            arc.duration = duration;
        }
        invalidate();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
                if (event.getListener() != null) event.getListener().onEventEnd(event);
            }
        }, duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float widest = 0;
        for (Arc arc : mArcs) widest = Math.max(widest, arc.item.getLineWidth());
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - widest;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        mRect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        float startAngle = 90 + (360 - mTotalAngle) / 2f + mRotateAngle;
        long now = SystemClock.uptimeMillis();
        boolean moving = false;
        for (Arc arc : mArcs) {
            SeriesItem item = arc.item;
            float range = item.getMaxValue() - item.getMinValue();
            float fraction = range == 0 ? 0 : (arc.position(now) - item.getMinValue()) / range;
            mPaint.setColor(arc.color);
            mPaint.setStrokeWidth(item.getLineWidth());
            canvas.drawArc(mRect, startAngle, mTotalAngle * Math.max(0, Math.min(1, fraction)), false, mPaint);
            moving |= now < arc.start + arc.duration;
        }
        if (moving) postInvalidateOnAnimation();
    }
}
