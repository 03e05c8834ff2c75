/*
 * Shows one page of recipes in a two-column grid, or a one-column "No Recipe Found" placeholder
 * when the page's list is empty. newInstance stores only the page number, so the caller must also
 * put a "recipes" parcelable list in the same arguments before onCreateView reads it. Tapping a
 * recipe opens RecipeDetailActivity with the recipe's fields as extras. beginSearch and sort pass
 * their work to the grid adapter, which exists only for a page that has recipes.
 */
package com.teltera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.teltera.R;
import com.teltera.RecipeDetailActivity;
import com.teltera.adapter.MyRecipeGridAdapter;
import com.teltera.adapter.ProductLoaderAdapter;
import com.teltera.adapter.RecipeGridAdapter;
import com.teltera.object.Recipe;

import java.util.ArrayList;

/**
 * Through RecipeGridAdapter.UpdateResult, an adapter can hand back a new recipe list via
 * sendRequestCode.
 */
public class MyRecipeCategoryFragment extends Fragment implements RecipeGridAdapter.UpdateResult {
    /* This is the view which is gridview*/
    GridView gv_products;
    /* This is the list of recipes*/
    ArrayList<Recipe> recipes;
    /* Names of the recipes in this page*/
    ArrayList<String> product_name;

    MyRecipeGridAdapter recipeGridAdapter;

    /*The argument key for the page number this fragment represents.*/
    public static final String ARG_PAGE = "ARG_PAGE";
    /* The fragment's page number, which is set to the argument value for {@link #ARG_PAGE}.*/
    private int mPage;

    /**
     * Only the page number goes into the arguments here; the "recipes" list has to be added to the
     * same Bundle before the view is created.
     */
    public static MyRecipeCategoryFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        MyRecipeCategoryFragment fragment = new MyRecipeCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires a page with recipes, because recipeGridAdapter is created only in that case and is
     * null otherwise.
     */
    public void beginSearch(String query) {
        recipeGridAdapter.getFilter().filter(query);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here; the click handler later sends it as the "cid" extra.
        mPage = getArguments().getInt(ARG_PAGE);
    }

    public void sort(int sortByName) {
        recipeGridAdapter.sortList(sortByName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_single_category_product, container, false);
        recipes = this.getArguments().getParcelableArrayList("recipes");
        product_name = new ArrayList<String>();
        gv_products = (GridView) v.findViewById(R.id.gv_products);
        for (int i = 0; i < recipes.size(); i++) {
            Recipe p = recipes.get(i);
            product_name.add(p.getR_name());
        }
        if (recipes.isEmpty()) {
            // A single column lets the lone placeholder cell span the full width of the grid.
            gv_products.setNumColumns(1);
            ProductLoaderAdapter pa = new ProductLoaderAdapter(getActivity(), R.drawable.ic_no_item, "No Recipe Found");
            gv_products.setAdapter(pa);
            pa.notifyDataSetChanged();
        } else {
            gv_products.setNumColumns(2);
            recipeGridAdapter = new MyRecipeGridAdapter(getActivity(), recipes);
            gv_products.setAdapter(recipeGridAdapter);
        }
        gv_products.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The "No Recipe Found" placeholder of an empty page opens nothing.
                if (recipes.isEmpty())
                    return;
                // Every field of the tapped recipe goes into the intent as an extra; "cid" carries
                // this page's number and "pPage" the tapped position in recipes.
                Intent i = new Intent(getActivity().getApplicationContext(), RecipeDetailActivity.class);
                Recipe r = recipes.get(position);
                int rid = r.getRid();
                int favorite = r.getFavorite();
                String r_name = r.getR_name();
                String type = r.getType();
                String recipe_type = r.getRecipe_type();
                String difficulty = r.getDifficulty();
                String preparation_time = r.getPreparation_time();
                i.putExtra("rate", r.getRate());
                i.putExtra("preparation_steps", r.getPreparation_steps());
                String cooking_time = r.getCooking_time();
                String[] steps = r.getSteps();
                String image_path = r.getImage_path();
                String[] material = r.getMaterial();
                String[] alt_img = r.getAlt_img();

                i.putExtra("id", rid);
                i.putExtra("name", r_name);
                i.putExtra("type", type);
                i.putExtra("favorite", favorite);
                i.putExtra("recipe_type", recipe_type);
                i.putExtra("difficulty", difficulty);
                i.putExtra("preparation_time", preparation_time);
                i.putExtra("cooking_time", cooking_time);
                i.putExtra("steps", steps);
                i.putExtra("image_path", image_path);
                i.putExtra("material", material);
                i.putExtra("alt_img", alt_img);
                i.putExtra("cid", mPage);
                i.putExtra("pPage", position);
                startActivity(i);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void sendRequestCode(ArrayList<Recipe> arlst_recipe) {
        // Empties the current list, then points recipes at a shallow copy of the given list; the
        // grid adapter is not handed the new list here.
        recipes.clear();
        recipes = (ArrayList<Recipe>) arlst_recipe.clone();
    }
}
