/*
 * Adapter that always holds exactly one row. The row is built in the constructor from a drawable
 * resource id and a text, and getView inflates a layout with one image view and one text view to
 * show it.
 */
package com.teltera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltera.R;

import java.util.ArrayList;

public class ProductLoaderAdapter extends BaseAdapter
{
    /**
     * Pairs a drawable resource id with the text shown alongside it.
     */
    public class Loader
    {
        public int Drawable;
        public String text;
    }
    Context context;
    ArrayList<Loader> arrayList;
    /**
     * The list gets its single entry here and is never changed afterwards, so getCount always
     * returns 1.
     */
    public ProductLoaderAdapter(Context context,int drawable,String text) {
        this.context = context;

        Loader l = new Loader();
        l.Drawable = drawable;
        l.text = text;

        arrayList = new ArrayList<Loader>();
        arrayList.add(l);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is not reused. Because the parent
        // is null, the layout params of the XML root are not applied.
        View view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.main_recycler, null);

        ImageView loading_image = (ImageView) view.findViewById(R.id.tv_image_loading);
        TextView loading_text = (TextView)view.findViewById(R.id.tv_text_loading);

        loading_image.setImageResource(arrayList.get(position).Drawable);
        loading_text.setText(arrayList.get(position).text);

        return view;
    }
}
