/*
 * Fetches the recipes stored for the saved u_id and shows them as one tab per category. onCreate
 * sets up the toolbar, the floating add button and the pager, then starts getMyRecipe. That task
 * requests a JSON response off the main thread and, on ack 1, rebuilds arlst_category, calling
 * readRecipe for each recipe. It then hands the list to a new MyRecipeTabPagerAdapter and binds
 * the tab strip. onResume repeats the fetch when the static GlobalElements.recipe_add_update_flag
 * is 1. Each network step is gated by a connectivity check that falls back to
 * GlobalElements.showDialog.
 */
package com.teltera;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.teltera.adapter.MyRecipeTabPagerAdapter;
import com.teltera.netUtils.MyPreferences;
import com.teltera.netUtils.UserFunction;
import com.teltera.object.Recipe;
import com.teltera.object.RecipeCategory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRecipeActivity extends AppCompatActivity implements ActionBar.TabListener {

    MyPreferences myPreferences;
    MyRecipeTabPagerAdapter tab_adapter_c;

    ViewPager tab_category;

    PagerSlidingTabStrip tabsStrip;
    FloatingActionButton mFab;
    /**
     * Shared by all loads: each successful fetch clears and refills this same instance, which is
     * then passed to the new adapter.
     */
    ArrayList<RecipeCategory> arlst_category = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, and the system-bar-backgrounds flag is needed
        // for the window to paint that colour; older devices keep the theme default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.activity_my_recipe);

        myPreferences = new MyPreferences(MyRecipeActivity.this);
        mFab = (FloatingActionButton) findViewById(R.id.f_btn);
        mFab.setVisibility(View.VISIBLE);
        // Stored in a static GlobalElements field rather than a local, so the shared reference
        // points at whichever toolbar was assigned last.
        GlobalElements.toolbar = (Toolbar) findViewById(R.id.app_bar);


        setSupportActionBar(GlobalElements.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);


        tab_category = (ViewPager) findViewById(R.id.pager_category);

        tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);


        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (GlobalElements.isConnectingToInternet(MyRecipeActivity.this))
                {
                    // An empty stored u_id counts as not logged in and sends the user to Login;
                    // otherwise AddRecipeActivity opens with type 0 in its extras.
                    if (!myPreferences.GetPreferences("u_id").equals("")) {
                        Intent i = new Intent(MyRecipeActivity.this, AddRecipeActivity.class);
                        Bundle b=new Bundle();
                        b.putInt("type",0);
                        i.putExtras(b);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(MyRecipeActivity.this, Login.class);
                        startActivity(i);
                    }
                } else {
                    GlobalElements.showDialog(MyRecipeActivity.this);
                }
            }
        });

        // The first load runs here; onResume reloads only when the flag is set, so opening the
        // screen normally fetches once.
        if (GlobalElements.isConnectingToInternet(this)) {
            new MyRecipeActivity.getMyRecipe().execute();
        } else {
            GlobalElements.showDialog(this);
        }


    }


    @Override
    protected void onResume() {
        super.onResume();

        // The flag is static and shared. It is reset to 0 before reloading, so a value of 1 causes
        // one refetch attempt even if the connectivity check then fails and nothing is fetched.
        if (GlobalElements.recipe_add_update_flag == 1) {
            GlobalElements.recipe_add_update_flag = 0;
            if (GlobalElements.isConnectingToInternet(this)) {
                new MyRecipeActivity.getMyRecipe().execute();
            } else {
                GlobalElements.showDialog(this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and just closes this
            // activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Keeps the pager in step with an action-bar tab by moving to the same index; unselect and
        // reselect do nothing.
        tab_category.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    /**
     * Reads one recipe object with the keys of get_user_recipe_category's recipes.
     */
    static Recipe readRecipe(JSONObject obj) throws JSONException {
        // Every key is read with a throwing getter, so one missing field raises JSONException and
        // stops the caller's whole parse.
        Recipe recipe = new Recipe();
        recipe.setRid(obj.getInt("id"));
        recipe.setFavorite(obj.getInt("favorite"));
        recipe.setR_name(obj.getString("name"));
        recipe.setType(obj.getString("type"));
        recipe.setRecipe_type(obj.getString("recipe_type"));
        recipe.setRecipe_status(obj.getString("recipe_status"));
        recipe.setRecipe_status_slug(obj.getString("recipe_status_slug"));
        recipe.setDifficulty(obj.getString("difficulty"));
        recipe.setCooking_time(obj.getString("cooking_time"));
        recipe.setPreparation_time(obj.getString("preparation_time"));
        recipe.setImage_path(obj.getString("image_path"));
        recipe.setRate(obj.getString("rate"));

        JSONArray material_array = obj.getJSONArray("material");
        String[] material = new String[material_array.length()];
        // An empty JSON array still yields a zero-length String[], never null. toString() turns
        // non-string entries into text, so 5 becomes "5" and a JSON null becomes "null".
        for (int k = 0; k < material_array.length(); k++) {
            material[k] = material_array.get(k).toString();
        }
        recipe.setMaterial(material);

        // Steps and alternate images are copied the same way as materials, keeping array order.
        JSONArray step_array = obj.getJSONArray("steps");
        String[] steps = new String[step_array.length()];
        for (int k = 0; k < step_array.length(); k++) {
            steps[k] = step_array.get(k).toString();
        }
        recipe.setSteps(steps);

        JSONArray alt_img_arr = obj.getJSONArray("alt_img");
        String[] alt_img = new String[alt_img_arr.length()];
        for (int l = 0; l < alt_img_arr.length(); l++) {
            alt_img[l] = alt_img_arr.get(l).toString();
        }
        recipe.setAlt_img(alt_img);
        return recipe;
    }

    public class getMyRecipe extends AsyncTask<String, Void, JSONObject> {
        /**
         * Created in onPreExecute on the UI thread and dismissed at the end of onPostExecute.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MyRecipeActivity.this);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            // Not cancelable, so the user waits until onPostExecute dismisses it, whatever the
            // outcome.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            UserFunction uf = new UserFunction();
            // Without a login the request still goes out, with an empty uid instead of being
            // skipped.
            String uid="";
            if (myPreferences.IsLogin()) {
                uid=myPreferences.GetPreferences("u_id");
            }

            return uf.getMyRecipe(uid);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                // A null response or a missing ack throws here and lands in the catch, which only
                // logs. The dialog is still dismissed because that call sits after the try block.
                int success = json.getInt("ack");
                if (success == 1) {
                    // Cleared only on ack 1, so answers of 0 or 404 leave the previous categories
                    // in place. If parsing fails part way, the list keeps what was read so far and
                    // the adapter is not rebuilt.
                    arlst_category.clear();
                    JSONArray category = json.getJSONArray("result");
                    for (int i = 0; i < category.length(); i++) {
                        RecipeCategory recipeCategory = new RecipeCategory();
                        recipeCategory.setCat_id(category.getJSONObject(i).getInt("id"));
                        recipeCategory.setCat_name(category.getJSONObject(i).getString("name"));

                        JSONArray recipes = category.getJSONObject(i).getJSONArray("recipes");
                        ArrayList<Recipe> recipes_list = new ArrayList<>();

                        for (int j = 0; j < recipes.length(); j++) {
                            recipes_list.add(readRecipe(recipes.getJSONObject(j)));
                        }
                        recipeCategory.setRecipes(recipes_list);
                        arlst_category.add(recipeCategory);
                    }


                    // A new adapter over the support fragment manager is built on each successful
                    // load. It is set on the pager before the strip is bound, because setViewPager
                    // reads the pager's adapter to draw the tabs.
                    tab_adapter_c = new MyRecipeTabPagerAdapter(getSupportFragmentManager(), arlst_category);
                    tab_adapter_c.notifyDataSetChanged();
                    tab_category.setAdapter(tab_adapter_c);

                    tabsStrip.setViewPager(tab_category);

                }
                if (success == 0) {
                    Toast.makeText(MyRecipeActivity.this, "No Recipe Category Found!!", Toast.LENGTH_SHORT).show();
                }

                // Only ack values 1, 0 and 404 are handled; any other value ends with no message.
                if (success == 404) {
                    Toast.makeText(MyRecipeActivity.this, "Error 404", Toast.LENGTH_SHORT).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(" MyrecipeActivity ->>", e.toString());
            }
            pd.dismiss();
        }
    }


}
