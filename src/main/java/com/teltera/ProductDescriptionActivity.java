/*
 * Shows one product passed in through the launching Intent: its name, type, ingredient list, an
 * image pager, pack-size tags, rating, reviews and a favourite toggle. onCreate reads the Product
 * and its extras, builds the static views, turns the product's pricing arrays into PricingModel
 * entries for the add-to-cart dialog, and starts the review request through refreshReviews. The
 * rating and add-to-cart dialogs report back through the two InterfaceCommunicator callbacks,
 * which reload the reviews or redraw the cart badge in the menu. Leaving by back or up writes the
 * category id, list position and product to GlobalElements statics and sets isvalid to 1.
 */
package com.teltera;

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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.teltera.PageIndicator.CirclePageIndicator;
import com.teltera.custom.FlowLayout;
import com.teltera.dialog.AddtocartDialog;
import com.teltera.dialog.ImageDialog;
import com.teltera.dialog.RatingDialog;
import com.teltera.fragment.ShoppingCartActivity;
import com.teltera.netUtils.MyPreferences;
import com.teltera.netUtils.UserFunction;
import com.teltera.object.PricingModel;
import com.teltera.object.Product;
import com.teltera.object.ViewpagerModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDescriptionActivity extends AppCompatActivity implements
        RatingDialog.InterfaceCommunicator ,AddtocartDialog.InterfaceCommunicator
{
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * The product on screen; productFavorite changes its favourite flag, and the same object is
     * handed back through GlobalElements.p on exit.
     */
    Product r;

    ImageView iv_review;
    TextView tv_product_name,tv_product_type,tv_recipe_no_review;
    RatingBar rb_recipe;
    FloatingActionButton f_btn;

    LinearLayout product_descripe_addtextview, product_description_ind, product_weight_ind;
    FlowLayout flowLayout;

    Button btn_add_to_cart;

    Typeface face1;
    /**
     * Parallel arrays read from the product and indexed together in onCreate; pricing_id's length
     * drives the loop, so the other three must be at least as long.
     */
    String[] pricing_id,pricing_gram,pricing_price,pricing_mrp;
    /**
     * uid is reloaded from preferences before each cart dialog or favourite request, and
     * isDiscounted is passed unchanged to AddtocartDialog.
     */
    String uid="",isDiscounted;


    MyPreferences myPreferences;
    int listPosition;
    int cid;
    CirclePageIndicator circleIndicator;

    ViewPager viewPager=null;

    /**
     * One entry per alternate image, or a single empty entry, so the pager always has at least one
     * page.
     */
    ArrayList<ViewpagerModel> view_pager=new ArrayList<>();
    /**
     * Pricing options in the same order as the pricing arrays; this list is what AddtocartDialog
     * receives.
     */
    ArrayList<PricingModel> data=new  ArrayList<>();




    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from Lollipop on, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor (this.getResources().getColor(R.color.transparant));
        }

        setContentView(R.layout.activity_product_description);
         myPreferences = new MyPreferences(this);


        face1  = Typeface.createFromAsset(getAssets(), "Roboto-Medium_1.ttf");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        iv_review = (ImageView) findViewById(R.id.iv_recipe_review);
        Bundle b = getIntent().getExtras();

        // The "product" extra must be present: r is used on the next line and throughout, and b
        // must also be non-null for the getInt and getString calls.
        r = getIntent().getParcelableExtra("product");
        r.setFavorite(b.getInt("favorite"));
        r.setType(b.getString("type"));
        // cid and listPosition are only kept so they can be written back to GlobalElements when leaving
        // this screen.
        cid=b.getInt("cid");
        listPosition=b.getInt("pPage");

        f_btn=(FloatingActionButton)findViewById(R.id.f_btn);

        tv_product_name = (TextView)findViewById(R.id.tv_product_name);
        product_descripe_addtextview = (LinearLayout) findViewById(R.id.product_descripe_addtextview);

        tv_product_type = (TextView)findViewById(R.id.tv_product_type);
        rb_recipe=(RatingBar)findViewById(R.id.rb_recipe);
        tv_recipe_no_review=(TextView)findViewById(R.id.tv_recipe_no_review);

        collapsingToolbar.setTitle(" ");


        tv_product_name.setText(r.getP_name());
        tv_product_type.setText(r.getType());

        btn_add_to_cart=(Button)findViewById(R.id.btn_add_to_cart);


        product_description_ind=(LinearLayout)findViewById(R.id.product_description_ind);
        product_weight_ind=(LinearLayout)findViewById(R.id.product_weight_ind);

        flowLayout=(FlowLayout)findViewById(R.id.flowlayout);

        GlobalElements.overrideFonts_Roboto_Light(this,product_description_ind);
        GlobalElements.overrideFonts_Roboto_Light(this,product_weight_ind);
        GlobalElements.overrideFonts_Roboto_Light(this,flowLayout);

        // Three outcomes: offline shows the connection dialog, logged out shows a toast and opens
        // Login, logged in opens the cart dialog with the pricing list.
        btn_add_to_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalElements.isConnectingToInternet(ProductDescriptionActivity.this)) {
                    if(myPreferences.IsLogin())
                    {
                        uid=myPreferences.GetPreferences("u_id");
                        FragmentManager fm = getSupportFragmentManager();
                        AddtocartDialog.newInstance(ProductDescriptionActivity.this,""+uid,""+r.getPid(),data,isDiscounted).show(fm, "");
                    }
                    else
                    {
                        Toast.makeText(ProductDescriptionActivity.this,"Please Login to add product into cart!!!",Toast.LENGTH_LONG).show();
                        Intent i=new Intent(ProductDescriptionActivity.this,Login.class);
                        startActivity(i);
                    }
                } else {
                    GlobalElements.showDialog(ProductDescriptionActivity.this);
                }

            }
        });



        // getIngredient must return a non-null array here; an empty array adds no rows.
        String[] material_arr=r.getIngredient();

        int i;
        // This inflater is reused later for the pricing tags.
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        for (i=0; i<material_arr.length;i++) {
            View addView = layoutInflater.inflate(R.layout.add_textview, null);
            TextView textOut = (TextView) addView.findViewById(R.id.textout);
            View vi=addView.findViewById(R.id.add_textview_view);
            textOut.setText(material_arr[i]);
            // no divider after the last ingredient
            if (i==material_arr.length-1)
            {
                vi.setVisibility(View.GONE);
            }

          product_descripe_addtextview.addView(addView);
        }


        viewPager = (ViewPager) findViewById(R.id.product_detail_view_pager);
        circleIndicator = (CirclePageIndicator) findViewById(R.id.product_detail__indicator);

        // Cleared first so the list holds only this product's images.
        view_pager.clear();
        String[] alter_arr=r.getAlt_image();
        if(alter_arr!=null && alter_arr.length!=0)
        {
            for (i=0;i<alter_arr.length;i++)
            {
                ViewpagerModel vp=new ViewpagerModel(alter_arr[i]);
                view_pager.add(vp);
            }
        }
        else
        {
            // An empty path makes ImageAdapter show the default product drawable for this single
            // page.
            ViewpagerModel vp=new ViewpagerModel("");
            view_pager.add(vp);
        }
        ImageAdapter ssAdapter = new ImageAdapter(ProductDescriptionActivity.this,view_pager);
        viewPager.setAdapter(ssAdapter);
        circleIndicator.setViewPager(viewPager);

        iv_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalElements.isConnectingToInternet(ProductDescriptionActivity.this)) {
                    if (myPreferences.IsLogin()) {
                        FragmentManager fm = getSupportFragmentManager();
                        RatingDialog.newInstance(ProductDescriptionActivity.this, "Product", "" + r.getPid(), myPreferences.GetPreferences("u_id")).show(fm, "");
                    } else {
                        Toast.makeText(ProductDescriptionActivity.this, "Please Login to review product!!!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    GlobalElements.showDialog(ProductDescriptionActivity.this);
                }
            }
        });

        f_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (GlobalElements.isConnectingToInternet(ProductDescriptionActivity.this)) {

                    if (myPreferences.IsLogin()) {

                        uid = myPreferences.GetPreferences("u_id");
                        new productFavorite().execute();
                    } else {
                        Toast.makeText(ProductDescriptionActivity.this, "Please Login to add this product into favourite list!!!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    GlobalElements.showDialog(ProductDescriptionActivity.this);
                }

            }
        });



        // Both calls need r and the views found above, so they come after all findViewById calls.
        refreshReviews();
        setFavoriteButton();

        // If a pricing array is null or shorter than pricing_id, the exception is caught and
        // printed, and whatever was added before it stays: with three ids and two grams, two tags
        // and two PricingModels are added before the third step throws.
        try {
            pricing_id=null;
            pricing_gram=null;
            pricing_price=null;
            pricing_mrp=null;
            data.clear();
            pricing_id=r.getPricing_id();
            pricing_gram=r.getPricing_gram();
            pricing_price=r.getPricing_price();
            pricing_mrp=r.getPricing_mrp();
            isDiscounted=r.getIsDiscounted();
            for (i=0; i<pricing_id.length;i++)
            {
                View addView = layoutInflater.inflate(R.layout.add_text_tag, null);
                TextView textOut = (TextView) addView.findViewById(R.id.textout);
                // Concatenating with an empty string turns each array element, even null, into a
                // String.
                textOut.setText(""+pricing_gram[i]);
                flowLayout.addView(addView);

                PricingModel da = new PricingModel(""+pricing_id[i], ""+pricing_gram[i], ""+pricing_price[i],""+pricing_mrp[i]);
                data.add(da);

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
    }

    /**
     * Each page is a freshly inflated view; the view itself is the key object, so the page
     * layout's root must be a LinearLayout for the casts in isViewFromObject and destroyItem.
     */
    public class ImageAdapter extends PagerAdapter {

        Context ssContext;
        LayoutInflater mLayoutInflater;
        ArrayList<ViewpagerModel> data;
        ImageAdapter(Context context,ArrayList<ViewpagerModel> da)
        {
            ssContext = context;
            data=da;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view
                    == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container,final int position)
        {
            // The inflater comes from the context passed in, which is this activity.
            mLayoutInflater = (LayoutInflater) ssContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = mLayoutInflater.inflate(R.layout.list_viewpage, container,
                    false);

            final ImageView img = (ImageView) itemView
                    .findViewById(R.id.view_img);

             ViewpagerModel mg = data.get(position);
            final String imgpath=mg.getName();
            // Picasso shows the default drawable while loading and again if the load fails; an
            // empty or null path skips Picasso entirely.
            if (imgpath!=null && !imgpath.equals(""))
            {
                Picasso.with(ssContext)
                        .load(imgpath)
                        .error(R.drawable.product_alt_def)
                        .placeholder(R.drawable.product_alt_def)
                        .into(img);
            }
            else
            {
                img.setImageResource(R.drawable.product_alt_def);
            }

            // Tapping a page opens ImageDialog with that page's path; the cast below needs
            // ssContext to be a FragmentActivity, which holds because the activity passes itself.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                    FragmentManager fm=((FragmentActivity)ssContext).getSupportFragmentManager();

                    ImageDialog.newInstance(ssContext,imgpath,"product").show(fm,"");
                }
            });


            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((LinearLayout) object);
        }
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 999 reloads the reviews; the request code is ignored.
        if (resultCode == 999) {
            refreshReviews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
            // If the cart item or its icon cannot be built, the exception is printed and the menu
            // still shows.
            try {
                MenuItem item1 = menu.findItem(R.id.shopping_cart);

                item1.setIcon(buildCounterDrawable(GlobalElements.cart_item_count, R.drawable.ic_shopping_cart_white_24dp));
            } catch (Exception e) {
                e.printStackTrace();
            }


        return true;
    }

    /**
     * Renders the counter layout off screen into a bitmap so it can serve as a menu icon: a count
     * of 3 shows "3" over the cart image, while 0 hides the whole counter panel.
     */
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        View view = LayoutInflater.from(this).inflate(R.layout.counter_menuitem_layout, null);
        view.setBackgroundResource(backgroundImageId);

        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.counterValuePanel);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) view.findViewById(R.id.count);
            textView.setText("" + count);
        }

        // Measuring with UNSPECIFIED lets the view take its natural size, and layout gives it real
        // bounds; without these the drawing cache would have no size to draw into.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // createBitmap copies the cache, so the returned image outlives the cache released on the
        // next line.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(getResources(), bitmap);
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays true for the two items handled here; other items take the result from the
        // superclass.
        boolean flag=true;
        Intent i;
        switch (item.getItemId()) {
            case android.R.id.home:

                // The same four statics are set in onBackPressed, so both ways out hand back the
                // same state.
                GlobalElements.returnCategory=cid;
                GlobalElements.returnProduct=listPosition;
                GlobalElements.p=r;
                GlobalElements.isvalid=1;
                finish();
                break;
            case R.id.shopping_cart:
                // Same pattern as the add-to-cart button: offline dialog, cart for logged-in
                // users, otherwise a toast and the Login screen.
                if (GlobalElements.isConnectingToInternet(ProductDescriptionActivity.this)) {

                    if(myPreferences.IsLogin())
                    {
                        i = new Intent(ProductDescriptionActivity.this, ShoppingCartActivity.class);
                        startActivity(i);
                    }
                    else
                    {
                        Toast.makeText(this,"Please login to see cart items!!",Toast.LENGTH_LONG).show();
                        i=new Intent(ProductDescriptionActivity.this,Login.class);
                        startActivity(i);
                    }
                } else {
                    GlobalElements.showDialog(ProductDescriptionActivity.this);
                }
                break;

            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }


    /**
     * Called by RatingDialog; the code value is ignored and reviews are always reloaded.
     */
    @Override
    public void sendRequestCode(int code) {

        refreshReviews();
    }

    /**
     * Called by AddtocartDialog; the item value is ignored, and invalidateOptionsMenu reruns
     * onCreateOptionsMenu, which reads GlobalElements.cart_item_count.
     */
    @Override
    public void getCartItem(int item) {

        invalidateOptionsMenu();

    }



    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the cart badge whenever the screen returns, such as after the cart or Login
        // screen.
        invalidateOptionsMenu();
    }

    /**
     * Each review is inserted at index 0, so rows appear in reverse arrival order: reviews A, B, C
     * become C, B, A on screen.
     */
    public void createReview(String username,String review){

        View v = ((LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.single_review_layout, null);
        TextView tv_username=(TextView)v.findViewById(R.id.tv_review_username);
        TextView review_content=(TextView)v.findViewById(R.id.tv_review_review_content);
        tv_username.setTypeface(face1);
        review_content.setTypeface(face1);
        tv_username.setText(username);
        review_content.setText(review);

        ViewGroup insertPoint = (ViewGroup) findViewById(R.id.ll_reviews);
        insertPoint.addView(v, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }



    /**
     * The list is cleared now, before the request, and again when the results arrive, so that
     * overlapping refreshes show each review once. The new reviews are appended by
     * getRate.onPostExecute.
     */
    public void refreshReviews(){

        ViewGroup insertPoint = (ViewGroup) findViewById(R.id.ll_reviews);
        if (insertPoint.getChildCount() > 0){
            insertPoint.removeAllViews();
        }

        new getRate().execute();
    }

    /**
     * Loads the rating, review count and review list for r; its results are applied on the UI
     * thread in onPostExecute.
     */
    public class getRate extends AsyncTask<String, Void ,JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            UserFunction uf = new UserFunction();
            // The network call runs off the UI thread; its JSONObject, possibly null, goes
            // straight to onPostExecute.
            return uf.getProductRate(""+r.getPid());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                // Expected shape: ack, then result with rate, count_reviews and a nested reviews
                // object holding its own ack and a result array of username and review. A null or
                // differently shaped response throws inside this try and is only logged.
                int success = json.getInt("ack");
                if(success == 1) {
                    ((ViewGroup) findViewById(R.id.ll_reviews)).removeAllViews();
                    String rateStar = json.getJSONObject("result").getString("rate");
                    // rate is parsed as a float; a non-numeric value throws NumberFormatException
                    // after the list has already been cleared.
                    rb_recipe.setRating(Float.parseFloat(rateStar));
                    // The count is shown in parentheses, for example "(12)".
                    tv_recipe_no_review.setText("("+json.getJSONObject("result").getString("count_reviews")+")");

                    JSONObject reviews = json.getJSONObject("result").getJSONObject("reviews");
                    // A nested ack other than 1 leaves the list empty while the rating and count
                    // are still updated.
                    if(reviews.getInt("ack") == 1) {
                        JSONArray review_arr = reviews.getJSONArray("result");
                        for(int i=0; i<review_arr.length(); i++) {
                            createReview(review_arr.getJSONObject(i).getString("username"), review_arr.getJSONObject(i).getString("review"));
                        }
                    }
                }else{
                    // Any top-level ack other than 1 shows the server's ack_msg as a toast.
                    Toast.makeText(ProductDescriptionActivity.this, ""+json.getString("ack_msg"), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
                Log.e("<--RecipeRate--->",e.toString());
            }
        }
    }

    @Override
    public void onBackPressed() {
       // super.onBackPressed finishes the activity, but the method still runs on, so the statics
       // below are set.
       super.onBackPressed();
        GlobalElements.returnCategory=cid;
        GlobalElements.returnProduct=listPosition;
        GlobalElements.p=r;
        GlobalElements.isvalid=1;

    }

    /**
     * A value of 1 shows the filled heart; any other value shows the outline.
     */
    private void setFavoriteButton() {
        if (r.getFavorite() == 1) {
            f_btn.setImageResource(R.drawable.ic_favourite_n);

        } else {
            f_btn.setImageResource(R.drawable.ic_favorite_border_white_24dp);

        }
    }


    public class productFavorite extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            UserFunction uf = new UserFunction();
            // The user id is read again here instead of using the uid field.
            String uid = myPreferences.GetPreferences("u_id");
            // toggle the current favourite state
            String fflag = (r.getFavorite() == 0) ? "1" : "0";
            // The product id and the toggled flag are sent together with the user id.
            return uf.productFavourite("" + r.getPid(), uid, fflag);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                if (json.getInt("ack") == 1) {

                    // The new state comes from the server's setfflag rather than the value sent,
                    // so the button shows what the server reports; if ack is not 1 nothing
                    // changes.
                    r.setFavorite(json.getInt("setfflag"));
                    setFavoriteButton();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("<--RecipeRate--->", e.toString());
            }
        }
    }




}
