/*
 * Shows the signed-in user's shopping cart as loaded from the server, with a totals card, coupon
 * controls, delivery pincode controls and a persistent bar that leads to payment. Each onStart
 * checks connectivity, shows a placeholder list and runs getCart. On success its onPostExecute
 * refills the shared Cart c and cartItems, binds ShoppingCartItemAdapter and builds the bar
 * through showSnakebar. Later changes go through updateList, the ShoppingCartItemAdapter.Update
 * callback that clearCoupan also uses, and through sendRequestCode, the bottom-sheet callback that
 * reloads the cart. updateSnackbar redraws totals into the existing bar, so a successful load must
 * have built it first.
 */
package com.teltera.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.teltera.GlobalElements;
import com.teltera.R;
import com.teltera.adapter.LoaderAdapter;
import com.teltera.adapter.ShoppingCartItemAdapter;
import com.teltera.dialog.ApplyCouponDialog;
import com.teltera.dialog.CustomProductdetailBottomSheetDialog;
import com.teltera.netUtils.MyPreferences;
import com.teltera.netUtils.UserFunction;
import com.teltera.object.Cart;
import com.teltera.object.CartItem;
import com.teltera.object.Product;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingCartActivity extends AppCompatActivity implements ShoppingCartItemAdapter.Update, CustomProductdetailBottomSheetDialog.InterfaceCommunicator {
    private CoordinatorLayout mCoordinator;
    FloatingActionButton mFab;
    /**
     * Result of the latest connectivity check in onStart; sendRequestCode declares its own local
     * of the same name and does not touch this field.
     */
    boolean isConnected = false;
    RecyclerView recyclerView;
    /**
     * One list reused across loads: getCart clears and refills it, and Place Order walks its size
     * to check each row's quantity field.
     */
    ArrayList<CartItem> cartItems;
    /**
     * Holds the cart id and totals that every label, dialog and the payment intent read; getCart
     * replaces it with a fresh Cart when the server reports no cart.
     */
    Cart c;
    TextView tv_sub_total, tv_discount, tv_shipping_discount, tv_shiping_charge, tv_grand_total,delivery,delivery_charge,delivery_option;
    Button btn_apply_coupon;
    MyPreferences myPreferences;
    ImageView img_delete_coupon,edit_pincode;
    CardView cv_info;
    ViewPager tab_category;
    PagerSlidingTabStrip tabsStrip;
    Snackbar snackbar;
    /**
     * Delivery address parts are filled only when the server reports a delivery pincode ("1");
     * otherwise they keep the values of an earlier load or stay empty, and Place Order forwards
     * them as they are.
     */
    String pincode="",city="",state="",country="",isDeliveryPincodeAvailable;
     /**
      * Last pincode sheet opened; sendRequestCode dismisses it, so that callback relies on one of
      * the two click handlers below having run.
      */
     CustomProductdetailBottomSheetDialog bottomSheetDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.activity_shopping_cart);
        // Created before any listener is attached, because the click handlers read c.getCart_id()
        // even before the first load finishes.
        c = new Cart();
        cartItems = new ArrayList<>();
        // The up arrow shown here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        recyclerView = (RecyclerView) findViewById(R.id.rv_shopping_cat_container);

        mFab = (FloatingActionButton) findViewById(R.id.fab);
        mCoordinator = (CoordinatorLayout) findViewById(R.id.root_coordinator);

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        myPreferences = new MyPreferences(ShoppingCartActivity.this);
        tv_sub_total = (TextView) findViewById(R.id.tv_subtotal);
        tv_discount = (TextView) findViewById(R.id.tv_discount);
        img_delete_coupon = (ImageView) findViewById(R.id.img_delete_coupon);
        tv_shiping_charge = (TextView) findViewById(R.id.tv_shipping_charge);
        tv_shipping_discount = (TextView) findViewById(R.id.tv_shipping_discount);
        tv_grand_total = (TextView) findViewById(R.id.tv_grandTotal);
        cv_info = (CardView) findViewById(R.id.card_view_3);
        btn_apply_coupon = (Button) findViewById(R.id.btn_apply_coupon);
        delivery =(TextView)findViewById(R.id.cart_delivery);
        delivery_charge =(TextView)findViewById(R.id.cart_delivery_charge);
        delivery_option =(TextView)findViewById(R.id.cart_deliver_option);
        edit_pincode = (ImageView)findViewById(R.id.cart_edit_pin);
        // getCart makes only one of delivery_charge and edit_pincode visible at a time, depending
        // on isDeliveryPincodeAvailable. Both open the same bottom sheet with the user id and cart
        // id; only the last argument differs, "1" here and "2" from the edit icon.
        delivery_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String concatenation turns a null preference into the text "null" rather than
                // throwing.
                bottomSheetDialog=CustomProductdetailBottomSheetDialog.getInstance(""+myPreferences.GetPreferences("u_id"),""+c.getCart_id(),"1");
                bottomSheetDialog.show(getSupportFragmentManager(),"Custom Bottom Sheet");
            }
        });
        edit_pincode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog=CustomProductdetailBottomSheetDialog.getInstance(""+myPreferences.GetPreferences("u_id"),""+c.getCart_id(),"2");
                bottomSheetDialog.show(getSupportFragmentManager(),"Custom Bottom Sheet");
            }
        });


        img_delete_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AsyncTask instance can run only once, so each tap creates a new task.
                new clearCoupan().execute();
            }
        });
        btn_apply_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uid stays empty for a user who is not logged in, and the coupon dialog still
                // opens with it.
                String uid = "";
                if (myPreferences.IsLogin()) {
                    uid = myPreferences.GetPreferences("u_id");
                    Log.i("==>UINFO<==", "" + uid);
                }
                ApplyCouponDialog ap = ApplyCouponDialog.newInstance(ShoppingCartActivity.this, uid, String.valueOf(c.getCart_id()));
                ap.show(getSupportFragmentManager(), "");
            }
        });
    }

    /**
     * Fetches the cart on a background thread; the non-cancelable progress dialog blocks the
     * screen until onPostExecute dismisses it. Arguments passed to execute are ignored.
     */
    public class getCart extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ShoppingCartActivity.this);
            pd.setTitle("Please wait");
            pd.setMessage("Loading");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            UserFunction uf = new UserFunction();
            String uid = "";
            if (myPreferences.IsLogin()) {
                uid = myPreferences.GetPreferences("u_id");
                Log.i("==>UINFO<==", "" + uid);
            }
            // Preferences are read here on the worker thread; the user id is empty unless logged
            // in.
            return uf.getCart(uid);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {

                // An ack of 1 means a cart was returned, and any other value takes the empty-cart
                // branch. A null response or a missing key throws and lands in the catch, which
                // leaves the current adapter and totals as they were.
                int success = json.getInt("ack");
                if (success == 1) {
                    // Clearing first keeps a reload from appending the same items twice.
                    cartItems.clear();
                    c.setCartItems(cartItems);
                    JSONObject cart = json.getJSONObject("result");
                    c.setCart_id(cart.getInt("cart_id"));
                    c.setTotal_ship_charge(cart.getInt("total_ship_charge"));
                    c.setSub_total(cart.getDouble("sub_total"));
                    c.setDiscount(cart.getDouble("discount"));
                    c.setGrandtotal(cart.getDouble("final_total"));
                    int cart_id = c.getCart_id();

                    // The flag arrives as a string and is compared with "1". A pincode shows its
                    // charge and the edit icon, and the address parts are saved for Place Order.
                    // Without one, the tappable "Delivery Charge" view is shown instead.
                    isDeliveryPincodeAvailable = ""+cart.getString("isDeliveryPincodeAvailable");
                    if (isDeliveryPincodeAvailable.equals("1"))
                    {
                        pincode =""+cart.getString("zip");
                        city =""+cart.getString("city");
                        state =""+cart.getString("state");
                        country =""+cart.getString("country");
                        delivery_option.setText("Delivery Charge at "+cart.getString("zip")+" ");
                        delivery.setText("Rs."+cart.getString("total_ship_charge")+" ");
                        delivery.setVisibility(View.VISIBLE);
                        edit_pincode.setVisibility(View.VISIBLE);
                        delivery_charge.setVisibility(View.GONE);
                    }
                    else
                    {
                        delivery_option.setText("Delivery Charge");
                        delivery.setVisibility(View.GONE);
                        delivery_charge.setVisibility(View.VISIBLE);
                        edit_pincode.setVisibility(View.GONE);
                    }

                    // A key missing from any item throws partway through the loop, so earlier
                    // items stay in cartItems while no new adapter is bound.
                    JSONArray cartItemsArray = cart.getJSONArray("items");
                    for (int i = 0; i < cartItemsArray.length(); i++) {
                        CartItem item = new CartItem();
                        JSONObject obj = cartItemsArray.getJSONObject(i);
                        JSONObject product_detail = obj.getJSONObject("product_detail");

                        // Every item is tagged with the cart id read above.
                        item.setCart_id(cart_id);
                        item.setQty(obj.getString("qty"));
                        item.setId(obj.getInt("id"));

                        Product p = new Product();

                        p.setPid(product_detail.getInt("id"));
                        p.setP_name(product_detail.getString("name"));
                        p.setDescr(product_detail.getString("descr"));
                        p.setSku(product_detail.getString("sku"));
                        p.setWeight(product_detail.getString("weight"));
                        p.setFavorite(product_detail.getInt("favorite"));
                        p.setPrice(product_detail.getString("sell_price"));
                        p.setDiscount_price(product_detail.getString("sell_price"));
                        p.setRate(product_detail.getString("rate"));
                        p.setImage_path(product_detail.getString("image_path"));

                        // Each element is copied with toString, so ["salt", 2] becomes {"salt",
                        // "2"}; an empty JSON array gives a zero-length array, not null.
                        JSONArray ingrediants_arr = product_detail.getJSONArray("ingredient");
                        String ingredient[] = new String[ingrediants_arr.length()];
                        if (ingrediants_arr.length() != 0) {
                            for (int k = 0; k < ingrediants_arr.length(); k++) {
                                ingredient[k] = ingrediants_arr.get(k).toString();
                            }
                        }
                        p.setIngredient(ingredient);
                        JSONArray alt_img_arr = product_detail.getJSONArray("alt_img");
                        String alt_img[] = new String[alt_img_arr.length()];
                        if (alt_img_arr.length() != 0) {
                            for (int l = 0; l < alt_img_arr.length(); l++) {
                                alt_img[l] = alt_img_arr.get(l).toString();
                            }
                        }
                        p.setAlt_image(alt_img);
                        item.setProduct(p);
                        cartItems.add(item);
                    }
                    c.setCartItems(cartItems);

                    // A span count of 1 makes the grid a single-column list.
                    RecyclerView.LayoutManager layoutManager = new GridLayoutManager(ShoppingCartActivity.this, 1);
                    // The activity is passed in and implements ShoppingCartItemAdapter.Update, so
                    // updateList is the callback available to the adapter.
                    recyclerView.setAdapter(new ShoppingCartItemAdapter(ShoppingCartActivity.this, c.getCartItems()));
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setVisibility(View.VISIBLE);
                    cv_info.setVisibility(View.VISIBLE);
                    // Builds a new bar for each successful load, reading the totals just stored in
                    // c.
                    showSnakebar();
                } else {
                    // The empty-cart placeholder replaces the list and the totals card is hidden.
                    RecyclerView.LayoutManager layoutManager = new GridLayoutManager(ShoppingCartActivity.this, 1);
                    recyclerView.setAdapter(new LoaderAdapter(ShoppingCartActivity.this, R.drawable.ic_empty_cart, "Empty Cart !"));
                    recyclerView.setLayoutManager(layoutManager);
                    Toast.makeText(ShoppingCartActivity.this, "No Cart Item Found", Toast.LENGTH_SHORT).show();
                    cv_info.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Nothing of an earlier load stays: with the totals at zero, updateSnackbar
                    // takes the Place Order bar away. Before any load there is no bar yet.
                    cartItems.clear();
                    c = new Cart();
                    if (snackbar != null)
                        updateSnackbar();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("<--category list--->", e.toString());
            }
            // Dismissed after the try/catch so the dialog also closes when parsing fails.
            pd.dismiss();
        }
    }


    /**
     * Runs each time the activity becomes visible, so returning from another screen reloads the
     * cart. The placeholder set right after execute is shown first, because onPostExecute is
     * posted to the main thread and cannot run until onStart returns.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isConnected = GlobalElements.isConnectingToInternet(ShoppingCartActivity.this);
        if (isConnected) {
            new getCart().execute();
            isConnected = true;
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(ShoppingCartActivity.this, 1);
            recyclerView.setAdapter(new LoaderAdapter(ShoppingCartActivity.this, R.drawable.ic_timers, "Please wait"));
            recyclerView.setLayoutManager(layoutManager);
        } else {

            isConnected = false;
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(ShoppingCartActivity.this, 1);
            // Offline, no request is made and only the offline placeholder is shown.
            recyclerView.setAdapter(new LoaderAdapter(ShoppingCartActivity.this, R.drawable.ic_offline, "Oupps !!! Internet Not Found. Try Later!!"));
            recyclerView.setLayoutManager(layoutManager);

        }
    }

    /**
     * Copies new totals into c, then refreshes the delivery amount and the bar. The second
     * setSub_total call overwrites the first, so c keeps sub_total. updateSnackbar needs the bar
     * built by showSnakebar, so this must follow a successful load.
     */
    @Override
    public void updateList(Double totalPrice, Double sub_total, Double discount, Double shipping_charge, Double shipping_discount, Double grand_total) {
        c.setSub_total(totalPrice);
        c.setSub_total(sub_total);
        c.setDiscount(discount);
        c.setTotal_ship_charge(shipping_charge);
        c.setShipping_discount(shipping_discount);
        c.setGrandtotal(grand_total);
        delivery.setText("Rs."+c.getTotal_ship_charge()+" ");
        updateSnackbar();
    }

    /**
     * Only code 1 is acted on: the sheet is closed and the cart reloaded so the new delivery
     * charge and address come from the server. The pincode argument is not used here, and the ""
     * passed to getCart is ignored.
     */
    @Override
    public void sendRequestCode(int code, String pincode) {
        if (code == 1) {
            bottomSheetDialog.dismiss();
            boolean isConnected = GlobalElements.isConnectingToInternet(ShoppingCartActivity.this);
            if (isConnected) {
                new getCart().execute("");
            } else GlobalElements.showDialog(ShoppingCartActivity.this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a fresh indefinite bar each call and reassigns the field. It hides the bar's own text
     * and inserts a custom view showing the grand total. It also fills the totals card and
     * switches the coupon controls on whether a discount is applied.
     */
    public void showSnakebar() {
        // Create the Snackbar
        snackbar = Snackbar.make(mCoordinator, "Total", Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(getResources().getColor(R.color.white))
                .setAction("Place Order", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // flag becomes true only after at least one visible row has a quantity,
                        // and any empty one stops the loop. With no items, or no visible rows, it
                        // stays false and nothing happens.
                        boolean flag = false;
                        for (int i = 0; i < cartItems.size(); i++) {
                            View row = recyclerView.getLayoutManager().findViewByPosition(i);
                            // A row scrolled off screen has no view; it is bound again from its
                            // stored quantity, which is never empty.
                            if (row == null)
                                continue;
                            // Each row of ShoppingCartItemAdapter is expected to hold this
                            // quantity field.
                            EditText chk = (EditText) row.findViewById(R.id.cart_Single_qty);
                            if (!chk.getText().toString().equals("")) {
                                flag = true;
                            } else {
                                // Tapping a Snackbar action dismisses it, so the bar is shown
                                // again; showSnakebar then replaces it with a newly built one.
                                snackbar.show();
                                Toast.makeText(ShoppingCartActivity.this, "Plase Enter Qty", Toast.LENGTH_LONG).show();
                                flag = false;
                                showSnakebar();
                                break;
                            }
                        }
                        if (flag) {
                            // Payment gets the cart id and the address parts saved by the last
                            // load that had a pincode.
                            Intent i = new Intent(ShoppingCartActivity.this, ProccedPaymentActivity.class);
                            i.putExtra("cid", c.getCart_id());
                            i.putExtra("pincode", pincode);
                            i.putExtra("city", city);
                            i.putExtra("state", state);
                            i.putExtra("country", country);
                            startActivity(i);
                        }
                    }
                });
        // The built-in message is made invisible and the custom view is added at index 0, placing
        // it before the action button.
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_green));
        TextView tv = (TextView) layout.findViewById(android.support.design.R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View snackView = inflater.inflate(R.layout.snakbar_layout, null);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv_cart_value);
        // The text shown is the rs string resource followed by the grand total as stored in c.
        textViewTop.setText(getResources().getString(R.string.rs) + c.getGrandtotal());
        layout.addView(snackView, 0);
        tv_sub_total.setText("" + getText(R.string.rs) + c.getSub_total());
        tv_discount.setText("" + getText(R.string.rs) + c.getDiscount());
        // A shipping charge of zero is shown as "Free" rather than an amount.
        if (c.getTotal_ship_charge() == 0) {
            tv_shiping_charge.setText("Free");
        } else {
            tv_shiping_charge.setText("" + getText(R.string.rs) + c.getTotal_ship_charge());
        }
        tv_shipping_discount.setText("" + getText(R.string.rs) + c.getShipping_discount());
        tv_grand_total.setText("" + getText(R.string.rs) + c.getGrandtotal());
        // A nonzero discount means a coupon is applied. The discount and its delete icon are then
        // shown and the apply button hidden, and the reverse when it is zero.
        if (c.discount != 0.0) {
            tv_discount.setVisibility(View.VISIBLE);
            img_delete_coupon.setVisibility(View.VISIBLE);
            btn_apply_coupon.setVisibility(View.GONE);
        } else {
            btn_apply_coupon.setVisibility(View.VISIBLE);
            tv_discount.setVisibility(View.GONE);
            img_delete_coupon.setVisibility(View.GONE);
        }
        snackbar.show();
        // Runs once before the first draw to strip the bar's swipe behavior, so it stays until
        // dismissed in code.
        ViewTreeObserver viewTreeObserver = snackbar.getView().getViewTreeObserver();

        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Disable the ViewTreeObserver so that this onPreDraw(....) method is not called multiple times
                snackbar.getView().getViewTreeObserver().removeOnPreDrawListener(this);

                // Clear the Snackbar's behavior so it cannot be swiped away
                ((CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams()).setBehavior(null);
                return true;
            }
        });
    }

    /**
     * Repeats showSnakebar's label updates on the existing bar instead of building a new one. A
     * sub total of 0.0 is treated as an empty cart: the bar is dismissed, the empty placeholder is
     * shown and the totals card hidden.
     */
    public void updateSnackbar() {
        if (c.getSub_total() == 0.0) {
            snackbar.dismiss();
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(ShoppingCartActivity.this, 1);
            recyclerView.setAdapter(new LoaderAdapter(ShoppingCartActivity.this, R.drawable.ic_empty_cart, "Empty Cart !"));
            recyclerView.setLayoutManager(layoutManager);
            Toast.makeText(ShoppingCartActivity.this, "No Cart Item Found", Toast.LENGTH_SHORT).show();
            cv_info.setVisibility(View.GONE);
        }
        // Execution continues after a dismissal, so the dismissed bar's views are still rewritten.
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_green));
        TextView tv = (TextView) layout.findViewById(android.support.design.R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        //SnackBarUpdate
        TextView price = (TextView) layout.findViewById(R.id.tv_cart_value);
        price.setText(getResources().getString(R.string.rs) + c.getGrandtotal());

        tv_sub_total.setText("" + getText(R.string.rs) + c.getSub_total());
        tv_discount.setText("" + getText(R.string.rs) + c.getDiscount());
        if (c.getTotal_ship_charge() == 0) {
            tv_shiping_charge.setText("Free");
        } else {
            tv_shiping_charge.setText("" + getText(R.string.rs) + c.getTotal_ship_charge());
        }
        tv_shipping_discount.setText("" + getText(R.string.rs) + c.getShipping_discount());
        tv_grand_total.setText("" + getText(R.string.rs) + c.getGrandtotal());
        if (c.discount != 0.0) {
            tv_discount.setVisibility(View.VISIBLE);
            img_delete_coupon.setVisibility(View.VISIBLE);
            btn_apply_coupon.setVisibility(View.GONE);
        } else {
            btn_apply_coupon.setVisibility(View.VISIBLE);
            tv_discount.setVisibility(View.GONE);
            img_delete_coupon.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the applied coupon on the server and shows the recalculated totals; the progress
     * dialog blocks input meanwhile.
     */
    public class clearCoupan extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ShoppingCartActivity.this);
            pd.setTitle("please wait");
            pd.setMessage("Loading");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            UserFunction uf = new UserFunction();
            String uid = "";
            if (myPreferences.IsLogin()) {
                uid = myPreferences.GetPreferences("u_id");
                Log.i("==>UINFO<==", "" + uid);
            }
            // Sends the user id (empty when logged out) and the current cart id.
            return uf.clearCoupan(uid, "" + c.getCart_id(), "");
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                int success = json.getInt("ack");
                // Dismissed early on the success path; the call after the catch covers a failure
                // before this point.
                pd.dismiss();
                if (success == 1) {
                    // Totals arrive as strings and are parsed below; a non-numeric value throws
                    // NumberFormatException, which the catch absorbs, leaving the old totals on
                    // screen.
                    String sub_total = json.getString("sub_total");
                    String shipping_charge = json.getString("shipping_charge");
                    String shipping_discount = json.getString("shipping_discount");
                    json.getString("tax");
                    String final_total = json.getString("final_total");
                    String discount = json.getString("discount");
                    // final_total is passed both as totalPrice and grand_total. For example,
                    // sub_total "500", discount "0" and final_total "540" give updateList(540.0,
                    // 500.0, 0.0, shipping, shipping discount, 540.0).
                    updateList(Double.parseDouble(final_total),
                            Double.parseDouble(sub_total),
                            Double.parseDouble(discount),
                            Double.parseDouble(shipping_charge),
                            Double.parseDouble(shipping_discount),
                            Double.parseDouble(final_total)
                    );
                    // These labels are rewritten with the raw server strings, replacing the text
                    // that updateList just set from the parsed values in c.
                    tv_sub_total.setText(getText(R.string.rs) + sub_total);
                    tv_discount.setText(getText(R.string.rs) + discount);
                    if (c.getTotal_ship_charge() == 0) {
                        tv_shiping_charge.setText("Free");
                    } else {
                        tv_shiping_charge.setText("" + getText(R.string.rs) + c.getTotal_ship_charge());
                    }
                    tv_shipping_discount.setText(getText(R.string.rs) + shipping_discount);
                    tv_grand_total.setText(getText(R.string.rs) + final_total);
                    Toast.makeText(ShoppingCartActivity.this, json.getString("ack_msg"), Toast.LENGTH_SHORT).show();
                    // The controls are forced into the no-coupon state whatever discount the
                    // server returned.
                    btn_apply_coupon.setVisibility(View.VISIBLE);
                    tv_discount.setVisibility(View.GONE);
                    img_delete_coupon.setVisibility(View.GONE);
                } else {
                    // On a failed ack only the server's message is shown, and c and the labels
                    // keep their previous totals.
                    Toast.makeText(ShoppingCartActivity.this, json.getString("ack_msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("<--Payment list--->", e.toString());
            }
            pd.dismiss();
        }
    }
}
