/*
 * Draws one circle per page of an attached ViewPager and fills the current page's circle with the
 * primary color. It keeps that index in step by registering itself as a page-change listener on
 * the pager. Every page event is forwarded to an optional second listener set through
 * setOnPageChangeListener. The page count is read from the adapter at measure and draw time, so
 * notifyDataSetChanged must be called when that count changes.
 */
package com.teltera.PageIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.teltera.R;

/**
 * A row of circles under a ViewPager, one a page, with the current page's circle filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4dp converted to pixels, e.g. 8px at a display density of 2.0.
        radius = 4 * getResources().getDisplayMetrics().density;
        pagePaint.setColor(Color.LTGRAY);
        currentPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            // Detaching from the previous pager stops it from moving this indicator after a
            // switch.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Requires setViewPager first. The index is stored at once rather than waiting for
        // onPageSelected, so the fill moves even if the pager reports no change.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    private int getCount() {
        // No pager or no adapter gives 0, so onMeasure asks only for the padding and onDraw draws
        // nothing.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Each circle is 2r wide with a 2r gap between neighbours: with r = 8px and 3 pages the
        // content is 3*16 + 2*16 = 80px plus padding. Math.max keeps a count of 0 from giving a
        // negative gap.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius * 2);
        // One diameter plus one pixel, plus vertical padding.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Centres are 4r apart (a diameter plus a gap), and the row is centred in the padded
        // width. With width 100, no padding, r = 8 and 3 pages, total is 80, so x = 10 + 8 = 18
        // and the centres fall at 18, 50 and 82.
        float step = 4 * radius;
        float total = count * 2 * radius + (count - 1) * 2 * radius;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // A currentPage outside 0..count-1 fills no circle.
            canvas.drawCircle(x + i * step, y, radius, i == currentPage ? currentPaint : pagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The fill moves only on a selection; scroll offsets do not animate it.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
