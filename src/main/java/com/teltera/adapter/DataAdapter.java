/*
 * Binds recipes to list rows and filters them by name. Rows read from recipeList, which starts as
 * the same list as fullList. The filter builds matches from fullList on a worker thread, and
 * publishResults swaps recipeList for the result and redraws. Each row shows the name, the
 * preparation time with "min", a rating parsed from the rate string, and an image loaded by
 * Picasso.
 */
package com.teltera.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.teltera.R;
import com.teltera.object.Recipe;

import java.util.ArrayList;

/**
 * Recipe list with name filtering. fullList keeps the list passed in so an empty query can bring it
 * back.
 */
public class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder>
		implements Filterable {

	private ArrayList<Recipe> recipeList;
	private Context context;
	private ArrayList<Recipe> fullList;
	ValueFilter valueFilter;

	int current_postion;

	public DataAdapter(Context context, ArrayList<Recipe> recipeList) {
		this.recipeList = recipeList;
		// Both fields start as the same list; filtering later replaces only recipeList.
		this.fullList = recipeList;
		this.context = context;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private TextView tv_product_name;
		private ImageView list_home_img;
		private RatingBar ratingBar;
		private TextView list_home_weight;

		public ViewHolder(View view) {

			super(view);

			tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);
			list_home_weight = (TextView) view
					.findViewById(R.id.list_home_weight);
			list_home_img = (ImageView) view.findViewById(R.id.list_home_img);
			ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

		}

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.main_single_recipe_item, viewGroup, false);

		return new ViewHolder(view);

	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int i) {

		current_postion = i;
		viewHolder.tv_product_name.setText(recipeList.get(i).getR_name());
		viewHolder.list_home_weight.setText(recipeList.get(i)
				.getPreparation_time() + "min");

		// getRate must hold numeric text such as "4.5"; Float.parseFloat throws
		// NumberFormatException on other text and NullPointerException on null.
		viewHolder.ratingBar
				.setRating(Float.parseFloat(recipeList.get(i).getRate()));

		// The default recipe image shows while loading and stays if the load fails.
		Picasso.with(context).load(recipeList.get(i).getImage_path())
				.error(R.drawable.rec_def_i)
				.placeholder(R.drawable.rec_def_i).into(viewHolder.list_home_img);
	}

	@Override
	public int getItemCount() {

		return recipeList.size();
	}

	@Override
	public Filter getFilter() {

		// Created lazily and then reused, so all callers share one filter.
		if (valueFilter == null) {

			valueFilter = new ValueFilter();
		}

		return valueFilter;
	}

	@SuppressLint("DefaultLocale")
	private class ValueFilter extends Filter {

		// Invoked in a worker thread to filter the data according to the
		// constraint.
		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			// A null or empty constraint restores the full list from fullList.
			if (constraint != null && constraint.length() > 0) {

				ArrayList<Recipe> filterList = new ArrayList<>();

				// Matches come from fullList, so a shortened query brings dropped
				// recipes back.
				for (int i = 0; i < fullList.size(); i++) {

					// Both sides are upper-cased with the default locale, so matching ignores
					// case; for example, the query "pas" matches "Pasta" because "PASTA" contains
					// "PAS".
					if ((fullList.get(i).getR_name().toUpperCase())
							.contains(constraint.toString().toUpperCase())) {
						// Each match is a separate Recipe object built from the original's fields,
						// not the fullList entry itself.
						Recipe applist = new Recipe(fullList.get(i).getRid(),
								fullList.get(i).getR_name(), fullList.get(i)
										.getType(), fullList.get(i)
										.getPreparation_steps(), fullList
										.get(i).getCooking_time(), fullList
										.get(i).getSteps(), fullList.get(i)
										.getImage_path(),
								fullList.get(i).getMaterial(), fullList.get(i)
										.getAlt_img(), fullList.get(i)
										.getRecipe_type(), fullList.get(i)
										.getDifficulty(), fullList.get(i)
										.getPreparation_time(),
								fullList.get(i).getRate(), fullList.get(i)
										.getFavorite());
						filterList.add(applist);

					}
				}

				results.count = filterList.size();
				results.values = filterList;
			} else {
				results.count = fullList.size();
				// The empty case returns fullList itself rather than a copy, so recipeList and
				// fullList become the same list again.
				results.values = fullList;
			}
			return results;

		}

		// Invoked in the UI thread to publish the filtering results in the user
		// interface.
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// Only the reference is replaced and no list is edited, so fullList stays whole for
			// later queries.
			recipeList = (ArrayList<Recipe>) results.values;
			notifyDataSetChanged();
		}

	}

}
