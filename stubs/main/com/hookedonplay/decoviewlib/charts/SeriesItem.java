/*
 * Stand-in for SeriesItem of the DecoView library (com.hookedonplay.decoviewlib), which no registry serves:
 * the colour, range, start position and line width of one arc series. Only the members the app calls.
 */
package com.hookedonplay.decoviewlib.charts;

public class SeriesItem {
    private final int mColor;
    private final float mMinValue, mMaxValue, mInitialValue, mLineWidth;

    private SeriesItem(Builder builder) {
        mColor = builder.mColor;
        mMinValue = builder.mMinValue;
        mMaxValue = builder.mMaxValue;
        mInitialValue = builder.mInitialValue;
        mLineWidth = builder.mLineWidth;
    }

    public int getColor() {
        return mColor;
    }

    public float getMinValue() {
        return mMinValue;
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    public float getInitialValue() {
        return mInitialValue;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public static class Builder {
        private final int mColor;
        private float mMinValue = 0, mMaxValue = 100, mInitialValue = 0, mLineWidth = 30f;

        public Builder(int color) {
            mColor = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            mMinValue = minValue;
            mMaxValue = maxValue;
            mInitialValue = initialValue;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            mLineWidth = lineWidth;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
