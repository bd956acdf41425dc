/*
 * Custom view that draws the wizard's step indicator as a row of rectangles. The page count and
 * current page are the only drawing state, and setting the count also requests a layout because
 * the measured width depends on it. Measuring asks for full-width tabs. Drawing and touch handling
 * share tabWidth and firstTabLeft, so a tap maps to the same rectangle that was drawn.
 */
package com.torvoto.ViewHelper.CustomWizardPage.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tech.freak.wizardpager.R;

/**
 * Row of step tabs, one per wizard page: done pages, the current page (its own colour when it is
 * the last) and pages still to come. Touching a tab reports its position.
 */
public class CustomStepPagerStrip extends View {
    private final int mTabWidth, mTabHeight, mTabSpacing;
    /**
     * onDraw picks one of these four by position: before the current page, after it, the current
     * page, or the current page when it is also the last.
     */
    private final Paint mPrevPaint, mSelectedPaint, mSelectedLastPaint, mNextPaint;
    private int mPageCount, mCurrentPage;
    private OnPageSelectedListener mOnPageSelectedListener;

    public interface OnPageSelectedListener {
        void onPageStripSelected(int position);
    }

    public CustomStepPagerStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTabWidth = getResources().getDimensionPixelSize(R.dimen.step_pager_tab_width);
        mTabHeight = getResources().getDimensionPixelSize(R.dimen.step_pager_tab_height);
        mTabSpacing = getResources().getDimensionPixelSize(R.dimen.step_pager_tab_spacing);
        mPrevPaint = paint(R.color.step_pager_previous_tab_color);
        mSelectedPaint = paint(R.color.step_pager_selected_tab_color);
        mSelectedLastPaint = paint(R.color.step_pager_selected_last_tab_color);
        mNextPaint = paint(R.color.step_pager_next_tab_color);
    }

    private Paint paint(int colorRes) {
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        return paint;
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        mOnPageSelectedListener = listener;
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        invalidate();
    }

    public void setPageCount(int count) {
        mPageCount = count;
        requestLayout();
        invalidate();
    }

    /** Tabs shrink below step_pager_tab_width when they do not all fit. */
    private float tabWidth() {
        // This is the width left for tabs after padding and the gaps between them. onDraw and
        // onTouchEvent return before calling this when the count is 0, because dividing by 0 gives
        // infinity or NaN.
        float free = getWidth() - getPaddingLeft() - getPaddingRight() - (mPageCount - 1) * mTabSpacing;
        // With 300 px free for 5 pages, each tab gets 60 px, capped at step_pager_tab_width and
        // never below 0.
        return Math.max(0, Math.min(mTabWidth, free / mPageCount));
    }

    /** The tabs are centred; this is the left edge of the first one. */
    private float firstTabLeft() {
        // The strip is n tabs plus n-1 gaps. For example, 3 tabs of 40 with gaps of 8 take 3*48-8
        // = 136.
        float total = mPageCount * (tabWidth() + mTabSpacing) - mTabSpacing;
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for full-size tabs plus gaps, and tabWidth shrinks them if resolveSize grants less.
        // Math.max stops a count of 0 from giving a negative width of minus one gap.
        int width = getPaddingLeft() + getPaddingRight() + Math.max(0, mPageCount * (mTabWidth + mTabSpacing) - mTabSpacing);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(mTabHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageCount == 0) return;
        float width = tabWidth(), left = firstTabLeft(), top = getPaddingTop();
        for (int i = 0; i < mPageCount; i++, left += width + mTabSpacing) {
            // With 4 pages and the current page at 3, tabs 0 to 2 use the previous colour and tab
            // 3 uses the selected-last colour.
            Paint paint = i < mCurrentPage ? mPrevPaint : i > mCurrentPage ? mNextPaint
                    : i == mPageCount - 1 ? mSelectedLastPaint : mSelectedPaint;
            canvas.drawRect(left, top, left + width, top + mTabHeight, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without pages or a listener, touches get the default View handling.
        if (mPageCount == 0 || mOnPageSelectedListener == null) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float offset = event.getX() - firstTabLeft();
            // Each tab owns its width plus the gap after it, so a touch in a gap selects the tab
            // on its left. A touch left of the first tab has a negative offset and is rejected
            // below.
            int position = (int) Math.floor(offset / (tabWidth() + mTabSpacing));
            if (offset >= 0 && position < mPageCount) mOnPageSelectedListener.onPageStripSelected(position);
        }
        // Returning true for the down event keeps the rest of the gesture coming to this view.
        return true;
    }
}
