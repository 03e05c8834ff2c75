/*
 * Fetches every recipe category, each with its recipes, in one getRecipe request. It builds a
 * RecipeTabPagerAdapter over that list and binds the tab strip to the pager. The search box and
 * RecipeFilterDialog act on the RecipeCategoryFragment pages the fragment manager currently holds.
 * Each text change goes to beginSearch, and each filter code goes to sort, except code 5, which
 * reloads from the server. The reply's cart_count also refreshes the shared count drawn on the
 * menu's cart icon.
 */
package com.teltera;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.teltera.adapter.RecipeTabPagerAdapter;
import com.teltera.dialog.RecipeFilterDialog;
import com.teltera.fragment.CategoryFragment;
import com.teltera.fragment.RecipeCategoryFragment;
import com.teltera.fragment.ShoppingCartActivity;
import com.teltera.netUtils.MyPreferences;
import com.teltera.netUtils.UserFunction;
import com.teltera.object.Recipe;
import com.teltera.object.RecipeCategory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recipe categories, one tab each, with search, sort by name and the cart badge.
 */
public class RecipeActivity extends AppCompatActivity implements RecipeFilterDialog.InterfaceCommunicator {

    ViewPager tab_category;
    PagerSlidingTabStrip tabsStrip;
    RecipeTabPagerAdapter tab_adapter;
    ArrayList<RecipeCategory> arlst_category = new ArrayList<>();
    MyPreferences myPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar color calls exist only from Lollipop on; older devices keep the theme's
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.fragment_category);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        myPreferences = new MyPreferences(this);
        tab_category = (ViewPager) findViewById(R.id.pager_category);
        tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        // Offline at start leaves the pager with no adapter. Only a clear (code 5) from the filter
        // dialog starts the request again, and that path makes no connectivity check.
        if (GlobalElements.isConnectingToInternet(RecipeActivity.this)) {
            new getRecipe().execute();
        } else {
            GlobalElements.showDialog(RecipeActivity.this);
        }
    }

    @Override
    public void sendRequestCode(int code) {
        // Clear (5) loads the categories again, in the server's order; the sorts reorder the lists in place.
        if (code == 5) {
            new getRecipe().execute();
            return;
        }
        // Codes other than 5 are passed unchanged to each attached page; their meaning lies in
        // RecipeCategoryFragment.sort.
        for (RecipeCategoryFragment f : attachedPages()) {
            f.sort(code);
        }
    }

    /**
     * The recipe pages the pager currently holds.
     */
    private ArrayList<RecipeCategoryFragment> attachedPages() {
        ArrayList<RecipeCategoryFragment> pages = new ArrayList<>();
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            // The manager can also hold other fragments, such as the shown filter dialog, so the
            // instanceof test keeps only recipe pages and isAdded drops ones no longer attached.
            if (f instanceof RecipeCategoryFragment && f.isAdded()) {
                pages.add((RecipeCategoryFragment) f);
            }
        }
        return pages;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu must contain shopping_cart, search and filter items; a missing badge or search
        // item throws inside its own try, and only that part is skipped.
        getMenuInflater().inflate(R.menu.menu_product, menu);
        try {
            MenuItem item1 = menu.findItem(R.id.shopping_cart);
            item1.setIcon(CategoryFragment.buildCounterDrawable(this, GlobalElements.cart_item_count, R.drawable.ic_shopping_cart_white_24dp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Lets the expanded search field take the full toolbar width.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to SearchView's default handling; filtering
                    // already happens as the text changes.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every keystroke is forwarded to each attached page, including clearing the
                    // field to an empty string.
                    for (RecipeCategoryFragment f : attachedPages()) {
                        f.beginSearch(newText);
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.shopping_cart:
                // Unlike MainActivity, a logged-out user only gets a toast and is not sent to
                // Login, and no connectivity check is made.
                if (myPreferences.IsLogin()) {
                    startActivity(new Intent(RecipeActivity.this, ShoppingCartActivity.class));
                } else {
                    Toast.makeText(this, "Please login to see cart", Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.filter:
                // The dialog reports the chosen option back through sendRequestCode above.
                RecipeFilterDialog.newInstance(RecipeActivity.this).show(getSupportFragmentManager(), "");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    public class getRecipe extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(RecipeActivity.this);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            UserFunction uf = new UserFunction();
            // A logged-out user is sent as an empty uid.
            String uid = "";
            if (myPreferences.IsLogin()) {
                uid = myPreferences.GetPreferences("u_id");
            }
            return uf.getRecipe(uid);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                // A null reply or a missing "ack" throws into the outer catch, which only logs.
                // pd.dismiss() comes after the catch, so the dialog closes either way.
                int success = json.getInt("ack");
                if (success == 1) {
                    try {
                        // Has its own try, so a reply without cart_count still goes on to build
                        // the category list.
                        GlobalElements.cart_item_count = json.getInt("cart_count");
                        invalidateOptionsMenu();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Cleared only on success, so ack 0 or 404 keeps the previous categories and
                    // adapter on screen.
                    arlst_category.clear();
                    JSONArray category = json.getJSONArray("result");
                    for (int i = 0; i < category.length(); i++) {
                        RecipeCategory recipeCategory = new RecipeCategory();
                        // A category missing id, name or recipes throws out of the loop before the
                        // adapter is replaced, so the pager keeps its previous adapter.
                        recipeCategory.setCat_id(category.getJSONObject(i).getInt("id"));
                        recipeCategory.setCat_name(category.getJSONObject(i).getString("name"));

                        JSONArray recipes = category.getJSONObject(i).getJSONArray("recipes");
                        ArrayList<Recipe> recipes_list = new ArrayList<>();
                        for (int j = 0; j < recipes.length(); j++) {
                            recipes_list.add(MyRecipeActivity.readRecipe(recipes.getJSONObject(j)));
                        }
                        recipeCategory.setRecipes(recipes_list);
                        arlst_category.add(recipeCategory);
                    }

                    // A fresh adapter over the shared list is made on each successful load,
                    // including a reload from code 5.
                    tab_adapter = new RecipeTabPagerAdapter(getSupportFragmentManager(), arlst_category);
                    tab_category.setAdapter(tab_adapter);
                    // The strip takes its titles from the pager's adapter, so this follows setAdapter.
                    tabsStrip.setViewPager(tab_category);
                }
                // Only ack values 1, 0 and 404 are handled; any other value closes the dialog with
                // no message.
                if (success == 0) {
                    Toast.makeText(RecipeActivity.this, "No Recipe Category Found!!", Toast.LENGTH_SHORT).show();
                }
                if (success == 404) {
                    Toast.makeText(RecipeActivity.this, "Error 404", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(" RecipeActivity ->>", e.toString());
            }
            pd.dismiss();
        }
    }
}
