/*
 * Callback naming which of four drawable edges was clicked.
 */
package com.teltera.custom;

public interface DrawableClickListener {
    public static enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT }
    public void onClick(DrawablePosition target);
}
