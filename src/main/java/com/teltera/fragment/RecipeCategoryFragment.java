/*
 * Shows one category's recipes in a two-column grid, reading the list from the fragment arguments
 * under "recipes". When that list is null or empty, the grid instead shows a single placeholder
 * cell. The host activity calls beginSearch and sort, which pass through to the grid adapter; both
 * do nothing until onCreateView has built that adapter. Tapping a cell sends every field of the
 * recipe, plus this page's number and the tapped position, to RecipeDetailActivity as Intent
 * extras. When the fragment resumes, the recipe held in GlobalElements.r is swapped into the list
 * by id if GlobalElements.returnRecipeCategory names this page.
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

import com.teltera.GlobalElements;
import com.teltera.R;
import com.teltera.RecipeDetailActivity;
import com.teltera.adapter.ProductLoaderAdapter;
import com.teltera.adapter.RecipeGridAdapter;
import com.teltera.object.Recipe;

import java.util.ArrayList;

/**
 * One page of the recipe categories: the recipes of category ARG_PAGE in a grid, searchable and
 * sortable by the host activity.
 */
public class RecipeCategoryFragment extends Fragment {
    /**
     * Key of the category number in the arguments Bundle; the same number goes out as the "cid"
     * extra and is matched in onResume.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    private int mPage;
    GridView gv_products;
    ArrayList<Recipe> recipes;
    RecipeGridAdapter recipeGridAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments Bundle; if no arguments were set,
        // getArguments() returns null and this line throws.
        mPage = getArguments().getInt(ARG_PAGE);
    }

    /**
     * Filtering runs through the adapter's Filter. Before onCreateView, or on the empty-list page,
     * the adapter is null and the query is dropped.
     */
    public void beginSearch(String query) {
        if (recipeGridAdapter != null) {
            recipeGridAdapter.getFilter().filter(query);
        }
    }

    /**
     * The flag is passed on unchanged, and its meaning is left to RecipeGridAdapter.sortList. With
     * no adapter the call does nothing.
     */
    public void sort(int sortByName) {
        if (recipeGridAdapter != null) {
            recipeGridAdapter.sortList(sortByName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_single_category_product, container, false);
        recipes = getArguments().getParcelableArrayList("recipes");
        gv_products = (GridView) v.findViewById(R.id.gv_products);
        // On this path recipeGridAdapter stays null, so search, sort and the onResume swap all
        // stay inactive and no click listener is set.
        if (recipes == null || recipes.isEmpty()) {
            gv_products.setNumColumns(1);
            gv_products.setAdapter(new ProductLoaderAdapter(getActivity(), R.drawable.ic_no_item, "No Recipe Found"));
            return v;
        }
        gv_products.setNumColumns(2);
        recipeGridAdapter = new RecipeGridAdapter(getActivity(), recipes);
        gv_products.setAdapter(recipeGridAdapter);
        gv_products.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The recipe is read from the adapter rather than from recipes, so the position
                // matches what the grid currently shows.
                Recipe r = (Recipe) recipeGridAdapter.getItem(position);
                Intent i = new Intent(getActivity(), RecipeDetailActivity.class);
                i.putExtra("id", r.getRid());
                i.putExtra("name", r.getR_name());
                i.putExtra("type", r.getType());
                i.putExtra("favorite", r.getFavorite());
                i.putExtra("recipe_type", r.getRecipe_type());
                i.putExtra("difficulty", r.getDifficulty());
                i.putExtra("preparation_time", r.getPreparation_time());
                i.putExtra("rate", r.getRate());
                i.putExtra("preparation_steps", r.getPreparation_steps());
                i.putExtra("cooking_time", r.getCooking_time());
                i.putExtra("steps", r.getSteps());
                i.putExtra("image_path", r.getImage_path());
                i.putExtra("material", r.getMaterial());
                i.putExtra("alt_img", r.getAlt_img());
                // This page's number; onResume swaps a returned recipe in only when
                // GlobalElements.returnRecipeCategory equals it.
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
        // pPage is a position in the adapter's list, which differs from recipes after a search,
        // so the returned recipe is put back by its id.
        if (GlobalElements.returnRecipeCategory == mPage && GlobalElements.r != null && recipeGridAdapter != null) {
            // Every entry with a matching rid is replaced. The incoming recipe first takes over
            // the old entry's status slug, so the slug survives the swap.
            for (int i = 0; i < recipes.size(); i++) {
                if (recipes.get(i).getRid() == GlobalElements.r.getRid()) {
                    GlobalElements.r.setRecipe_status_slug(recipes.get(i).getRecipe_status_slug());
                    recipes.set(i, GlobalElements.r);
                }
            }
            // Redraws the grid from the adapter so the replaced entry shows its new values.
            recipeGridAdapter.notifyDataSetChanged();
        }
    }
}
