/*
 * Builds the home screen: a pager of list pages tied to a tab strip, and an options menu whose
 * cart icon shows GlobalElements.cart_item_count. The menu routes to the other screens, with login
 * and connectivity checks where needed. Each page is a ListPage subclass: it first shows a
 * LoaderAdapter placeholder, then its AsyncTask fetches a list and installs a data adapter or an
 * empty placeholder. Replies carrying cart_count update the shared count and call
 * invalidateOptionsMenu, so onCreateOptionsMenu redraws the badge. onResume and the add-to-cart
 * dialog callback trigger the same redraw.
 */
package com.teltera;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.teltera.adapter.DataAdapter;
import com.teltera.adapter.LoaderAdapter;
import com.teltera.adapter.ProductDataAdapter;
import com.teltera.dialog.AddtocartDialog;
import com.teltera.dialog.ImageDialog;
import com.teltera.fragment.CategoryFragment;
import com.teltera.fragment.OrderHistory;
import com.teltera.fragment.ShoppingCartActivity;
import com.teltera.netUtils.MyPreferences;
import com.teltera.netUtils.UserFunction;
import com.teltera.object.Product;
import com.teltera.object.Recipe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: products, popular recipes and contest in three tabs, and a menu reaching the other
 * screens. A notification with a non-empty "image_path" extra shows that image first.
 */
public class MainActivity extends AppCompatActivity implements AddtocartDialog.InterfaceCommunicator {

    MyPreferences myPreferences;
    ViewPager viewPager;
    PagerSlidingTabStrip tabsStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        myPreferences = new MyPreferences(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.pager_main);
        // All three pages stay alive, so swiping back does not fetch a list again.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new YourPagerAdapter(getSupportFragmentManager()));
        tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabsStrip.setViewPager(viewPager);

        // A recreated activity gets its dialog back from the fragment manager.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            // getString gives null when the extra is absent, so both a missing and an empty path
            // skip the dialog.
            String image_path = getIntent().getExtras().getString("image_path");
            if (image_path != null && !image_path.equals("")) {
                ImageDialog.newInstance(MainActivity.this, image_path, "main").show(getSupportFragmentManager(), "");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart count may have changed on another screen.
        invalidateOptionsMenu();
    }

    @Override
    public void getCartItem(int item) {
        // The argument is unused; rebuilding the menu draws whatever
        // GlobalElements.cart_item_count holds now.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // A badge failure is only logged, so the menu still inflates and keeps the plain icon from
        // the menu resource.
        try {
            MenuItem item1 = menu.findItem(R.id.shopping_cart);
            item1.setIcon(CategoryFragment.buildCounterDrawable(this, GlobalElements.cart_item_count, R.drawable.ic_shopping_cart_white_24dp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        switch (item.getItemId()) {
            case R.id.shopping_cart:
                // The cart needs both a network and a login. Offline shows the dialog and opens
                // nothing; online but logged out opens Login instead of the cart.
                if (GlobalElements.isConnectingToInternet(MainActivity.this)) {
                    if (myPreferences.IsLogin()) {
                        i = new Intent(MainActivity.this, ShoppingCartActivity.class);
                    } else {
                        Toast.makeText(this, "Please login to see cart items!!", Toast.LENGTH_LONG).show();
                        i = new Intent(MainActivity.this, Login.class);
                    }
                    startActivity(i);
                } else {
                    GlobalElements.showDialog(MainActivity.this);
                }
                return true;
            case R.id.action_category:
                startActivity(new Intent(MainActivity.this, CategoryFragment.class));
                return true;
            case R.id.action_recipe:
                startActivity(new Intent(MainActivity.this, RecipeActivity.class));
                return true;
            case R.id.action_my_recipe:
                startActivity(new Intent(MainActivity.this, MyRecipeActivity.class));
                return true;
            case R.id.action_order_history:
                // Order history needs a login but, unlike the cart, is opened without a
                // connectivity check.
                if (myPreferences.IsLogin()) {
                    i = new Intent(MainActivity.this, OrderHistory.class);
                } else {
                    Toast.makeText(this, "Please login to see your orders!!", Toast.LENGTH_LONG).show();
                    i = new Intent(MainActivity.this, Login.class);
                }
                startActivity(i);
                return true;
            case R.id.action_login:
                startActivity(new Intent(MainActivity.this, Login.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads the optional cart count of a reply and redraws the badge.
     */
    static void readCartCount(JSONObject json, Fragment f) {
        // A reply without cart_count throws JSONException here, which is logged and leaves both
        // the old count and the menu unchanged. f must be attached for getActivity() to return its
        // activity, which is why the callers check isAdded() first.
        try {
            GlobalElements.cart_item_count = json.getInt("cart_count");
            f.getActivity().invalidateOptionsMenu();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A tab holding one list: the loader row while loading or offline, then what startLoad() brings.
     */
    public abstract static class ListPage extends Fragment {
        /**
         * Argument key each newInstance factory stores its page number under.
         */
        public static final String ARG_PAGE = "ARG_PAGE";
        RecyclerView recyclerView;
        MyPreferences myPreferences;

        /**
         * Called only from onCreateView, and only when online, after the wait placeholder is set;
         * an implementation starts an async load that later replaces the adapter.
         */
        abstract void startLoad();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_main_list, container, false);
            myPreferences = new MyPreferences(getActivity());
            recyclerView = (RecyclerView) v.findViewById(R.id.rv_main_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            // Connectivity is checked once per view creation: an offline page keeps its
            // placeholder until its view is created again, and an online page fetches again each
            // time.
            if (GlobalElements.isConnectingToInternet(getActivity())) {
                showLoader(R.drawable.ic_timers, "Please wait");
                startLoad();
            } else {
                showLoader(R.drawable.ic_offline, "Oupps !!! Internet Not Found. Try Later!!");
            }
            return v;
        }

        void showLoader(int image, String text) {
            // A one-off LoaderAdapter row, so moving to real data later is just another setAdapter
            // call.
            recyclerView.setAdapter(new LoaderAdapter(getActivity(), image, text));
        }
    }

    /**
     * Products tab: get_product into ProductDataAdapter.
     */
    public static class ProductFragment extends ListPage {
        /**
         * Reused across loads and cleared before each reply is read, so an earlier load's items
         * never mix with a new one.
         */
        ArrayList<Product> products = new ArrayList<>();

        /**
         * The public no-argument constructor lets the framework re-create the fragment, for
         * example after a configuration change.
         */
        public ProductFragment() {
        }

        public static ProductFragment newInstance(int page) {
            ProductFragment fragment = new ProductFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE, page);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The web-service call of this tab; runs off the main thread.
         */
        protected JSONObject load(UserFunction uf, String uid) {
            // ContestFragment overrides this and emptyText, reusing the whole parse-and-show path
            // in getProducts unchanged.
            return uf.getProduct(uid);
        }

        protected String emptyText() {
            return "No Product Found";
        }

        @Override
        void startLoad() {
            new getProducts().execute();
        }

        /**
         * An inner class, so it reads the fragment's fields directly and keeps the fragment
         * reachable until the task completes.
         */
        public class getProducts extends AsyncTask<String, Void, JSONObject> {
            @Override
            protected JSONObject doInBackground(String... strings) {
                // Unlike RecipeActivity, no IsLogin check is made; the stored u_id value is sent
                // as it is.
                return load(new UserFunction(), myPreferences.GetPreferences("u_id"));
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);
                // The page may have been destroyed while the request ran.
                if (!isAdded()) {
                    return;
                }
                products.clear();
                try {
                    // Any ack other than 1 adds nothing and ends in the empty placeholder, the
                    // same as a parse error.
                    if (json.getInt("ack") == 1) {
                        // Read before the list, so a reply whose result array is missing or bad
                        // still updates the badge.
                        readCartCount(json, ProductFragment.this);
                        JSONArray result = json.getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            // Parsing one product is delegated to CategoryFragment.readProduct.
                            products.add(CategoryFragment.readProduct(result.getJSONObject(i)));
                        }
                    }
                } catch (Exception e) {
                    // One bad item discards everything parsed so far: a failure at index 3 of 10
                    // shows the empty text instead of three products.
                    products.clear();
                    Log.e("<--product list--->", e.toString());
                }
                if (products.isEmpty()) {
                    showLoader(R.drawable.ic_no_item, emptyText());
                } else {
                    recyclerView.setAdapter(new ProductDataAdapter(getActivity(), products));
                }
            }
        }
    }

    /**
     * Popular Recipes tab: get_popular_recipe into DataAdapter.
     */
    public static class RecipeFragment extends ListPage {
        ArrayList<Recipe> recipes = new ArrayList<>();

        public RecipeFragment() {
        }

        public static RecipeFragment newInstance(int page) {
            RecipeFragment fragment = new RecipeFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE, page);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        void startLoad() {
            new getRecipes().execute();
        }

        public class getRecipes extends AsyncTask<String, Void, JSONObject> {
            @Override
            protected JSONObject doInBackground(String... strings) {
                // This task never reads cart_count, so the badge keeps whatever value it last had.
                return new UserFunction().getPopularRecipe(myPreferences.GetPreferences("u_id"));
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);
                if (!isAdded()) {
                    return;
                }
                recipes.clear();
                try {
                    if (json.getInt("ack") == 1) {
                        JSONArray result = json.getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            // Each recipe is built by MyRecipeActivity.readRecipe, the same parser
                            // RecipeActivity uses for its category lists.
                            recipes.add(MyRecipeActivity.readRecipe(result.getJSONObject(i)));
                        }
                    }
                } catch (Exception e) {
                    // As with products, one failing item empties the list and the empty text is
                    // shown.
                    recipes.clear();
                    Log.e("<--recipe list--->", e.toString());
                }
                if (recipes.isEmpty()) {
                    showLoader(R.drawable.ic_no_item, "No Recipe Found");
                } else {
                    recyclerView.setAdapter(new DataAdapter(getActivity(), recipes));
                }
            }
        }
    }

    /**
     * Contest tab: shown as the products are, from get_contest's reply.
     */
    public static class ContestFragment extends ProductFragment {

        /**
         * Required no-argument constructor, so the framework can re-create this page.
         */
        public ContestFragment() {
        }

        public static ContestFragment newInstance(int page) {
            ContestFragment fragment = new ContestFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE, page);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected JSONObject load(UserFunction uf, String uid) {
            // Only the request and the empty text differ from ProductFragment; the reply is parsed
            // as products, so every contest item must carry the fields readProduct reads.
            return uf.getContest(uid);
        }

        @Override
        protected String emptyText() {
            return "No Contest Found";
        }
    }
}
