/*
 * Extends the support EditText so that a tap ending on one of its compound drawables is reported
 * to a listener, along with the side that was tapped. onTouchEvent checks each finger-up against
 * touchedDrawable, which compares the touch point with the total padding on each side. After
 * reporting a hit, it rewrites the event to a cancel before the normal handling sees it.
 */
package com.teltera.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * EditText that reports a tap on one of its compound drawables to a DrawableClickListener. Such a
 * tap is not passed on as a click of the field.
 */
public class CustomEditText extends AppCompatEditText {
    private DrawableClickListener clickListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            DrawableClickListener.DrawablePosition target = touchedDrawable(event.getX(), event.getY());
            if (target != null) {
                clickListener.onClick(target);
                // Turning the up into a cancel stops the base class from completing a click for
                // this gesture; the same event object is then passed on.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    private DrawableClickListener.DrawablePosition touchedDrawable(float x, float y) {
        // Order of getCompoundDrawables(): left, top, right, bottom.
        Drawable[] drawables = getCompoundDrawables();
        // Touches released outside the view's bounds match no drawable.
        if (x < 0 || y < 0 || x > getWidth() || y > getHeight()) {
            return null;
        }
        // Right is checked first, then left, top and bottom, so a corner covered by two drawables
        // goes to the earlier one. Total padding includes the drawable and its padding: with width
        // 300 and total right padding 48, any x from 252 to 300 hits the right drawable.
        if (drawables[2] != null && x >= getWidth() - getTotalPaddingRight()) {
            return DrawableClickListener.DrawablePosition.RIGHT;
        }
        if (drawables[0] != null && x <= getTotalPaddingLeft()) {
            return DrawableClickListener.DrawablePosition.LEFT;
        }
        if (drawables[1] != null && y <= getTotalPaddingTop()) {
            return DrawableClickListener.DrawablePosition.TOP;
        }
        if (drawables[3] != null && y >= getHeight() - getTotalPaddingBottom()) {
            return DrawableClickListener.DrawablePosition.BOTTOM;
        }
        return null;
    }
}
