/*
 * Shows one recipe. It builds a Recipe from the launching intent's extras, fills the header, the
 * material and step lists and an image pager, then loads the rating and reviews from the server.
 * The favourite button and the review icon both need a network connection and a non-empty stored
 * user id. refreshReviews clears the review container and starts getRate; it runs on create, on
 * result code 999 and from the sendRequestCode callback. Leaving by up or back writes the
 * category, the list position and the Recipe, with any updated favourite flag and rate, into
 * GlobalElements static fields, and sets isvalid to 1.
 */
package com.teltera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.teltera.PageIndicator.CirclePageIndicator;
import com.teltera.dialog.ImageDialog;
import com.teltera.dialog.RatingDialog;
import com.teltera.fragment.ShoppingCartActivity;
import com.teltera.netUtils.MyPreferences;
import com.teltera.netUtils.UserFunction;
import com.teltera.object.Recipe;
import com.teltera.object.ViewpagerModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeDetailActivity extends AppCompatActivity implements RatingDialog.InterfaceCommunicator {

    /**
     * Built in onCreate from the extras. The AsyncTasks later change its favourite flag and rate,
     * and it is handed back through GlobalElements on exit.
     */
    Recipe r;
    /**
     * Read from the "cid" and "pPage" extras and only stored so they can be returned through
     * GlobalElements when the screen is left.
     */
    int cid, listPosition;
    ImageView defficulty;
    TextView tv_recipe_name,
            tv_recipe_type,
            tv_recipe_difficulty,
            tv_recipe_cooking_time,
            tv_recipe_preparation_time,
            tv_recipe_no_review,
            tv_recipe_material_title,
            tv_recipe_preparation_staps;
    ImageView iv_review;
    ViewPager viewPager = null;
    FloatingActionButton f_btn;
    CirclePageIndicator circleIndicator;
    CollapsingToolbarLayout collapsingToolbar;
    LinearLayout recipe_detail_addtextview,
            recipe_detail_addtextview_steps,
            linear_title ;
    NestedScrollView nest;
    RatingBar rb_recipe;

    MyPreferences myPreferences;
    /**
     * Read from preferences key "u_id". Both click handlers treat an empty value as not logged in.
     */
    String uid = "";
    Typeface face1;
    LinearLayout linear_dificulty;

    /**
     * Backs the ImageAdapter. onCreate always puts at least one entry in it, a blank name when
     * there are no alternate images, so the pager shows at least one page.
     */
    ArrayList<ViewpagerModel> view_pager = new ArrayList<>();

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources().getColor(R.color.transparant));
        }
        setContentView(R.layout.activity_recipe_detail);
        myPreferences = new MyPreferences(this);
        uid = myPreferences.GetPreferences("u_id");
        face1 = Typeface.createFromAsset(getAssets(), "Roboto-Medium_1.ttf");
        // Every Recipe field below comes from these extras; Bundle.getInt returns 0 for a missing
        // key, so an absent "favorite" reads as not favourite.
        Bundle b = getIntent().getExtras();
        cid = b.getInt("cid");
        listPosition = b.getInt("pPage");
        r = new Recipe();
        r.setRid(b.getInt("id"));
        r.setR_name(b.getString("name"));
        r.setType(b.getString("type"));
        r.setFavorite(b.getInt("favorite"));
        r.setRecipe_type(b.getString("recipe_type"));
        r.setDifficulty(b.getString("difficulty"));
        r.setPreparation_time(b.getString("preparation_time"));
        r.setRate(b.getString("rate"));
        r.setPreparation_steps(b.getString("preparation_steps"));
        r.setCooking_time(b.getString("cooking_time"));
        r.setSteps(b.getStringArray("steps"));
        r.setImage_path(b.getString("image_path"));
        r.setMaterial(b.getStringArray("material"));
        r.setAlt_img(b.getStringArray("alt_img"));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        f_btn = (FloatingActionButton) findViewById(R.id.f_btn);
        viewPager = (ViewPager) findViewById(R.id.product_detail_view_pager);
        circleIndicator = (CirclePageIndicator) findViewById(R.id.product_detail__indicator);
        tv_recipe_difficulty = (TextView) findViewById(R.id.tv_recipe_difficulty);
        tv_recipe_preparation_time = (TextView) findViewById(R.id.tv_recipe_preparation_time);
        tv_recipe_cooking_time = (TextView) findViewById(R.id.tv_recipe_cooking_time);
        tv_recipe_material_title = (TextView) findViewById(R.id.tv_recipe_material_title);
        tv_recipe_preparation_staps = (TextView) findViewById(R.id.tv_recipe_preparation_staps);
        iv_review = (ImageView) findViewById(R.id.iv_recipe_review);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        rb_recipe = (RatingBar) findViewById(R.id.rb_recipe);
        tv_recipe_no_review = (TextView) findViewById(R.id.tv_recipe_no_review);
        tv_recipe_name = (TextView) findViewById(R.id.tv_recipe_name);
        tv_recipe_type = (TextView) findViewById(R.id.tv_recipe_type);
        f_btn = (FloatingActionButton) findViewById(R.id.f_btn);
        defficulty = (ImageView) findViewById(R.id.recipe_deficullty);
        linear_dificulty = (LinearLayout) findViewById(R.id.recipe_detail_dificuilty);
        linear_title = (LinearLayout) findViewById(R.id.recipe_detail_title);
        recipe_detail_addtextview = (LinearLayout) findViewById(R.id.recipe_detail_addtextview);
        recipe_detail_addtextview_steps = (LinearLayout) findViewById(R.id.recipe_detail_addtextview_steps);
        nest = (NestedScrollView) findViewById(R.id.product_detail_nested);
        GlobalElements.overrideFonts_Roboto_Light(this, linear_dificulty);
        GlobalElements.overrideFonts_Roboto_Light(this, linear_title);
        tv_recipe_material_title.setTypeface(face1);
        tv_recipe_preparation_staps.setTypeface(face1);
        tv_recipe_difficulty.setTypeface(face1);
        tv_recipe_cooking_time.setTypeface(face1);
        tv_recipe_preparation_time.setTypeface(face1);

        setFavoriteButton();
        collapsingToolbar.setTitle(" ");
        tv_recipe_name.setText(r.getR_name());
        tv_recipe_type.setText(r.getRecipe_type());
        // Only the exact strings "Easy" and "Medium" pick their icons; any other value, including
        // a different letter case, gets the hard-difficulty icon.
        if (r.getDifficulty().equals("Easy")) {
            defficulty.setImageResource(R.drawable.easy_active);
        } else if (r.getDifficulty().equals("Medium")) {
            defficulty.setImageResource(R.drawable.mediam_acttive);
        } else {
            defficulty.setImageResource(R.drawable.difficulty_active);
        }
        tv_recipe_difficulty.setText(r.getDifficulty());
        // The raw minutes string gets a unit suffix, e.g. "20" becomes "20 min".
        tv_recipe_cooking_time.setText(r.getCooking_time() + " min");
        tv_recipe_preparation_time.setText(r.getPreparation_time() + " min");
        String[] material_arr = r.getMaterial();
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One inflated row per material entry, appended in array order to the materials container.
        for (int i = 0; i < material_arr.length; i++) {
            View addView = inflater.inflate(R.layout.add_material_textview, null);
            TextView textOut = (TextView) addView.findViewById(R.id.textout);
            TextView textOut2 = (TextView) addView.findViewById(R.id.textout2);
            View vi = (View) addView.findViewById(R.id.add_textview_view);
            String part1 = null, part2 = null;
            String[] part = null;
            // Each material entry is "name&5895quantity"
            try {
                // The regex matches the literal separator "&5895", e.g. "Salt&5895a pinch" gives
                // name "Salt" and quantity "a pinch".
                part = material_arr[i].split("\\&5895");
                part1 = part[0];
                part2 = part[1];
                textOut.setText("" + part1);
                textOut2.setText("" + part2);
                System.out.print("" + part2);
            } catch (Exception e) {
                e.printStackTrace();
                part1 = part[0];
                textOut.setText("" + part1);
                textOut2.setText("");
            }
            // The last row hides its divider so the list ends without a trailing separator.
            if (i == material_arr.length - 1) {
                vi.setVisibility(View.GONE);
            }
            recipe_detail_addtextview.addView(addView);

        }
        String[] step_arr = r.getSteps();
        int i = 0;
        int steps_count = 1;
        // Steps are numbered from 1. The step text is HTML-escaped before being wrapped in font
        // tags, so characters such as < or & show literally. For example, step "Mix" at index 0
        // renders as a red bold "1. " followed by grey "Mix".
        for ( i = 0; i < step_arr.length; i++) {
            View addView = inflater.inflate(R.layout.add_textview, null);
            TextView textOut = (TextView) addView.findViewById(R.id.textout);
            textOut.setText(step_arr[i]);
            textOut.setText(Html.fromHtml("<font color='#ed1c24'><b>"+steps_count+". "+"</b></font> <font color='#929292'>"+TextUtils.htmlEncode(step_arr[i])+"</font>"));
            recipe_detail_addtextview_steps.addView(addView);
            steps_count++;
        }

        // Cleared first so the pager holds only this recipe's images.
        view_pager.clear();
        String[] alter_arr = r.getAlt_img();
        // A null or empty alternate-image array yields one blank entry, which the adapter renders
        // as the default drawable, so the indicator shows a single page.
        if (alter_arr == null || alter_arr.length == 0) {
            ViewpagerModel vp = new ViewpagerModel("");
            view_pager.add(vp);

        } else
            for (i = 0; i < alter_arr.length; i++) {
                ViewpagerModel vp = new ViewpagerModel(alter_arr[i]);
                view_pager.add(vp);
            }

        ImageAdapter ssAdapter = new ImageAdapter(this, view_pager);
        viewPager.setAdapter(ssAdapter);
        circleIndicator.setViewPager(viewPager);
        // Opening the rating dialog needs connectivity and then a logged-in uid. The recipe id is
        // passed as a string together with the type "recipe".
        iv_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalElements.isConnectingToInternet(RecipeDetailActivity.this)) {
                    if (!uid.equals("")) {
                        FragmentManager fm = getSupportFragmentManager();
                        RatingDialog.newInstance( RecipeDetailActivity.this, "recipe", "" + r.getRid(), uid)
                                .show(fm, "");
                    } else {
                        Toast.makeText(RecipeDetailActivity.this, "Please Login to review recipe!!!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    GlobalElements.showDialog(RecipeDetailActivity.this);
                }

            }
        });
        // The same connectivity and login checks guard the favourite toggle, which runs
        // recipeFavorite in the background.
        f_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GlobalElements.isConnectingToInternet(RecipeDetailActivity.this)) {
                    if (!uid.equals("")) {
                        new recipeFavorite().execute();
                    } else {
                        Toast.makeText(RecipeDetailActivity.this, "Please Login to add this recipe into favourite list!!!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    GlobalElements.showDialog(RecipeDetailActivity.this);
                }
            }
        });
        // First load of the rating, review count and review list.
        refreshReviews();


    }

    /**
     * Only a favourite value of 1 shows the filled icon; any other value shows the outline icon.
     */
    private void setFavoriteButton()
    {
        if (r.getFavorite() == 1) {
            f_btn.setImageResource(R.drawable.ic_favourite_n);
        } else {
            f_btn.setImageResource(R.drawable.ic_favorite_border_white_24dp);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than 999 is ignored, and the request code is never checked.
        if (resultCode == 999) {
            refreshReviews();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate menu to add items to action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        try {
            // Setting count on drawable
            MenuItem item1 = menu.findItem(R.id.shopping_cart);
            // The cart icon is replaced by a bitmap carrying GlobalElements.cart_item_count. If
            // anything fails, the trace is printed and the menu keeps its inflated icon.
            item1.setIcon(buildCounterDrawable(GlobalElements.cart_item_count, R.drawable.ic_shopping_cart_white_24dp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            // Up navigation publishes the same state as onBackPressed, then finishes this
            // activity.
            case android.R.id.home:
                GlobalElements.returnRecipeCategory = cid;
                GlobalElements.returnRecipe = listPosition;
                GlobalElements.r = r;
                GlobalElements.isvalid = 1;
                finish();
                break;
            // The cart needs connectivity. Logged-in users go to ShoppingCartActivity; others get
            // a toast and are sent to Login.
            case R.id.shopping_cart:
                if (GlobalElements.isConnectingToInternet(RecipeDetailActivity.this)) {
                    if (myPreferences.IsLogin()) {
                        Intent i = new Intent(RecipeDetailActivity.this, ShoppingCartActivity.class);
                        startActivity(i);
                    }else {
                        Toast.makeText(RecipeDetailActivity.this,"Please login to see cart items!!",Toast.LENGTH_LONG).show();
                        Intent i = new Intent(RecipeDetailActivity.this, Login.class);
                        startActivity(i);
                    }
                }
                else {
                    GlobalElements.showDialog(RecipeDetailActivity.this);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void sendRequestCode(int code) {
        refreshReviews();
    }

    /**
     * Sends the opposite of the current favourite flag. On ack 1 it adopts the server's "setfflag"
     * value instead of flipping locally, so the icon follows whatever the server reports.
     */
    public class recipeFavorite extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            UserFunction uf = new UserFunction();
            // 0 becomes "1" and any non-zero value becomes "0".
            String fflag = "" + ((r.getFavorite() == 0) ? 1 : 0);
            return uf.recipeFavourite("" + r.getRid(), uid, fflag);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try
            {
                // A null response or a missing key throws into the catch below, where it is only
                // logged and the icon stays as it was.
                if(json.getInt("ack")==1)
                {
                    r.setFavorite(json.getInt("setfflag"));
                    setFavoriteButton();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e("<--RecipeRate--->", e.toString());
            }
        }
    }


    /**
     * One request returns the average rate, the review count and a nested "reviews" object that
     * carries its own ack and result array.
     */
    public class getRate extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            UserFunction uf = new UserFunction();
            return uf.getRecipeRate("" + r.getRid());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                int success = json.getInt("ack");
                if (success == 1) {
                    // The rate string is parsed as a float, e.g. "3.5" gives 3.5 stars. It is
                    // stored back through Float.toString, so "4" is saved as "4.0".
                    String rateStar = json.getJSONObject("result").getString("rate");
                    rb_recipe.setRating(Float.parseFloat(rateStar));
                    r.setRate("" + Float.parseFloat(rateStar));
                    // The count appears in parentheses, e.g. "12" is shown as "(12)".
                    tv_recipe_no_review.setText("(" + json.getJSONObject("result").getString("count_reviews") + ")");
                    JSONObject reviews = json.getJSONObject("result").getJSONObject("reviews");
                    if (reviews.getInt("ack") == 1) {
                        JSONArray review_arr = reviews.getJSONArray("result");
                        // createReview inserts each row at index 0, so the review list ends up in
                        // reverse array order, with the last element on top.
                        for (int i = 0; i < review_arr.length(); i++) {
                            createReview(review_arr.getJSONObject(i).getString("username"), review_arr.getJSONObject(i).getString("review"));
                        }
                    }else {
                        Toast.makeText(RecipeDetailActivity.this,""+reviews.getString("ack_msg"),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(RecipeDetailActivity.this,""+json.getString("ack_msg"),Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("<--RecipeRate--->", e.toString());
            }
        }
    }

    /**
     * Uses face1, so it relies on onCreate having loaded the typeface first. Each call adds one
     * row to the top of ll_reviews.
     */
    public void createReview(String username, String review) {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.single_review_layout, null);
        TextView tv_username = (TextView) v.findViewById(R.id.tv_review_username);
        TextView review_content = (TextView) v.findViewById(R.id.tv_review_review_content);

        tv_username.setTypeface(face1);
        review_content.setTypeface(face1);

        tv_username.setText(username);
        review_content.setText(review);

        // Index 0 prepends the row, placing it above any rows already shown.
        ViewGroup insertPoint = (ViewGroup) findViewById(R.id.ll_reviews);
        insertPoint.addView(v, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void refreshReviews() {
        // Existing rows are removed at once, before the new request starts, so repeated refreshes
        // don't duplicate reviews. The new rows arrive later in getRate's onPostExecute.
        ViewGroup insertPoint = (ViewGroup) findViewById(R.id.ll_reviews);
        if (insertPoint.getChildCount() > 0) {
            insertPoint.removeAllViews();
        }
        new getRate().execute();
    }

    /**
     * One page per ViewpagerModel. The casts in isViewFromObject and destroyItem require the root
     * of list_viewpage to be a LinearLayout.
     */
    public class ImageAdapter extends PagerAdapter {
        Context ssContext;
        LayoutInflater mLayoutInflater;
        ArrayList<ViewpagerModel> data;

        ImageAdapter(Context ssContext, ArrayList<ViewpagerModel> da) {
            this.ssContext = ssContext;
            data = da;
        }

        @Override
        public int getCount() {
            return data.size();

        }

        @Override
        public boolean isViewFromObject(View ssView, Object ssObject) {

            // The key object is the itemView returned by instantiateItem; the cast throws
            // ClassCastException unless it is a LinearLayout.
            return ssView == (LinearLayout) ssObject;
        }

        @Override
        public Object instantiateItem(ViewGroup ssContainer, int ssPosition) {
            // The inflater is fetched again on each page creation and kept in the field.
            mLayoutInflater = (LayoutInflater) ssContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = mLayoutInflater.inflate(R.layout.list_viewpage, ssContainer, false);
            ImageView img = (ImageView) itemView.findViewById(R.id.view_img);

            ViewpagerModel vp = data.get(ssPosition);
            final String imgpath = vp.getName();
            // A null or empty path shows the default drawable without a network load. Otherwise
            // Picasso uses that same drawable as both placeholder and error image.
            if (imgpath == null || imgpath.equals("")) {
                img.setImageResource(R.drawable.recip_alt_def);
            } else {
                Picasso.with(ssContext)
                        .load(imgpath)
                        .error(R.drawable.recip_alt_def)
                        .placeholder(R.drawable.recip_alt_def)
                        .into(img);
            }
            // A tap opens ImageDialog with this page's path, even an empty one. The cast requires
            // ssContext to be a FragmentActivity, which holds here because the adapter is built
            // with this activity.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = ((FragmentActivity) ssContext).getSupportFragmentManager();
                    ImageDialog.newInstance(
                            ssContext,
                            imgpath, "recipe").show(fm, "");

                }
            });
            // The adapter must add the page to the container itself and return it as the key that
            // isViewFromObject compares against.
            ssContainer.addView(itemView);
            return itemView;

        }

        @Override
        public void destroyItem(ViewGroup ssContainer, int ssPosition, Object ssObject) {
            ((ViewPager) ssContainer).removeView((LinearLayout) ssObject);
        }
    }

    @Override
    public void onBackPressed() {
        // Publishes the same GlobalElements state as the up branch of onOptionsItemSelected.
        super.onBackPressed();
        GlobalElements.returnRecipeCategory = cid;
        GlobalElements.returnRecipe = listPosition;
        GlobalElements.r = r;
        GlobalElements.isvalid = 1;
    }

    /**
     * Renders a layout off-screen into a bitmap to use as a menu icon. A count of 0 hides the
     * badge panel; a count of 3 shows "3" over the background image.
     */
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.counter_menuitem_layout, null);
        view.setBackgroundResource(backgroundImageId);

        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.counterValuePanel);
            counterTextPanel.setVisibility(View.GONE);
        } else {

            TextView textView = (TextView) view.findViewById(R.id.count);
            textView.setText("" + count);
        }

        // UNSPECIFIED specs let the view take its natural size; layout must run before the drawing
        // cache can hold anything.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Bitmap.createBitmap copies the cache, so the image survives when caching is turned off
        // on the next line.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(getResources(), bitmap);
    }
}
