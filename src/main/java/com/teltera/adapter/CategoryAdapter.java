/*
 * Adapts a list of Category objects for a spinner using the platform's simple spinner layouts,
 * replacing the text each row would otherwise take from toString() with the category's name, both
 * in the closed spinner and in its drop-down.
 */
package com.teltera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltera.object.Category;

import java.util.ArrayList;

/**
 * Spinner adapter showing each category's name; positions are the list's indices.
 */
public class CategoryAdapter extends ArrayAdapter<Category> {

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        super(context, android.R.layout.simple_spinner_item, categories);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the simple_spinner_item TextView and fills it from
        // the item's toString(); that text is then overwritten with the name.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getCat_name());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getCat_name());
        return view;
    }
}
