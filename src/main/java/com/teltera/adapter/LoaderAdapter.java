/*
 * Fills a RecyclerView with a single status row showing the given image and text. The image plays
 * the shake animation each time the row is bound.
 */
package com.teltera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltera.R;

public class LoaderAdapter extends RecyclerView.Adapter<LoaderAdapter.ViewHolder> {

	int src;
	String text;
	Context context;

	/**
	 * src_loading_image is a drawable resource id that each bind sets on the row's image view.
	 */
	public LoaderAdapter(Context context, int src_loading_image, String loading) {
		this.src = src_loading_image;
		this.text = loading;
		this.context = context;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private ImageView loading_image;
		private TextView loading_text;

		public ViewHolder(View view) {

			super(view);

			loading_image = (ImageView) view.findViewById(R.id.tv_image_loading);
			loading_text =  (TextView) view.findViewById(R.id.tv_text_loading);
		}

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.main_recycler, viewGroup, false);

		return new ViewHolder(view);

	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int i) {
		viewHolder.loading_image.setImageResource(src);
		viewHolder.loading_text.setText(text);
		// The animation is loaded fresh on every bind and restarts on the image.
		Animation animation = AnimationUtils.loadAnimation(context,R.anim.shake);  
		viewHolder.loading_image.startAnimation(animation);  	    
	}

	@Override
	public int getItemCount() {
		// There is always exactly one row, so the image and text appear once whatever the list's
		// size.
		return 1;
	}
}
