/*
 * Supplies pincode suggestions to an auto-complete field by querying the server for whatever the
 * user has typed, on the filter's worker thread. performFiltering fetches a list through
 * UserFunction, publishResults swaps it into suggestions on the UI thread, and getView renders
 * each entry as pincode, area and city. When a row is picked, convertResultToString makes only the
 * pincode go into the field.
 */
package com.teltera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.teltera.netUtils.UserFunction;
import com.teltera.object.SuggestGetSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Pincode suggestions for an AutoCompleteTextView, fetched from the server as the user types.
 * suggestions holds the rows in adapter order; picking a row puts its pincode into the field.
 */
public class PincodeAdapter extends BaseAdapter implements Filterable {
    Context context;
    /**
     * publishResults replaces the whole list rather than editing it, and getCount, getItem and
     * getView all read it, so a position is only meaningful until the next publish.
     */
    public List<SuggestGetSet> suggestions = new ArrayList<>();
    Filter filter;

    public PincodeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused as they are; the one-line dropdown layout's root is a
            // TextView, which the cast below relies on.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        SuggestGetSet s = suggestions.get(position);
        ((TextView) convertView).setText(s.getPincode() + " - " + s.getArea() + ", " + s.getCity());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created once and cached, so the widget gets the same Filter on every call.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // A null constraint leaves results with no values and a count of 0, which
                    // publishResults turns into an empty list.
                    if (constraint != null) {
                        ArrayList<SuggestGetSet> list = new UserFunction().getParseJsonWCF(constraint.toString());
                        results.values = list;
                        results.count = list.size();
                    }
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null && results.values != null) {
                        suggestions = (List<SuggestGetSet>) results.values;
                    } else {
                        suggestions = new ArrayList<>();
                    }
                    // With no rows the data set is marked invalid rather than changed.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return ((SuggestGetSet) resultValue).getPincode();
                }
            };
        }
        return filter;
    }
}
