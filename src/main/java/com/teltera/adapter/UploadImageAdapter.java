/*
 * Shows a RecyclerView of upload images. Each image comes from a local Bitmap, or is loaded
 * through Picasso when the model has a non-empty image path, with ecamera as both placeholder and
 * error image. Tapping a row's delete icon passes the image id and position to the Fragment given
 * to the constructor. That Fragment has to implement Intercommmunatator, and the adapter never
 * changes its own list.
 */
package com.teltera.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.teltera.R;
import com.teltera.object.UploadImageModel;

import java.util.ArrayList;

public class UploadImageAdapter extends RecyclerView.Adapter<UploadImageAdapter.ViewHolder> {


    private ArrayList<UploadImageModel> data;
    private Context context;
    Fragment fragment;

    public UploadImageAdapter(Context context, ArrayList<UploadImageModel> data, Fragment fragment) {
        this.data = data;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_upload_image, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {


            // An empty path marks a local image, and only a non-null Bitmap is drawn. A null path
            // throws here and is caught, leaving the image unset.
            if (data.get(position).getImage_path().equals("")) {
                if (data.get(position).getBitmap() != null) {
                    holder.list_upload_image.setImageBitmap(data.get(position).getBitmap());
                }
            } else {

                Picasso.with(context).load(data.get(position).getImage_path()).error(R.drawable.ecamera).placeholder(R.drawable.ecamera).into(holder.list_upload_image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each bind sets a new listener that replaces the old one, so a recycled row deletes the
        // item it shows now.
        holder.list_upload_image_delete.setOnClickListener(new View.OnClickListener() {

            // position is the value from binding. The fragment has to trigger a rebind after
            // removing an item, so later taps still match their items.
            @Override
            public void onClick(View v) {

                ((Intercommmunatator) fragment).DeleteImage(data.get(position).getId(), position);

            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Implemented by the Fragment given to the constructor. DeleteImage receives the model's id
     * and its list position.
     */
    public interface Intercommmunatator {
        void DeleteImage(String id, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView list_upload_image, list_upload_image_delete;

        public ViewHolder(View view) {
            super(view);
            list_upload_image = (ImageView) view.findViewById(R.id.list_upload_image);
            list_upload_image_delete = (ImageView) view.findViewById(R.id.list_upload_image_delete);

        }
    }
}
