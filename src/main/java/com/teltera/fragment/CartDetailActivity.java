/*
 * Shows the details of one placed cart. onStart runs getCart, which fetches the cart for the
 * intent's "cid" extra and the logged-in user's id. It parses the JSON response into the shared
 * Cart c and the cartItems list, then attaches a ShoppingCartItemDetailAdapter to the
 * RecyclerView. The adapter draws the order header and totals above row 0 only, and lets the user
 * cancel a single item through a confirmation dialog and then CancelSingleorderDialog. That dialog
 * reports back through sendRequestCode, and a code of 1 closes the screen.
 */
package com.teltera.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.teltera.GlobalElements;
import com.teltera.R;
import com.teltera.adapter.ShoppingCartItemAdapter;
import com.teltera.dialog.CancelSingleorderDialog;
import com.teltera.dialog.CustomResionBottomSheetDialog;
import com.teltera.netUtils.MyPreferences;
import com.teltera.netUtils.UserFunction;
import com.teltera.object.Cart;
import com.teltera.object.CartItem;
import com.teltera.object.Product;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartDetailActivity extends AppCompatActivity implements ShoppingCartItemAdapter.Update, CancelSingleorderDialog.InterfaceCommunicator {
    FloatingActionButton mFab;
    RecyclerView recyclerView;
    /**
     * Reused across loads: every successful response clears and refills this same instance, and it
     * is handed both to c and to the adapter.
     */
    ArrayList<CartItem> cartItems;
    /**
     * Stays "" when the extra cannot be read, and is then sent unchanged to getCartFromID.
     */
    String cid = "";
    MyPreferences myPreferences;
    /**
     * Filled by getCart and read by the adapter for the row-0 header and the item dialogs; it is
     * only created when reading the extras succeeds.
     */
    Cart c;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor needs API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.activity_shopping_cart);
        myPreferences = new MyPreferences(this);
        try {
            // If the intent has no extras, getExtras() returns null and this line throws, so the
            // next line is skipped and c stays null; the later parse then throws on c and is
            // caught there.
            cid = this.getIntent().getExtras().getString("cid");
            c = new Cart();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created outside the try so the list exists even when reading the extras fails.
        cartItems = new ArrayList<>();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //show HomeAsUp button
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setElevation(0f);

        recyclerView = (RecyclerView) findViewById(R.id.rv_shopping_cat_container);
        // Leaves 20 pixels below the last row.
        recyclerView.setPadding(0, 0, 0, 20);
        mFab = (FloatingActionButton) findViewById(R.id.fab);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the cart is reloaded whenever the screen becomes visible
        // again; a new task object is needed each time because an AsyncTask can be executed only
        // once.
        new getCart().execute();
    }
//calback from shpping cart item adapter
    @Override
    public void updateList(Double totalPrice, Double sub_total, Double discount, Double shipping_charge, Double shipping_discount, Double grand_total) {
        c.setSub_total(totalPrice);
        // This second setSub_total call replaces the value from the line above, so c keeps
        // sub_total rather than totalPrice.
        c.setSub_total(sub_total);
        // intValue truncates the fraction, so a discount of 12.75 is stored as 12.
        c.setDiscount(discount.intValue());
        c.setTotal_ship_charge(shipping_charge);
        c.setShipping_discount(shipping_discount);
        c.setGrandtotal(grand_total);
    }
    //call back from cancel single order dialog
    @Override
    public void sendRequestCode(int responseCode) {
        // Any code other than 1 leaves the screen open.
        if(responseCode == 1)finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives here and simply closes the activity.
            case android.R.id.home:  // Press Back Icon
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //making of ShoppingCartItemDetailAdapter for getting Shopping cart detail data
    public class ShoppingCartItemDetailAdapter extends RecyclerView.Adapter<ShoppingCartItemDetailAdapter.ViewHolder> {

        private Context context;
        private ArrayList<CartItem> items;
        private CartItem current_item;

        public ShoppingCartItemDetailAdapter(Context context, ArrayList<CartItem> data) {
            this.items = data;
            this.context = context;

        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_single_cart_item_detail, parent, false);
            return new ShoppingCartItemDetailAdapter.ViewHolder(itemLayoutView);
        }

        @Override
        public void onBindViewHolder(final ShoppingCartItemDetailAdapter.ViewHolder viewHolder, final int position) {

            // Row 0 also carries the order header, so c must already be filled when the adapter is
            // attached, which onPostExecute does before setAdapter.
            if(position == 0){
                viewHolder.linear.setVisibility(View.VISIBLE);
                viewHolder.order.setText("#ORDER"+c.getCart_id());
                viewHolder.order_date.setText(""+c.getOrderDate());
                viewHolder.order_status.setText(""+c.getOrderstatus());

                // Each amount is prefixed with the rupee sign; shipping is shown with "+" and the
                // shipping discount with "-".
                viewHolder.subtotal.setText("\u20B9" + c.getSub_total());
                viewHolder.shipping_charge.setText("+ \u20B9" + c.getTotal_ship_charge());
                viewHolder.shipping_discount.setText("- \u20B9" + c.getShipping_discount());
                viewHolder.grandtotal.setText("\u20B9" + c.getGrandtotal());
                // Needs non-null notes; the info icon is only switched to visible here and is
                // never hidden in this method.
                if(!c.getNotes().equals("")){
                    viewHolder.cart_detail_info.setVisibility(View.VISIBLE);
                }
            }
            else {
                // Holders are recycled, so a holder that once showed row 0 must have its header
                // hidden again here.
                viewHolder.linear.setVisibility(View.GONE);
            }
            final Product p;
            p= items.get(position).getProduct();
            viewHolder.tv_product_name.setText(p.getP_name());
            String qty = items.get(position).getQty();
            viewHolder.list_home_weight.setText(qty);
            current_item = items.get(position);
            viewHolder.list_home_discount_price.setText("" + p.getWeight());
            viewHolder.list_home_price.setText("\u20B9" + p.getPrice());

            Picasso.with(context)
                    .load(p.getImage_path())
                    .error(R.drawable.product_def)
                    .placeholder(R.drawable.product_def)
                    .into(viewHolder.list_home_img);

            // Status slugs 0 and 4 hide the delete icon with INVISIBLE, which keeps its space so
            // the row layout does not shift; every other slug shows it.
            if (p.getOrderitemstatus_slug() == 0 || p.getOrderitemstatus_slug() == 4) {
                viewHolder.delete.setVisibility(View.INVISIBLE);

            } else {
                viewHolder.delete.setVisibility(View.VISIBLE);
            }
            // The reason icon needs slug 0 and a reason that is neither "false" nor empty; for
            // example, slug 0 with reason "false" stays hidden.
            if (p.getOrderitemstatus_slug() == 0 && (!p.getNotes().equals("false")) && (!p.getNotes().equals(""))) {
                viewHolder.info_linear.setVisibility(View.VISIBLE);
            } else {
                viewHolder.info_linear.setVisibility(View.GONE);
            }
            viewHolder.cart_delete_reson.setText("" + p.getOrderitemstatus());

            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Connectivity is checked before confirming; when offline,
                    // GlobalElements.showDialog is shown instead.
                    if (GlobalElements.isConnectingToInternet(context)) {
                        // setup the alert builder
                        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(context);
                        alertDialog2.setTitle("Are you sure you want to cancel this item?");
                        alertDialog2.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Create an instance of the dialog fragment and show it
                                        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                                        // Passes the user id, cart id and cart item id as strings;
                                        // the outcome comes back through sendRequestCode on this
                                        // activity.
                                        CancelSingleorderDialog.newInstance(context,
                                                myPreferences.GetPreferences("u_id"),
                                                ""+c.getCart_id(),
                                                ""+p.getCart_item_id())
                                                .show(fm, "");

                                    }
                                });
                        // Setting Negative "NO" Btn
                        alertDialog2.setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        // Showing Alert Dialog
                        alertDialog2.create().show();

                    } else {
                        GlobalElements.showDialog(context);
                    }
                }
            });

            viewHolder.info_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Shows this item's reason text in a bottom sheet; any failure is only
                        // printed.
                        CustomResionBottomSheetDialog bottomSheetDialog = CustomResionBottomSheetDialog.getInstance("" + p.getNotes());
                        bottomSheetDialog.show(getSupportFragmentManager(), "Custom Bottom Sheet");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            viewHolder.cart_detail_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The same bottom sheet, but with the order-level notes from c.
                        CustomResionBottomSheetDialog bottomSheetDialog = CustomResionBottomSheetDialog.getInstance("" +c.getNotes());
                        bottomSheetDialog.show(getSupportFragmentManager(), "Custom Bottom Sheet");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // One row per cart item, so an empty item list shows no rows and therefore no header
            // either.
            return items.size();
        }

        /**
         * Caches the row's views once per inflated layout so binding does not repeat findViewById.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_product_name, cart_delete_reson, order, order_date, order_status,
                   subtotal, shipping_charge, shipping_discount, grandtotal;
            private TextView list_home_weight,
                    list_home_discount_price, list_home_price;
            private ImageView list_home_img, cart_detail_info;
            ImageView delete;
            LinearLayout home_linear;
            LinearLayout info_linear, linear;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                tv_product_name = (TextView) itemLayoutView.findViewById(R.id.tv_product_name);
                order = (TextView) itemLayoutView.findViewById(R.id.cart_detail_order);
                order_date = (TextView) itemLayoutView.findViewById(R.id.cart_detail_date);
                order_status = (TextView) itemLayoutView.findViewById(R.id.cart_detail_status);
                subtotal = (TextView) itemLayoutView.findViewById(R.id.cart_detail_subtotal);
                shipping_charge = (TextView) itemLayoutView.findViewById(R.id.cart_detail_shipping);
                shipping_discount = (TextView) itemLayoutView.findViewById(R.id.cart_detail_discount);
                grandtotal = (TextView) itemLayoutView.findViewById(R.id.cart_detail_grand);

                cart_delete_reson = (TextView) itemLayoutView.findViewById(R.id.cart_detail_reson);

                list_home_weight = (TextView) itemLayoutView.findViewById(R.id.list_home_weight);
                list_home_discount_price = (TextView) itemLayoutView.findViewById(R.id.list_home_discount_price);
                list_home_price = (TextView) itemLayoutView.findViewById(R.id.list_home_price);
                list_home_img = (ImageView) itemLayoutView.findViewById(R.id.list_home_img);
                cart_detail_info = (ImageView) itemLayoutView.findViewById(R.id.cart_detail_info);
                delete = (ImageView) itemLayoutView.findViewById(R.id.list_order_delete);
                linear = (LinearLayout) itemLayoutView.findViewById(R.id.shopping_linear);
                info_linear = (LinearLayout) itemLayoutView.findViewById(R.id.main_single_cart_item_info_linear);
            }
        }
    }
    //get cart detail for cart id...
    public class getCart extends AsyncTask<String, Void, JSONObject> {
        /**
         * Created in onPreExecute and dismissed at the end of onPostExecute, both on the UI
         * thread.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(CartDetailActivity.this);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            // Not cancelable, so it closes only through the dismiss at the end of onPostExecute.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            UserFunction uf = new UserFunction();
            String uid = "";
            // When the user is not logged in, uid stays "" and is sent as it is.
            if (myPreferences.IsLogin()) {
                uid = myPreferences.GetPreferences("u_id");
                Log.i("==>UINFO<==", "" + uid);
            }
            // The network request runs on the background thread; its result, which may be null,
            // goes to onPostExecute.
            return uf.getCartFromID(uid, cid);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                // A null response throws here; the exception is caught below, so the progress
                // dialog is still dismissed.
                int success = json.getInt("ack");
                if (success == 1) {
                    // Clearing before parsing keeps a reload from onStart from duplicating rows.
                    cartItems.clear();
                    c.setCartItems(cartItems);
                    JSONObject cart = json.getJSONObject("result");
                    // Any missing key makes getInt, getDouble or getString throw, which stops the
                    // parse midway; the adapter is then not replaced, and the list may be left
                    // partly filled.
                    c.setCart_id(cart.getInt("cart_id"));
                    c.setTotal_ship_charge(cart.getDouble("total_ship_charge"));
                    c.setSub_total(cart.getDouble("subtotal"));
                    c.setDiscount(cart.getInt("discount"));
                    c.setOrderDate(cart.getString("orderdate"));
                    c.setOrderstatus(cart.getString("orderstatus"));
                    c.setShipping_discount(cart.getDouble("total_shipping_discount"));
                    c.setGrandtotal(cart.getDouble("finaltotal"));
                    c.setNotes(cart.getString("notes"));
                    JSONArray cartItemsArray = cart.getJSONArray("items");

                    for (int i = 0; i < cartItemsArray.length(); i++) {
                        CartItem item = new CartItem();
                        JSONObject obj = cartItemsArray.getJSONObject(i);

                        JSONObject product_detail = obj.getJSONObject("product_detail");
                        // Quantity is kept as the raw string and shown as-is by the adapter.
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
                        // The discount price is taken from the same "sell_price" field as the
                        // price.
                        p.setDiscount_price(product_detail.getString("sell_price"));
                        p.setRate(product_detail.getString("rate"));
                        p.setImage_path(product_detail.getString("image_path"));
                        p.setOrderitemstatus(obj.getString("orderitemstatus"));
                        // The adapter's delete and reason-icon rules depend on this integer slug.
                        p.setOrderitemstatus_slug(obj.getInt("orderitemstatus_slug"));
                        // The item's "reason" is stored as the product's notes, which the adapter
                        // compares against "false" and "".
                        p.setNotes(obj.getString("reason"));
                        // The same "id" that was read as an int for the CartItem is stored here as
                        // a string, for use by the cancel dialog.
                        p.setCart_item_id(obj.getString("id"));
                        JSONArray ingrediants_arr = product_detail.getJSONArray("ingredient");
                        // Each array is sized to its JSON length and filled element by element
                        // with toString, so an empty JSON array gives an empty Java array, not
                        // null.
                        String[] ingredient = new String[ingrediants_arr.length()];
                        if (ingrediants_arr.length() != 0) {
                            for (int j = 0; j < ingrediants_arr.length(); j++) {
                                ingredient[j] = ingrediants_arr.get(j).toString();
                            }
                        }
                        p.setIngredient(ingredient);
                        JSONArray alt_img_arr = product_detail.getJSONArray("alt_img");
                        String[] alt_img = new String[alt_img_arr.length()];
                        if (alt_img_arr.length() != 0) {
                            for (int l = 0; l < alt_img_arr.length(); l++) {
                                alt_img[l] = alt_img_arr.get(l).toString();
                            }
                        }
                        p.setAlt_image(alt_img);
                        item.setProduct(p);
                        cartItems.add(item);
                    }
                    // Attaches the now-filled list to c again; it is the same instance that was
                    // set before the loop.
                    c.setCartItems(cartItems);
                    // A GridLayoutManager with a span count of 1 lays the rows out as a single
                    // column.
                    RecyclerView.LayoutManager layoutManager = new GridLayoutManager(CartDetailActivity.this, 1);
                    // A new adapter is attached on every successful load, so the rows are drawn
                    // from the freshly parsed c.
                    recyclerView.setAdapter(new ShoppingCartItemDetailAdapter(CartDetailActivity.this, c.getCartItems()));
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    // Any ack other than 1 shows only this toast and leaves the list as it was.
                    Toast.makeText(CartDetailActivity.this, "No Category Found!!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("<--category list--->", e.toString());
            }
            // Placed after the try/catch so the dialog closes on success, on a rejected response
            // and on a parse failure.
            pd.dismiss();
        }
    }

}
