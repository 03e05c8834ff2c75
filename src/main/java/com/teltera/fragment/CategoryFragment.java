/*
 * Loads product categories from the web service and shows each one as a page of a swipeable pager
 * with a tab strip. It also passes search, sort and filter choices on to those pages. onCreate
 * starts the getCategory task when a connection is present. Its onPostExecute parses the response
 * twice, into arlst_category and arlst_category_clon, then builds a TabPagerAdapter over the first
 * list and binds the tab strip. The search listener and sortList walk the adapter's pages, call
 * DCategoryFragment methods and record the choice in GlobalElements fields, while filter code 5
 * rebuilds the pager from the copied list.
 */
package com.teltera.fragment;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.teltera.GlobalElements;
import com.teltera.R;
import com.teltera.adapter.DCategoryFragment;
import com.teltera.adapter.TabPagerAdapter;
import com.teltera.dialog.AddtocartDialog;
import com.teltera.dialog.FilterDialog;
import com.teltera.netUtils.MyPreferences;
import com.teltera.netUtils.UserFunction;
import com.teltera.object.Category;
import com.teltera.object.Product;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity despite its name; it handles action-bar tab events, takes sort codes from
 * FilterDialog and takes cart updates from AddtocartDialog.
 */
public class CategoryFragment extends AppCompatActivity implements ActionBar.TabListener, FilterDialog.InterfaceCommunicator, AddtocartDialog.InterfaceCommunicator {
    /**
     * Pager with one page per category; it has no adapter until getCategory succeeds, which is why
     * the search and sort loops check the adapter for null.
     */
    ViewPager tab_category;
    /* This is tab layout reference */
    TabLayout tabLayout;
    /* This is actionbar reference */
    ActionBar actionBar;
    /* Getting Tab pager adapter for each category */
    TabPagerAdapter tab_adapter;
    /* This is product categories list */
    ArrayList<Category> arlst_category;
    /* This is a separate copy of the product categories list */
    ArrayList<Category> arlst_category_clon;

    /**
     * Holds the login state and the stored user id, which the cart menu action and getCategory
     * read.
     */
    MyPreferences myPreferences;

    /**
     * Last DCategoryFragment page reached by the search or sort loop; it is overwritten for each
     * page visited.
     */
    DCategoryFragment rc;

    /**
     * Rebound with setViewPager after each adapter change, so its tabs follow the pages of the
     * current adapter.
     */
    PagerSlidingTabStrip tabsStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status-bar colour can only be set from Lollipop on, and the system-bar flag must be
        // added for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.fragment_category);
        // Shows the up arrow; a tap on it arrives as android.R.id.home in onOptionsItemSelected
        // and finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        myPreferences = new MyPreferences(this);


        tab_category = (ViewPager) this.findViewById(R.id.pager_category);
        /* Tab strip for the category pager */
        tabsStrip = (PagerSlidingTabStrip) this.findViewById(R.id.tabs);

        /* This is product categories list */
        arlst_category = new ArrayList<Category>();
        /* This is a separate copy of the product categories list */
        arlst_category_clon = new ArrayList<Category>();

        // Categories load only with a connection; otherwise a dialog is shown and the pager keeps
        // no adapter, so search and sort reach no pages.
        if (GlobalElements.isConnectingToInternet(CategoryFragment.this)) {
            new getCategory().execute();
        } else {
            GlobalElements.showDialog(CategoryFragment.this);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /* onTabSelected for Action bar */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Keeps the pager on the page whose index matches the selected action-bar tab.
        tab_category.setCurrentItem(tab.getPosition());
    }

    /* onTabUnSelected for Action bar */
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /* onTabReselected for Action bar */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void sendRequestCode(int response_sort) {
        // Code 5 restores the order as first loaded: a new adapter over arlst_category_clon,
        // parsed separately from the same response, replaces the current one and the strip is
        // rebound. Any other code goes to sortList as the sort type, e.g. 2 sorts each attached
        // page with type 2.
        if (response_sort == 5) {
            TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), arlst_category_clon);
            tab_category.setAdapter(tabPagerAdapter);
            tabPagerAdapter.notifyDataSetChanged();
            tabsStrip.setViewPager(tab_category);
        } else
            sortList(response_sort);
    }

    @Override
    public void getCartItem(int item) {
        // Invalidating the menu makes onCreateOptionsMenu run again, which redraws the cart icon
        // from GlobalElements.cart_item_count.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_product, menu);
        // Each menu setup has its own try, so a failure while building the cart icon still leaves
        // the search view set up.
        try {
            MenuItem item1 = menu.findItem(R.id.shopping_cart);
            item1.setIcon(buildCounterDrawable(this, GlobalElements.cart_item_count, R.drawable.ic_shopping_cart_white_24dp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Integer.MAX_VALUE lets the expanded search view take the full width of the action
            // bar.
            searchView.setMaxWidth(Integer.MAX_VALUE);

            // listening to search query text change
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to the SearchView's default handling; pages
                    // are filtered as the text changes instead.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // instantiateItem returns the page already held by the adapter, or creates
                    // one. Only pages that are attached and are DCategoryFragment get the query,
                    // and the query is also kept in GlobalElements. With no categories loaded the
                    // pager has no adapter and no pages.
                    TabPagerAdapter tabPagerAdapter = (TabPagerAdapter) tab_category.getAdapter();
                    for (int i = 0; tabPagerAdapter != null && i < tabPagerAdapter.getCount(); i++) {
                        Fragment viewPagerFragment = (Fragment) tab_category.getAdapter().instantiateItem(tab_category, i);
                        if (viewPagerFragment != null && viewPagerFragment.isAdded()) {
                            if (viewPagerFragment instanceof DCategoryFragment) {
                                rc = (DCategoryFragment) viewPagerFragment;
                                if (rc != null) {
                                    GlobalElements.searchString = newText;
                                    GlobalElements.searchType = 2;
                                    GlobalElements.isSearchEnabled = true;
                                    rc.beginSearch(newText);
                                }
                            }
                        }
                    }

                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // result stays true for the three items handled here; any other item goes to the
        // superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.shopping_cart:
                // The cart screen opens only for a logged-in user; others get a toast.
                if (myPreferences.IsLogin()) {
                    Intent i = new Intent(CategoryFragment.this, ShoppingCartActivity.class);
                    startActivity(i);
                } else {
                    Toast.makeText(this, "Please login to see cart", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.filter:
                FragmentManager fm = getSupportFragmentManager();
                // The dialog is handed this activity, which implements its InterfaceCommunicator
                // and receives the chosen code in sendRequestCode.
                FilterDialog filterDialog = FilterDialog.newInstance(CategoryFragment.this);
                filterDialog.show(fm, "");
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Reads one product object with the keys of get_category's products.
     */
    public static Product readProduct(JSONObject obj) throws JSONException {
        // A missing key or a value of the wrong type makes getInt, getString or getJSONArray throw
        // JSONException, which aborts the whole parse in getCategory's onPostExecute.
        Product p = new Product();
        p.setPid(obj.getInt("id"));
        p.setP_name(obj.getString("name"));
        p.setDescr(obj.getString("descr"));
        p.setSku(obj.getString("sku"));
        p.setWeight(obj.getString("weight"));
        p.setFavorite(obj.getInt("favorite"));
        p.setType(obj.getString("type"));
        p.setIsDiscounted(obj.getString("isDiscounted"));
        if (p.getPid() == 1)
            Log.i("==>INFO<==", "" + p.getFavorite());
        // max_price is stored as the price and sell_price as the discount price.
        p.setPrice(obj.getString("max_price"));
        p.setDiscount_price(obj.getString("sell_price"));
        p.setRate(obj.getString("rate"));
        p.setImage_path(obj.getString("image_path"));
        JSONArray ingrediants_arr = obj.getJSONArray("ingredient");
        // Arrays are sized from the JSON, so an empty JSON array gives a zero-length array, not
        // null. toString turns non-string elements such as numbers into text.
        String[] ingredient = new String[ingrediants_arr.length()];
        for (int k = 0; k < ingrediants_arr.length(); k++) {
            ingredient[k] = ingrediants_arr.get(k).toString();
        }
        p.setIngredient(ingredient);
        JSONArray alt_img_arr = obj.getJSONArray("alt_img");
        String[] alt_img = new String[alt_img_arr.length()];
        for (int l = 0; l < alt_img_arr.length(); l++) {
            alt_img[l] = alt_img_arr.get(l).toString();
        }
        p.setAlt_image(alt_img);
        // Each pricing entry is split across four parallel arrays, so index l refers to the same
        // option in each; for example, two entries give four arrays of length two.
        JSONArray pricing = obj.getJSONArray("pricing");
        String[] pricing_id = new String[pricing.length()];
        String[] pricing_gram = new String[pricing.length()];
        String[] pricing_price = new String[pricing.length()];
        String[] pricing_mrp = new String[pricing.length()];
        for (int l = 0; l < pricing.length(); l++) {
            JSONObject pr = pricing.getJSONObject(l);
            pricing_id[l] = pr.getString("id");
            pricing_gram[l] = pr.getString("title");
            pricing_price[l] = pr.getString("price");
            pricing_mrp[l] = pr.getString("orignal_price");
        }
        p.setPricing_id(pricing_id);
        p.setPricing_gram(pricing_gram);
        p.setPricing_price(pricing_price);
        p.setPricing_mrp(pricing_mrp);
        return p;
    }

    /**
     * Draws the counter layout off-screen into a bitmap so it can be used as a menu icon: the
     * layout is measured without limits, laid out at that size and copied from its drawing cache.
     */
    public static Drawable buildCounterDrawable(Context context, int count, int backgroundImageId) {
        View view = LayoutInflater.from(context).inflate(R.layout.counter_menuitem_layout, null);
        view.setBackgroundResource(backgroundImageId);

        // A zero count hides the badge panel and leaves only the background image; any other
        // count, e.g. 3, is shown as the text "3".
        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.counterValuePanel);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) view.findViewById(R.id.count);
            textView.setText("" + count);
        }

        // UNSPECIFIED with size 0 lets the view take its natural size; without measure and layout
        // the view would be 0 by 0 and would have no drawing cache to copy.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // A copy is made because the cache bitmap belongs to the view and is released when caching
        // is turned off on the next line.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Records the sort type and the sort flag in GlobalElements, then asks every attached
     * DCategoryFragment page to sort itself. With no categories loaded there are no pages.
     */
    public void sortList(int sortType) {
        TabPagerAdapter tabPagerAdapter = (TabPagerAdapter) tab_category.getAdapter();
        for (int i = 0; tabPagerAdapter != null && i < tabPagerAdapter.getCount(); i++) {
            Fragment viewPagerFragment = (Fragment) tab_category.getAdapter().instantiateItem(tab_category, i);
            if (viewPagerFragment != null && viewPagerFragment.isAdded()) {
                if (viewPagerFragment instanceof DCategoryFragment) {
                    rc = (DCategoryFragment) viewPagerFragment;
                    if (rc != null) {
                        GlobalElements.sortByName = sortType;
                        GlobalElements.isSortEnabled = true;
                        rc.sort(sortType);
                    }
                }
            }
        }
    }


    /*
    *Async task To get category from Webservices
    */
    public class getCategory extends AsyncTask<String, Void, JSONObject> {
        /**
         * A progress dialog that cannot be cancelled; it is shown in onPreExecute and dismissed at
         * the end of onPostExecute.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(CategoryFragment.this);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Runs off the main thread. A logged-in user's stored u_id is sent, and otherwise an
            // empty uid is sent.
            UserFunction uf = new UserFunction();
            String uid = "";
            if (myPreferences.IsLogin()) {
                uid = myPreferences.GetPreferences("u_id");
                Log.i("==>UINFO<==", "" + uid);
            }
            return uf.getCategory(uid);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            JSONArray category = null;
            try {
                // A null response or a missing ack throws; the exception is caught below and
                // logged, and only the dialog is dismissed. An ack of 1 means success, and any
                // other value shows a toast.
                int success = json.getInt("ack");
                if (success == 1) {
                    try {
                        // cart_count is optional: without it the menu is not invalidated, but the
                        // category parse still goes on.
                        GlobalElements.cart_item_count = json.getInt("cart_count");
                        invalidateOptionsMenu();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    category = json.getJSONArray("result");
                    for (int i = 0; i < category.length(); i++) {
                        Category c = new Category();
                        c.setCat_id(category.getJSONObject(i).getInt("id"));
                        c.setCat_name(category.getJSONObject(i).getString("name"));
                        c.setImage_path(category.getJSONObject(i).getString("image_path"));
                        JSONArray products = category.getJSONObject(i).getJSONArray("products");
                        ArrayList<Product> products_list = new ArrayList<Product>();
                        for (int j = 0; j < products.length(); j++) {
                            products_list.add(readProduct(products.getJSONObject(j)));
                        }
                        c.setProducts(products_list);
                        // Second parse of the same JSON, which yields independent Category and
                        // Product objects for the restore path (code 5).
                        Category clonCategory = new Category();
                        clonCategory.setCat_id(category.getJSONObject(i).getInt("id"));
                        clonCategory.setCat_name(category.getJSONObject(i).getString("name"));
                        clonCategory.setImage_path(category.getJSONObject(i).getString("image_path"));
                        JSONArray clonProducts = category.getJSONObject(i).getJSONArray("products");
                        ArrayList<Product> clonProductsList = new ArrayList<Product>();
                        for (int j = 0; j < clonProducts.length(); j++) {
                            clonProductsList.add(readProduct(clonProducts.getJSONObject(j)));
                        }
                        clonCategory.setProducts(clonProductsList);
                        // Both lists are appended in the same step, so index i refers to the same
                        // category in each; entries are added to whatever the lists already hold.
                        arlst_category.add(c);
                        arlst_category_clon.add(clonCategory);
                    }


                    // The adapter gets the list both in its constructor and through update, and
                    // the strip is bound last, once the pager has its adapter.
                    TabPagerAdapter tab_adapter = new TabPagerAdapter(getSupportFragmentManager(), arlst_category);
                    tab_category.setAdapter(tab_adapter);
                    tab_adapter.update(arlst_category);
                    tab_adapter.notifyDataSetChanged();
                    tabsStrip.setViewPager(tab_category);
                } else {
                    Toast.makeText(CategoryFragment.this, "No Category Found!!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("<--category list--->", e.toString());
            }
            // Placed after the try, so the dialog closes on success, on a non-1 ack and on a parse
            // failure alike.
            pd.dismiss();
        }
    }
}
