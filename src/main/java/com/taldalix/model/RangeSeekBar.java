/*
 * Draws a horizontal track with two draggable thumbs and keeps the chosen sub-range as two
 * fractions of the absolute bounds. The setters and the touch handling move these fractions and
 * clamp them so the min fraction never passes the max one. The getters turn the fractions back
 * into the bounds' number type through toValue. Screen positions come from normalizedToScreen and
 * screenToNormalized, which inset the track by the padding plus one thumb radius so a thumb at
 * either end stays fully visible. setRangeValues must run before touch does anything, and the
 * listener hears drags and releases but not the programmatic setters.
 */
package com.taldalix.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal bar with two thumbs selecting a range between an absolute minimum and maximum (the
 * price filter). Values are kept normalized (0..1) and converted back to the number type of the
 * range values.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Called while a thumb is dragged and when it is released.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        /**
         * Receives the selection after toValue has converted it, so Integer, Long, Short, Byte and
         * Float bounds give values of that same boxed type.
         */
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Which thumb the current gesture drags; THUMB_NONE means no drag is in progress, so move and
     * up events then change nothing.
     */
    private static final int THUMB_NONE = 0, THUMB_MIN = 1, THUMB_MAX = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius and track thickness in pixels, fixed at construction from the display density.
     */
    private final float mThumbRadius;
    private final float mLineHeight;

    /**
     * Null until setRangeValues is called; until then the conversions return 0 or null and touches
     * are ignored.
     */
    private T mAbsoluteMin, mAbsoluteMax;
    /**
     * Selection as fractions of the range, kept so that 0 <= mNormalizedMin <= mNormalizedMax <= 1
     * by every setter and by trackTouch.
     */
    private double mNormalizedMin = 0d, mNormalizedMax = 1d;
    private int mPressedThumb = THUMB_NONE;
    private OnRangeSeekBarChangeListener<T> mListener;

    public RangeSeekBar(Context context) {
        super(context);
        // Sizes follow the density: a density of 2 gives a 20px radius and a 6px track.
        float density = context.getResources().getDisplayMetrics().density;
        mThumbRadius = 10 * density;
        mLineHeight = 3 * density;
        setFocusable(true);
    }

    /**
     * Sets the bounds; the selection is reset to the whole range.
     */
    public void setRangeValues(T min, T max) {
        // The selection is reset because fractions of the old range would stand for different
        // values in the new one.
        mAbsoluteMin = min;
        mAbsoluteMax = max;
        mNormalizedMin = 0d;
        mNormalizedMax = 1d;
        invalidate();
    }

    public void setSelectedMinValue(T value) {
        // Clamped to the max thumb so the thumbs cannot cross; a value above the current max puts
        // both thumbs on the max.
        mNormalizedMin = Math.min(toNormalized(value), mNormalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // A value below the current min puts the max thumb on top of the min thumb.
        mNormalizedMax = Math.max(toNormalized(value), mNormalizedMin);
        invalidate();
    }

    /**
     * Computed from the fraction on each call, so integer bounds give a rounded value; null until
     * bounds are set.
     */
    public T getSelectedMinValue() {
        return toValue(mNormalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(mNormalizedMax);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    /**
     * Clamped to 0..1; an empty range (min equals max) gives 0.
     */
    private double toNormalized(T value) {
        // With no bounds or no value there is nothing to scale, so the lowest fraction is used.
        if (mAbsoluteMin == null || mAbsoluteMax == null || value == null) {
            return 0d;
        }
        double min = mAbsoluteMin.doubleValue();
        double range = mAbsoluteMax.doubleValue() - min;
        // Avoids dividing by zero when both bounds are equal.
        if (range == 0d) {
            return 0d;
        }
        // Example: bounds 100..500 and value 200 give (200 - 100) / 400 = 0.25, while 600 would
        // give 1.25 and is clamped to 1.
        return Math.max(0d, Math.min(1d, (value.doubleValue() - min) / range));
    }

    /**
     * Converts back to the type of the range values; whole-number types are rounded.
     */
    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        if (mAbsoluteMin == null || mAbsoluteMax == null) {
            return null;
        }
        double min = mAbsoluteMin.doubleValue();
        // Linear interpolation: bounds 100..500 and fraction 0.3 give 100 + 0.3 * 400 = 220.
        double value = min + normalized * (mAbsoluteMax.doubleValue() - min);
        Number result;
        // The branch follows the runtime type of the minimum bound; for example, Integer bounds
        // and 220.6 give 221.
        if (mAbsoluteMin instanceof Integer) {
            result = (int) Math.round(value);
        } else if (mAbsoluteMin instanceof Long) {
            result = Math.round(value);
        } else if (mAbsoluteMin instanceof Short) {
            result = (short) Math.round(value);
        } else if (mAbsoluteMin instanceof Byte) {
            result = (byte) Math.round(value);
        } else if (mAbsoluteMin instanceof Float) {
            result = (float) value;
        } else {
            // Any other Number subclass gets a Double.
            result = value;
        }
        return (T) result;
    }

    /**
     * Example: width 400, no padding and radius 20 put fraction 0.5 at 20 + 0.5 * 360 = 200.
     */
    private float normalizedToScreen(double normalized) {
        return (float) (getPaddingLeft() + mThumbRadius
                + normalized * (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mThumbRadius));
    }

    /**
     * Inverse of normalizedToScreen, clamped to 0..1 so a touch past either end pins the thumb
     * there.
     */
    private double screenToNormalized(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mThumbRadius;
        // Before layout, or when the view is narrower than two thumbs, there is no usable track
        // and every touch maps to 0.
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - getPaddingLeft() - mThumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width constraint the bar asks for twenty thumb radii; otherwise it takes the
        // offered size, AT_MOST included.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (20 * mThumbRadius) : MeasureSpec.getSize(widthMeasureSpec);
        // The default height is four radii plus padding, which leaves room for the enlarged
        // pressed thumb (2.4 radii across); only an EXACTLY spec overrides it.
        int height = (int) (4 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * A grey line for the whole range, a coloured line for the selection, and a circle per thumb
     * (the pressed one drawn larger).
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Vertical centre of the padded area, shared by both lines and both thumbs.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = normalizedToScreen(mNormalizedMin);
        float maxX = normalizedToScreen(mNormalizedMax);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.LTGRAY);
        // The full track runs between the screen positions of 0 and 1, so its ends sit under the
        // thumb centres at the extremes.
        canvas.drawRect(normalizedToScreen(0d), centerY - mLineHeight / 2, normalizedToScreen(1d),
                centerY + mLineHeight / 2, mPaint);
        // The selection line and both thumbs share this colour; the selection is drawn after the
        // grey track so it covers that part.
        mPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        canvas.drawRect(minX, centerY - mLineHeight / 2, maxX, centerY + mLineHeight / 2, mPaint);

        // The thumbs are drawn last so they sit on top of the lines.
        canvas.drawCircle(minX, centerY, mPressedThumb == THUMB_MIN ? mThumbRadius * 1.2f : mThumbRadius, mPaint);
        canvas.drawCircle(maxX, centerY, mPressedThumb == THUMB_MAX ? mThumbRadius * 1.2f : mThumbRadius, mPaint);
    }

    /**
     * The thumb nearer to the finger follows it and cannot pass the other thumb. The listener
     * hears every move and the release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here leaves the gesture unconsumed, so the view gets no further events
        // from that gesture.
        if (!isEnabled() || mAbsoluteMin == null || mAbsoluteMax == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The distance from the finger to each thumb centre picks the thumb to drag.
                float toMin = Math.abs(x - normalizedToScreen(mNormalizedMin));
                float toMax = Math.abs(x - normalizedToScreen(mNormalizedMax));
                // With both thumbs at one spot, the side the finger is on decides.
                if (toMin < toMax || (toMin == toMax && x < normalizedToScreen(mNormalizedMin))) {
                    mPressedThumb = THUMB_MIN;
                } else {
                    // On a tie with the finger at or right of the shared spot, the max thumb is
                    // taken, so it can then be dragged right.
                    mPressedThumb = THUMB_MAX;
                }
                setPressed(true);
                // Stops a scrolling parent from taking over the horizontal drag partway through.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The touched thumb jumps to the finger at once, but the listener is not told
                // until the first move or the release.
                trackTouch(x);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves after a cancel, or with no preceding down event, change nothing.
                if (mPressedThumb != THUMB_NONE) {
                    trackTouch(x);
                    notifyListener();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mPressedThumb != THUMB_NONE) {
                    // The release position is applied before the thumb is cleared, because
                    // trackTouch only moves the pressed thumb.
                    trackTouch(x);
                    mPressedThumb = THUMB_NONE;
                    setPressed(false);
                    invalidate();
                    notifyListener();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the position reached so far and does not notify the
                // listener.
                mPressedThumb = THUMB_NONE;
                setPressed(false);
                invalidate();
                return true;
            default:
                // Other actions, such as a second pointer, get the default View handling.
                return super.onTouchEvent(event);
        }
    }

    /**
     * Moves only the pressed thumb and stops it at the other one; for example, dragging the min
     * thumb to 0.8 while the max is at 0.6 leaves both at 0.6.
     */
    private void trackTouch(float x) {
        double normalized = screenToNormalized(x);
        if (mPressedThumb == THUMB_MIN) {
            mNormalizedMin = Math.min(normalized, mNormalizedMax);
        } else if (mPressedThumb == THUMB_MAX) {
            mNormalizedMax = Math.max(normalized, mNormalizedMin);
        }
        invalidate();
    }

    private void notifyListener() {
        if (mListener != null) {
            // The values are read through the getters, so integer bounds give rounded numbers.
            mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
