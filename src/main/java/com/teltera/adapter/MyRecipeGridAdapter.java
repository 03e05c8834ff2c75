/*
 * Shows recipes in a grid. Each cell gets the recipe's name, preparation time, image, status and
 * rating, and two update icons open AddRecipeActivity in edit mode. The adapter keeps two lists:
 * fullList, the list it was built with, and arlst_recipe, the list currently shown, which starts
 * as that same object. The filter builds a name-matched copy from fullList and swaps it into
 * arlst_recipe, and sortList reorders arlst_recipe in place. Both then call notifyDataSetChanged,
 * so the grid redraws from the new list.
 */
package com.teltera.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.teltera.AddRecipeActivity;
import com.teltera.GlobalElements;
import com.teltera.R;
import com.teltera.object.Recipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyRecipeGridAdapter extends BaseAdapter implements Filterable{

	/**
	 * The list the grid draws from: getCount, getItem, getView and sortList all read it, and
	 * publishResults replaces it.
	 */
	ArrayList<Recipe> arlst_recipe;
	/**
	 * The source for every search. It is the caller's list itself, not a copy, so changes the
	 * caller makes to that list appear in later searches.
	 */
	ArrayList<Recipe> fullList;
	LayoutInflater inflater;
	Context context;
	ViewHolder viewHolder;
	/**
	 * Created by the first getFilter call and reused after that.
	 */
	ValueFilter valueFilter;

	public interface UpdateResult {
		public void sendRequestCode(ArrayList<Recipe> arlst_products);
	}

	class ViewHolder{
		TextView product_name,product_price,product_weight,product_discount_price;
		ImageView product_image;
		Button add_to_cart;
	}

	public MyRecipeGridAdapter(Context context, ArrayList<Recipe> arlst_recipe) {
		super();
		this.context = context;
		this.arlst_recipe = arlst_recipe;
		this.fullList = arlst_recipe;
		inflater = LayoutInflater.from(this.context);
	}
	@Override
	public int getCount() {
		return  arlst_recipe.size();
	}

	@Override
	public Object getItem(int position) {
		return arlst_recipe.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row's position in the current list, so a recipe's id changes after a
		// search or sort.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate (R.layout.single_recipe_item, null);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Recipe current_recipe= arlst_recipe.get(position);
		LinearLayout linear = (LinearLayout) convertView.findViewById(R.id.single_recip_item_linear);
		LinearLayout status_linear = (LinearLayout) convertView.findViewById(R.id.single_recip_item_status_linear);
		GlobalElements.overrideFonts(context, linear);
		// The light face is loaded from assets on every bind, and it is applied only to the
		// preparation-time text.
		Typeface face1 = Typeface.createFromAsset(context.getAssets(),
				"Roboto-Light_1.ttf");
		RatingBar rat=(RatingBar)convertView.findViewById(R.id.ratingBar);
		TextView tv_product_name = (TextView)convertView.findViewById(R.id.tv_product_name);
		TextView tv_home_weight = (TextView)convertView.findViewById(R.id.list_home_weight);
		tv_product_name.setText(current_recipe.getR_name());
		tv_home_weight.setText(current_recipe.getPreparation_time()+"min");
		ImageView product_img = (ImageView)convertView.findViewById(R.id.list_home_img);
		ImageView single_recip_update_1 = (ImageView) convertView.findViewById(R.id.single_recip_update_1);
		ImageView single_recip_update = (ImageView) convertView.findViewById(R.id.single_recip_update);
		TextView status_txt = (TextView)convertView.findViewById(R.id.single_recip_item_status_txt);
		tv_home_weight.setTypeface(face1);
		String imgpath;
		// An empty image path is replaced by "none" before it reaches Picasso. rec_def_i stands in
		// while the image loads and stays if the load fails.
		if(current_recipe.getImage_path().equals("")){
			imgpath="none";
		}
		else{
			imgpath =current_recipe.getImage_path();
		}
		Picasso.with(context).load(imgpath)
		.error(R.drawable.rec_def_i)
		.placeholder(R.drawable.rec_def_i)
		.into(product_img);
		single_recip_update_1.setVisibility(View.VISIBLE);
		single_recip_update.setVisibility(View.VISIBLE);
		// The recipe reaches AddRecipeActivity through the shared GlobalElements.recipe field, not
		// the intent, so it must be set before startActivity. The recipe is read from arlst_recipe
		// at click time, using the position captured when the row was bound; both icons do the
		// same thing.
		single_recip_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalElements.recipe = arlst_recipe.get(position);
				Intent i = new Intent(context, AddRecipeActivity.class);
				Bundle b = new Bundle();
				b.putInt("type", 1);
				i.putExtras(b);
				context.startActivity(i);
			}
		});
		single_recip_update_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalElements.recipe = arlst_recipe.get(position);
				Intent i = new Intent(context, AddRecipeActivity.class);
				Bundle b = new Bundle();
				b.putInt("type", 1);
				i.putExtras(b);
				context.startActivity(i);
			}
		});
		try{
			// A non-empty status slug shows the status row with the recipe's status text, and an
			// empty slug clears the text and hides the row. A null slug throws, is only logged,
			// and leaves the row as it was.
			if(!current_recipe.getRecipe_status_slug().equals("")){
				status_linear.setVisibility(View.VISIBLE);
				status_txt.setText(""+arlst_recipe.get(position).getRecipe_status());
			}else{
				status_txt.setText("");
				status_linear.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			// Layer 2 of the rating bar's progress drawable is the filled-star layer, so only
			// earned stars are tinted. The rate goes through a string, so a non-numeric value
			// throws and the bar shows no stars.
			LayerDrawable stars = (LayerDrawable) rat.getProgressDrawable();
			stars.getDrawable(2).setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
		    rat.setRating(Float.parseFloat(""+current_recipe.getRate()));
		}catch(Exception e){
			e.printStackTrace();
			rat.setRating(0);
		}

		return convertView;
	}

	@Override
	public Filter getFilter() {
		if(valueFilter==null) {
			valueFilter=new ValueFilter();
		}
		return valueFilter;
	}
	@SuppressLint("DefaultLocale")
	private class ValueFilter extends Filter {

		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Runs on the Filter's worker thread and only builds the result list; arlst_recipe
			// stays untouched until publishResults.
			FilterResults results=new FilterResults();

			// Matching ignores case by upper-casing both sides in the default locale. Matches come
			// from fullList, so a shortened query brings dropped recipes back.
			if(constraint!=null && constraint.length()>0){
				ArrayList<Recipe> filterList=new ArrayList<Recipe>();
				for(int i=0;i<fullList.size();i++){
					if(fullList.get(i).getR_name().toUpperCase().contains(constraint.toString().toUpperCase())){
						// Each match is rebuilt as a new Recipe rather than shared with the source
						// list, with its status, which the constructor leaves out.
						Recipe applist=new Recipe(fullList.get(i).getRid(),fullList.get(i).getR_name(),fullList.get(i).getType(),fullList.get(i).getPreparation_steps(),fullList.get(i).getCooking_time(),fullList.get(i).getSteps(),fullList.get(i).getImage_path(),fullList.get(i).getMaterial(),fullList.get(i).getAlt_img(),fullList.get(i).getRecipe_type(),fullList.get(i).getDifficulty(),fullList.get(i).getPreparation_time(),fullList.get(i).getRate(),fullList.get(i).getFavorite());
						applist.setRecipe_status(fullList.get(i).getRecipe_status());
						applist.setRecipe_status_slug(fullList.get(i).getRecipe_status_slug());
						filterList.add(applist);
					}
				}
				results.count=filterList.size();
				results.values=filterList;
			}else{
				// A null or empty query restores fullList, the full list.
				results.count=fullList.size();
				results.values=fullList;
			}

			return results;
		}
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// publishResults runs on the UI thread, so the list swap and the redraw happen
			// together. An empty query puts fullList itself back here, so a later sort reorders
			// the caller's list again.
			arlst_recipe = (ArrayList<Recipe>) results.values;
			notifyDataSetChanged();
		}
	}
	/**
	 * Sorts the shown list in place by name, lower-casing both names in the default locale. For
	 * "Banana" and "apple", plain compareTo puts "Banana" first because uppercase letters sort
	 * before lowercase, but "apple" < "banana" puts apple first for type 1. While no search is
	 * active the shown list is fullList, so the caller's list is reordered as well.
	 */
	public void sortList(int sortType) {

		if (sortType == 1) {//a to z
			Collections.sort(arlst_recipe,
					new Comparator<Recipe>() {
						@Override
						public int compare(Recipe recipe1,
								Recipe recipe2) {
							return recipe1.getR_name().toLowerCase().compareTo(recipe2.getR_name().toLowerCase());
						}
					});
		} else if (sortType == 2) {//z to a
			// Type 2 swaps the arguments to reverse the order. Any other type leaves the order as
			// it is but still redraws.
			Collections.sort(arlst_recipe,
					new Comparator<Recipe>() {
						
						@Override
						public int compare(Recipe recipe1,
								Recipe recipe2) {
							return recipe2.getR_name().toLowerCase().compareTo(recipe1.getR_name().toLowerCase());
						}
					});
		}
		notifyDataSetChanged();    
	}
}
