/*
 * Binds recipes into grid cells that show name, preparation time, image, a tinted rating bar and,
 * for recipes awaiting approval, a status overlay. ValueFilter narrows the shown list by name by
 * building copies from fullList, and sortList reorders the shown list by name. Each cell is filled
 * only from the recipe at its own position.
 */
package com.teltera.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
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
import com.teltera.GlobalElements;
import com.teltera.R;
import com.teltera.object.Recipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RecipeGridAdapter extends BaseAdapter implements Filterable {
    Context context;
    /**
     * arlst_recipe is the list shown and the one publishResults replaces. fullList is the source
     * that every search starts from.
     */
    ArrayList<Recipe> arlst_recipe, fullList;
    LayoutInflater inflater;
    ViewHolder viewHolder;
    ValueFilter valueFilter;


    public RecipeGridAdapter(Context context, ArrayList<Recipe> arlst_recipe) {
        this.context = context;
        this.arlst_recipe = arlst_recipe;
        // fullList is the same list object as arlst_recipe, not a copy. An in-place sort while
        // unfiltered reorders fullList and the caller's list too.
        this.fullList = arlst_recipe;
        this.inflater = LayoutInflater.from(this.context);

    }

    @Override
    public int getCount() {
        return arlst_recipe.size();
    }


    @Override
    public Object getItem(int position) {
        return arlst_recipe.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, and every child view is looked up again below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.single_recipe_item, null);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Read into a local, so binding this row relies on no field that another row can
        // overwrite.
        final Recipe current_recipe = arlst_recipe.get(position);

        LinearLayout linear = (LinearLayout) convertView.findViewById(R.id.single_recip_item_linear);
        LinearLayout status_linear = (LinearLayout) convertView.findViewById(R.id.single_recip_item_status_linear);
        GlobalElements.overrideFonts(context, linear);
        // Loaded from assets on every bind and applied only to the preparation-time text.
        Typeface font1 = Typeface.createFromAsset(context.getAssets(), "Roboto-Light_1.ttf");

        RatingBar rat = (RatingBar) convertView.findViewById(R.id.ratingBar);

        final TextView tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
        final TextView tv_home_weight = (TextView) convertView.findViewById(R.id.list_home_weight);

        tv_product_name.setText(current_recipe.getR_name());
        // A preparation time of 20 shows as "20min".
        tv_home_weight.setText(current_recipe.getPreparation_time() + "min");

        ImageView product_img = (ImageView) convertView.findViewById(R.id.list_home_img);
        TextView status_txt = (TextView) convertView.findViewById(R.id.single_recip_item_status_txt);

        tv_home_weight.setTypeface(font1);

        String imgpath = "none";
        // Picasso rejects an empty path, so it is replaced with a string that fails to load and
        // shows the error drawable.
        if (current_recipe.getImage_path().equals("")) {
            imgpath = "none";
        } else {
            imgpath = current_recipe.getImage_path();
        }
        Picasso.with(context).load(imgpath).error(R.drawable.rec_def_i).placeholder(R.drawable.rec_def_i).into(product_img);

        try {
            // A slug of "0" shows the overlay with its text on three lines, and any other slug
            // hides it. A null slug throws NullPointerException, which is caught, leaving the
            // overlay as the recycled view last had it.
            if (current_recipe.getRecipe_status_slug().equals("0")) {
                status_linear.setVisibility(View.VISIBLE);
                status_txt.setText("Waiting\nfor\napproval");
            } else {
                status_txt.setText("");
                status_linear.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		try{
			LayerDrawable stars = (LayerDrawable) rat.getProgressDrawable();
            // Layer 2 of a RatingBar's progress drawable is the filled-star layer, so only the
            // filled stars take the primary colour. SRC_ATOP keeps the star shapes.
            stars.getDrawable(2).setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            // A rate of "3.5" gives three and a half stars. A null rate becomes "null" and throws
            // NumberFormatException, so the bar shows no stars.
            rat.setRating(Float.parseFloat("" + current_recipe.getRate()));
		}catch (Exception e){
			e.printStackTrace();
			rat.setRating(0);
		}

        return convertView;

    }


    /**
     * Created on the first call and reused for every later one.
     */
    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    /**
     * 1 sorts by name A–Z and 2 Z–A, both ignoring case. Any other value only refreshes. Sorting
     * is in place, so while unfiltered it also reorders fullList.
     */
    public void sortList(int i) {
        if (i == 1) {
            Collections.sort(arlst_recipe, new Comparator<Recipe>() {
                @Override
                public int compare(Recipe recipe1, Recipe recipe2) {
                    // Lowercasing first makes "apple pie" sort before "Banana bread", where a
                    // plain compareTo would put the uppercase "B" first.
                    return (recipe1.getR_name().toLowerCase().compareTo(recipe2.getR_name().toLowerCase()));
                }
            });
        } else if (i == 2) {
            Collections.sort(arlst_recipe, new Comparator<Recipe>() {
                @Override
                public int compare(Recipe recipe1, Recipe recipe2) {
                    return (recipe2.getR_name().toLowerCase().compareTo(recipe1.getR_name().toLowerCase()));
                }
            });
        }
        // Called for any value, so an unknown sort code only redraws the grid.
        notifyDataSetChanged();
    }

    /**
     * Callback contract that receives a recipe list through sendRequestCode.
     */
    public interface UpdateResult {
        void sendRequestCode(ArrayList<Recipe> arlst_products);
    }

    class ViewHolder {
        TextView product_name, product_discount_price, product_price, product_weight;
        Button add_to_cart;
        ImageView product_image;
    }

    @SuppressLint("DefaultLocale")
    private class ValueFilter extends Filter {
        @SuppressLint("DefaultLocale")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Null or empty text returns fullList itself. Otherwise, matching recipes are copied
            // into new Recipe objects.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Recipe> filterList = new ArrayList<Recipe>();
                // Searches the full list, so a shortened query brings dropped recipes back. The
                // match is a case-insensitive substring test using the default locale.
                for (int i = 0; i < fullList.size(); i++) {

                    // "pie" matches "Apple Pie" because both sides are uppercased before the
                    // contains test.
                    if (fullList.get(i).getR_name().toUpperCase()
                            .contains(constraint.toString().toUpperCase())) {

                        Recipe applist = new Recipe(
                                fullList.get(i).getRid(),
                                fullList.get(i).getR_name(),
                                fullList.get(i).getType(),
                                fullList.get(i).getPreparation_steps(),
                                fullList.get(i).getCooking_time(),
                                fullList.get(i).getSteps(),
                                fullList.get(i).getImage_path(),
                                fullList.get(i).getMaterial(),
                                fullList.get(i).getAlt_img(),
                                fullList.get(i).getRecipe_type(),
                                fullList.get(i).getDifficulty(),
                                fullList.get(i).getPreparation_time(),
                                fullList.get(i).getRate(),
                                fullList.get(i).getFavorite()
                        );
                        // The constructor leaves the status out, and getView reads its slug.
                        applist.setRecipe_status_slug(fullList.get(i).getRecipe_status_slug());
                        filterList.add(applist);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = fullList.size();
                results.values = fullList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces only the shown list, so fullList keeps every recipe for later searches. An
            // empty query makes the shown list fullList again.
            arlst_recipe = (ArrayList<Recipe>) results.values;
            notifyDataSetChanged();
        }

    }
}
