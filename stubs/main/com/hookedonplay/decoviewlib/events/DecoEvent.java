/*
 * Stand-in for DecoEvent of the DecoView library (com.hookedonplay.decoviewlib), which no registry serves:
 * one event for a DecoView series (move to a position, or change colour) with its delay, duration and
 * listener. Only the members the app calls.
 */
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {
    public enum EventType {EVENT_MOVE, EVENT_COLOR_CHANGE}

    public interface ExecuteEventListener {
        void onEventStart(DecoEvent decoEvent);

        void onEventEnd(DecoEvent decoEvent);
    }

    private final EventType mEventType;
    private final float mEndPosition;
    private final int mColor, mIndex;
    private final long mDuration, mDelay;
    private final ExecuteEventListener mListener;

    private DecoEvent(Builder builder) {
        mEventType = builder.mEventType;
        mEndPosition = builder.mEndPosition;
        mColor = builder.mColor;
        mIndex = builder.mIndex;
        mDuration = builder.mDuration;
        mDelay = builder.mDelay;
        mListener = builder.mListener;
    }

    public EventType getEventType() {
        return mEventType;
    }

    public float getEndPosition() {
        return mEndPosition;
    }

    public int getColor() {
        return mColor;
    }

    public int getIndex() {
        return mIndex;
    }

    /** -1 when not set: the view's default duration applies. */
    public long getDuration() {
        return mDuration;
    }

    public long getDelay() {
        return mDelay;
    }

    public ExecuteEventListener getListener() {
        return mListener;
    }

    public static class Builder {
        private final EventType mEventType;
        private float mEndPosition;
        private int mColor;
        private int mIndex = -1;
        private long mDuration = -1, mDelay = 0;
        private ExecuteEventListener mListener;

        /** Moves the series to endPosition. */
        public Builder(float endPosition) {
            mEventType = EventType.EVENT_MOVE;
            mEndPosition = endPosition;
        }

        public Builder(EventType eventType, int color) {
            mEventType = eventType;
            mColor = color;
        }

        public Builder setIndex(int index) {
            mIndex = index;
            return this;
        }

        public Builder setDuration(long duration) {
            mDuration = duration;
            return this;
        }

        public Builder setDelay(long delay) {
            mDelay = delay;
            return this;
        }

        public Builder setListener(ExecuteEventListener listener) {
            mListener = listener;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
