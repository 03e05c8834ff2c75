/*
 * Draws a horizontal track with two circular thumbs and lets the user drag them to choose a
 * sub-range between absMin and absMax. The selection is held as normalizedMin and normalizedMax in
 * 0..1, with min never above max. Values convert to and from that scale through the absolute
 * bounds, and to screen x through the width left after one thumb radius at each end. A touch picks
 * the nearer thumb on down and moves it on each move and up, reporting the converted values to the
 * listener each time.
 */
package com.teltera.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teltera.R;

/**
 * A bar with two thumbs selecting a range between an absolute minimum and maximum. The listener
 * is told whenever the user drags a thumb.
 */
public class RangeSeekBar<T extends Number> extends View {
    /**
     * States of pressedThumb; EITHER_THUMB means the thumbs overlap, and the first move decides
     * which one follows.
     */
    private static final int NONE = 0, MIN_THUMB = 1, MAX_THUMB = 2, EITHER_THUMB = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius, lineHeight;
    private final int lineColor, rangeColor, pressedColor;
    /**
     * Kept only for its runtime type, which selects the number type normalizedToValue returns.
     */
    private T absoluteMinValue;
    private double absMin, absMax;
    private double normalizedMin = 0d, normalizedMax = 1d;
    private int pressedThumb = NONE;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    @SuppressWarnings("unchecked")
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        lineHeight = 4 * density;
        lineColor = Color.LTGRAY;
        rangeColor = ContextCompat.getColor(context, R.color.colorPrimary);
        pressedColor = ContextCompat.getColor(context, R.color.colorAccent);
        // Default range 0 to 100, so a bar that is never configured reports Integers.
        setRangeValues((T) Integer.valueOf(0), (T) Integer.valueOf(100));
    }

    /**
     * The selection stays in normalized form, so changing the bounds moves the selected values
     * with them: a selection of 0.25..0.75 reads as 25..75 on 0..100 and as 50..150 on 0..200.
     */
    public void setRangeValues(T min, T max) {
        absoluteMinValue = min;
        absMin = min.doubleValue();
        absMax = max.doubleValue();
        invalidate();
    }

    public void setSelectedMinValue(T value) {
        setNormalizedMin(valueToNormalized(value));
    }

    public void setSelectedMaxValue(T value) {
        setNormalizedMax(valueToNormalized(value));
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private void setNormalizedMin(double value) {
        // Capped first at the current max, then kept within 0..1, which keeps min at or below max;
        // with max at 0.4, a request of 0.7 gives 0.4.
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax)));
        invalidate();
    }

    private void setNormalizedMax(double value) {
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin)));
        invalidate();
    }

    private double valueToNormalized(T value) {
        // Equal bounds would divide by zero, so every value then maps to the start.
        if (absMax == absMin) {
            return 0d;
        }
        return (value.doubleValue() - absMin) / (absMax - absMin);
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        double v = absMin + normalized * (absMax - absMin);
        if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(v));
        } else if (absoluteMinValue instanceof Double) {
            return (T) Double.valueOf(v);
        }
        // Any other T, Integer included, is rounded to the nearest int; 0.333 on 0..100 gives 33.
        return (T) Integer.valueOf((int) Math.round(v));
    }

    private float normalizedToScreen(double normalized) {
        // Thumb centres run from thumbRadius to the width minus thumbRadius, so both circles stay
        // inside the view; width 300 and radius 20 put 0.5 at x=150.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double screenToNormalized(float x) {
        float width = getWidth() - 2 * thumbRadius;
        // Before the first layout the width is 0, leaving no track to map onto.
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (20 * thumbRadius) : MeasureSpec.getSize(widthMeasureSpec);
        int height = Math.max(getSuggestedMinimumHeight(),
                (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The grey track spans only between the outermost thumb centres, and the selected part is
        // drawn over it between the two thumbs.
        float cy = getHeight() / 2f;
        float minX = normalizedToScreen(normalizedMin);
        float maxX = normalizedToScreen(normalizedMax);

        paint.setColor(lineColor);
        canvas.drawRect(thumbRadius, cy - lineHeight / 2, getWidth() - thumbRadius, cy + lineHeight / 2, paint);
        paint.setColor(rangeColor);
        canvas.drawRect(minX, cy - lineHeight / 2, maxX, cy + lineHeight / 2, paint);

        paint.setColor(pressedThumb == MIN_THUMB ? pressedColor : rangeColor);
        canvas.drawCircle(minX, cy, thumbRadius, paint);
        paint.setColor(pressedThumb == MAX_THUMB ? pressedColor : rangeColor);
        canvas.drawCircle(maxX, cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = nearerThumb(x);
                setPressed(true);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the gesture while a thumb is being
                    // dragged; release() gives the gesture back.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(x);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(x);
                release();
                break;
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
            default:
                break;
        }
        return true;
    }

    private int nearerThumb(float x) {
        float minX = normalizedToScreen(normalizedMin);
        float maxX = normalizedToScreen(normalizedMax);
        if (minX == maxX) {
            // Overlapping thumbs: at an end only one of them can move, elsewhere the drag's
            // direction decides.
            return normalizedMin <= 0d ? MAX_THUMB : normalizedMax >= 1d ? MIN_THUMB : EITHER_THUMB;
        }
        return Math.abs(x - minX) < Math.abs(x - maxX) ? MIN_THUMB : MAX_THUMB;
    }

    private void trackTouch(float x) {
        if (pressedThumb == NONE) {
            return;
        }
        if (pressedThumb == EITHER_THUMB) {
            // A move to the left of the shared position drags the min thumb; any other move drags
            // the max thumb.
            pressedThumb = x < normalizedToScreen(normalizedMin) ? MIN_THUMB : MAX_THUMB;
        }
        if (pressedThumb == MIN_THUMB) {
            setNormalizedMin(screenToNormalized(x));
        } else {
            setNormalizedMax(screenToNormalized(x));
        }
        if (listener != null) {
            // Rounded values are reported on every move and on the final up, even when they have
            // not changed.
            listener.onRangeSeekBarValuesChanged(this, normalizedToValue(normalizedMin), normalizedToValue(normalizedMax));
        }
    }

    private void release() {
        pressedThumb = NONE;
        setPressed(false);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        invalidate();
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
